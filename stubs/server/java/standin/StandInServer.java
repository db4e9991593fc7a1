/*
 * Stand-in for Twitter's API v1.1 as twitter4j 4.0.6 calls it, with OAuth 1.0a sign-in as a plain
 * stand-in (signatures are not checked; the caller is known by the oauth_token of its Authorization
 * header), the images it hands out, and the TwitLonger, Twishort and link-shortening services the
 * app names. A small HTTP server on port 80 of this machine over the in-memory Store, which is
 * seeded from stubs/seed.json (or the file the system property standin.seed names). This file
 * serves the tweets and direct messages; PeopleApi, ListsApi, TrendsApi and StreamApi the rest.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.Store.Media;
import standin.Store.RequestToken;
import standin.Store.Tweet;
import standin.Store.User;

import twitter4j.JSONArray;
import twitter4j.JSONObject;

/**
 * Routes each request by Host and path to the sign-in steps, the images, the API or the three
 * outside services. Unlike Twitter, it answers every API call one at a time under the store's
 * lock. Each user gets one fixed access token derived from the user, not a random token per grant.
 * Pictures, banners and seeded photos are solid-colour placeholders.
 */
public final class StandInServer {

    private static HttpServer server;
    private static volatile Store store;

    private static final Pattern ID_PATH = Pattern.compile("statuses/(show|retweet|destroy)/(\\d+)\\.json");

    /**
     * Starts the stand-in on port 80 once per JVM; later calls do nothing. A copy of this class in
     * another class loader (a Robolectric sandbox) hands the call to the system class loader's copy,
     * so that one store answers, whichever loader asks.
     */
    public static synchronized void start() {
        if (onSystemLoader("start") || server != null) return;
        System.setProperty("java.awt.headless", "true");
        reset();
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(80), 50);
            s.createContext("/", StandInServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread, the server's dispatcher thread is a daemon too and never keeps the JVM alive.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("cannot listen on port 80", e);
        }
    }

    /** Loads the seed again, dropping everything the app has changed. */
    public static synchronized void reset() {
        if (onSystemLoader("reset")) return;
        try {
            store = Store.load(Paths.get(System.getProperty("standin.seed", "stubs/seed.json")));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the stand-in's seed", e);
        }
    }

    private static boolean onSystemLoader(String method) {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (StandInServer.class.getClassLoader() == system) return false;
        try {
            system.loadClass(StandInServer.class.getName()).getMethod(method).invoke(null);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP plumbing

    static final class ApiError extends RuntimeException {
        final int status, code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static final class Request {
        final String method, host, path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> oauth = new HashMap<>();

        Request(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "localhost" : h.replaceFirst(":\\d+$", "").toLowerCase();
            path = ex.getRequestURI().getPath();
            form(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type;
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            Matcher charset = Pattern.compile("charset=\"?([^\";]+)").matcher(type);
            if (type.startsWith("multipart/form-data") && boundary.find()) {
                multipart(body, boundary.group(1));
            } else if (body.length > 0) {
                form(new String(body, StandardCharsets.ISO_8859_1), charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.UTF_8);
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("OAuth ")) {
                Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth);
                while (m.find()) oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
            }
        }

        private void form(String s, Charset charset) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
            }
        }

        private void multipart(byte[] body, String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1); // one char a byte, so indices are byte offsets
            String delimiter = "--" + boundary;
            int pos = all.indexOf(delimiter);
            while (pos >= 0 && !all.startsWith("--", pos + delimiter.length())) {
                int headersEnd = all.indexOf("\r\n\r\n", pos);
                int next = all.indexOf("\r\n" + delimiter, headersEnd);
                if (headersEnd < 0 || next < 0) return;
                String headers = all.substring(pos, headersEnd);
                byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    if (headers.contains("filename=")) files.put(name.group(1), content);
                    else params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
                pos = next + 2;
            }
        }

        String param(String name) {
            return params.containsKey(name) ? params.get(name) : oauth.get(name);
        }

        long number(String name, long otherwise) {
            String v = param(name);
            return v == null || v.isEmpty() ? otherwise : Long.parseLong(v);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        Store s = store;
        try {
            Request r = new Request(ex);
            if (r.path.equals(StreamApi.PATH)) {
                StreamApi.stream(ex, s, r);
                return;
            }
            synchronized (s) {
                reply = route(s, r);
            }
        } catch (ApiError e) {
            reply = json(e.status, Json.obj("errors", List.of(Json.obj("code", e.code, "message", e.getMessage()))));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = json(500, Json.obj("errors", List.of(Json.obj("code", 131, "message", "Internal error: " + e))));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.location != null) ex.getResponseHeaders().set("Location", reply.location);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static Reply json(Object value) {
        return json(200, value);
    }

    @SuppressWarnings("rawtypes")
    static Reply json(int status, Object value) {
        String text = value instanceof Map ? new JSONObject((Map) value).toString() : new JSONArray((List) value).toString();
        return new Reply(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static Reply text(int status, String text) {
        return new Reply(status, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static Reply plain(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static Reply redirect(String location) {
        Reply r = new Reply(302, "text/html; charset=utf-8", new byte[0]);
        r.location = location;
        return r;
    }

    static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    // ---- routing

    static Reply route(Store s, Request r) throws IOException {
        switch (r.host) {
            case "api.twitlonger.com": return twitLonger(s, r);
            case "api.twishort.com": return twishort(s, r);
            case "api.bitly.com": case "bit.ly": return shortener(s, r);
            default:
        }
        if (r.path.startsWith("/oauth/")) return oauth(s, r, r.path.substring(7));
        if (r.path.startsWith("/img/")) return image(s, r.path.substring(5));
        if (r.path.startsWith("/1.1/")) return api(s, r, r.path.substring(5));
        throw new ApiError(404, 34, "Sorry, that page does not exist.");
    }

    static Reply oauth(Store s, Request r, String step) {
        switch (step) {
            case "request_token": {
                RequestToken t = new RequestToken();
                t.token = "rt" + s.randomCode();
                t.secret = s.randomCode();
                t.callback = r.param("oauth_callback");
                s.requestTokens.put(t.token, t);
                return text(200, "oauth_token=" + t.token + "&oauth_token_secret=" + t.secret + "&oauth_callback_confirmed=true");
            }
            case "authorize":
            case "authenticate": {
                RequestToken t = s.requestTokens.get(r.param("oauth_token"));
                if (t == null) return text(401, "Invalid request token.");
                // The user the URL names, else the seed's first: the stand-in's sign-in page has no form.
                User u = r.param("screen_name") == null ? s.users.values().iterator().next() : s.user(r.param("screen_name"));
                if (u == null) return text(404, "No such user.");
                t.userId = u.id;
                t.verifier = s.randomCode();
                return redirect(t.callback + (t.callback.contains("?") ? "&" : "?") + "oauth_token=" + t.token + "&oauth_verifier=" + t.verifier);
            }
            case "access_token": {
                RequestToken t = s.requestTokens.get(r.param("oauth_token"));
                if (t == null || t.verifier == null || !t.verifier.equals(r.param("oauth_verifier"))) {
                    return text(401, "Invalid request token or verifier.");
                }
                s.requestTokens.remove(t.token);
                User u = s.users.get(t.userId);
                // Twitter issues a fresh random token and secret for each grant. Here every grant
                // for the same user gives the same pair, built from the user's id and screen name,
                // so signing in twice yields identical credentials.
                return text(200, "oauth_token=" + Store.accessToken(u) + "&oauth_token_secret=" + Store.accessSecret(u)
                        + "&user_id=" + u.id + "&screen_name=" + u.screenName);
            }
            default:
                return text(404, "Not found.");
        }
    }

    static Reply api(Store s, Request r, String path) throws IOException {
        User me = caller(s, r);
        Json out = new Json(s, me);
        Reply reply = PeopleApi.api(s, r, path, me, out);
        if (reply == null) reply = ListsApi.api(s, r, path, me, out);
        if (reply == null) reply = TrendsApi.api(s, r, path, me, out);
        if (reply != null) return reply;
        switch (path) {
            case "statuses/home_timeline.json":
                return json(out.statuses(page(s.homeTimeline(me), r, count(r, 20), t -> t.id)));
            case "statuses/mentions_timeline.json":
                return json(out.statuses(page(s.mentions(me), r, count(r, 20), t -> t.id)));
            case "search/tweets.json":
                return search(s, r, out);
            case "statuses/retweeters/ids.json": {
                Tweet original = tweet(s, r.number("id", -1));
                List<Long> ids = new ArrayList<>();
                for (Tweet t : s.tweets(t -> t.retweetOf == original.id)) ids.add(t.userId);
                // Every retweeter id comes back in one response with both cursors 0. Twitter
                // returns at most 100 ids per call and pages the rest.
                return json(Json.obj("ids", ids, "next_cursor", 0, "next_cursor_str", "0", "previous_cursor", 0, "previous_cursor_str", "0"));
            }
            case "statuses/update.json":
            case "statuses/update_with_media.json": {
                String text = r.param("status");
                if (text == null || text.trim().isEmpty()) throw new ApiError(403, 170, "Missing required parameter: status.");
                // The limit counts the UTF-16 chars of the raw text. Twitter counts characters
                // differently and counts each link as a short link of fixed length, so a text with
                // a long URL can be refused here yet accepted by Twitter.
                if (text.length() > 140) throw new ApiError(403, 186, "Status is over 140 characters.");
                if (!s.tweets(t -> t.userId == me.id && t.text.equals(text)).isEmpty()) throw new ApiError(403, 187, "Status is a duplicate.");
                long mediaId = r.files.containsKey("media[]") ? upload(s, r.files.get("media[]")).id : -1;
                return json(out.status(s.post(me, text, r.number("in_reply_to_status_id", -1), mediaId)));
            }
            case "favorites/create.json":
            case "favorites/destroy.json": {
                Tweet t = s.original(tweet(s, r.number("id", -1)));
                boolean create = path.contains("create");
                if (create && !t.favoritedBy.add(me.id)) throw new ApiError(403, 139, "You have already favorited this status.");
                if (!create && !t.favoritedBy.remove(me.id)) throw new ApiError(404, 144, "No status found with that ID.");
                return json(out.status(t));
            }
            case "direct_messages.json":
                return json(out.messages(page(s.messages(m -> m.recipientId == me.id), r, count(r, 20), m -> m.id)));
            case "direct_messages/sent.json":
                return json(out.messages(page(s.messages(m -> m.senderId == me.id), r, count(r, 20), m -> m.id)));
            case "direct_messages/new.json": {
                User to = person(s, r, "user_id", "screen_name");
                if (!to.friends.contains(me.id)) throw new ApiError(403, 150, "You cannot send messages to users who are not following you.");
                String text = r.param("text");
                if (text == null || text.isEmpty()) throw new ApiError(403, 170, "Missing required parameter: text.");
                return json(out.message(s.send(me, to, text)));
            }
            default:
        }
        Matcher m = ID_PATH.matcher(path);
        if (m.matches()) {
            Tweet t = tweet(s, Long.parseLong(m.group(2)));
            switch (m.group(1)) {
                case "show":
                    return json(out.status(t));
                case "retweet":
                    if (s.retweetBy(s.original(t), me.id) != null) throw new ApiError(403, 327, "You have already retweeted this Tweet.");
                    return json(out.status(s.retweet(me, t)));
                default: // destroy
                    if (t.userId != me.id) throw new ApiError(403, 183, "You may not delete another user's status.");
                    Map<String, Object> gone = out.status(t);
                    s.destroy(t);
                    return json(gone);
            }
        }
        throw new ApiError(404, 34, "Sorry, that page does not exist.");
    }

    static User caller(Store s, Request r) {
        User me = s.caller(r.param("oauth_token"));
        if (me == null) throw new ApiError(401, 89, "Invalid or expired token.");
        return me;
    }

    /** The user the request names by user_id or screen_name, else the caller. */
    static User named(Store s, Request r, User me) {
        return r.param("user_id") == null && r.param("screen_name") == null ? me : person(s, r, "user_id", "screen_name");
    }

    /** The user the request names by the id parameter, else by the screen name parameter. */
    static User person(Store s, Request r, String idName, String screenName) {
        User u = r.param(idName) != null ? s.users.get(r.number(idName, -1)) : s.user(String.valueOf(r.param(screenName)));
        if (u == null) throw new ApiError(404, 50, "User not found.");
        return u;
    }

    /** The users of the comma-separated user_id and screen_name parameters. */
    static List<User> people(Store s, Request r) {
        List<User> found = new ArrayList<>();
        for (String id : r.param("user_id") != null ? r.param("user_id").split(",") : new String[0]) {
            if (s.users.containsKey(Long.parseLong(id.trim()))) found.add(s.users.get(Long.parseLong(id.trim())));
        }
        for (String name : r.param("screen_name") != null ? r.param("screen_name").split(",") : new String[0]) {
            if (s.user(name.trim()) != null) found.add(s.user(name.trim()));
        }
        if (found.isEmpty()) throw new ApiError(404, 17, "No user matches for specified terms.");
        return found;
    }

    static Tweet tweet(Store s, long id) {
        Tweet t = s.tweets.get(id);
        if (t == null) throw new ApiError(404, 144, "No status found with that ID.");
        return t;
    }

    /** Timeline paging, newest first: since_id (exclusive), max_id (inclusive), then page and count. */
    static <T> List<T> page(List<T> newestFirst, Request r, int count, ToLongFunction<T> id) {
        long since = r.number("since_id", -1), max = r.number("max_id", -1);
        int skip = (int) (Math.max(1, r.number("page", 1)) - 1) * count;
        List<T> page = new ArrayList<>();
        for (T item : newestFirst) {
            long itemId = id.applyAsLong(item);
            if (itemId <= since || (max > 0 && itemId > max)) continue;
            if (skip-- > 0) continue;
            if (page.size() == count) break;
            page.add(item);
        }
        return page;
    }

    static int count(Request r, int otherwise) {
        return (int) r.number("count", otherwise);
    }

    /** Cursored user lists: the cursor is the offset of the page (-1 the first page, 0 past the end). */
    static Reply cursored(Json out, Request r, List<User> all) {
        long cursor = r.number("cursor", -1);
        int count = count(r, 20);
        // The cursor here is a plain list offset: -1 or any negative value starts at 0, and a
        // value past the end gives an empty page. For 45 users with count 20, the cursors run -1,
        // 20, 40, then next_cursor is 0. Twitter's cursors are opaque numbers that callers cannot
        // compute.
        int from = cursor == 0 ? all.size() : (int) Math.min(Math.max(cursor, 0), all.size());
        int to = Math.min(from + count, all.size());
        long next = to < all.size() ? to : 0;
        return json(Json.obj("users", out.users(all.subList(from, to)), "next_cursor", next, "next_cursor_str", String.valueOf(next),
                "previous_cursor", 0, "previous_cursor_str", "0"));
    }

    static Reply search(Store s, Request r, Json out) {
        String q = r.param("q");
        if (q == null || q.trim().isEmpty()) throw new ApiError(400, 25, "Query parameters are missing.");
        int count = count(r, 15);
        List<Tweet> found = page(s.search(q), r, count + 1, t -> t.id);
        boolean more = found.size() > count;
        if (more) found = found.subList(0, count);
        // completed_in is a fixed 0.001 rather than a measured time.
        Map<String, Object> meta = Json.obj("completed_in", 0.001, "count", count, "query", encode(q),
                "max_id", found.isEmpty() ? 0 : found.get(0).id, "since_id", r.number("since_id", 0),
                "refresh_url", "?since_id=" + (found.isEmpty() ? 0 : found.get(0).id) + "&q=" + encode(q) + "&include_entities=1");
        if (more) {
            meta.put("next_results", "?max_id=" + (found.get(found.size() - 1).id - 1) + "&q=" + encode(q)
                    + "&count=" + count + "&include_entities=1");
        }
        return json(Json.obj("statuses", out.statuses(found), "search_metadata", meta));
    }

    // ---- images: stored uploads, or a small solid placeholder for a seeded photo, a user's picture or banner

    static Media upload(Store s, byte[] bytes) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        boolean jpeg = bytes.length > 1 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
        Media m = s.addMedia(null, bytes, jpeg ? "image/jpeg" : "image/png");
        if (image != null) {
            m.width = image.getWidth();
            m.height = image.getHeight();
        }
        return m;
    }

    static Reply image(Store s, String path) throws IOException {
        // <name>.png, <name>_normal.png, <name>.png:large, banner_<name>/ipad ...: one image in its sizes
        String name = path.replaceFirst(":\\w+$", "").replaceFirst("\\.(png|jpg)$", "")
                .replaceFirst("/.*$", "").replaceFirst("_(normal|bigger|mini)$", "");
        Media stored = null;
        for (Media m : s.media.values()) if (m.name.equals(name)) stored = m;
        if (stored != null && stored.bytes != null) return new Reply(200, stored.type, stored.bytes);
        boolean banner = name.startsWith("banner_");
        String base = name.replaceFirst("^banner_", "");
        if (stored == null && s.user(base) == null) return text(404, "Not found.");
        boolean avatar = !banner && stored == null;
        // Avatars are always 128×128, whichever _normal, _bigger or _mini size is asked for.
        // Twitter serves those at 48, 73 and 24 pixels. Every banner size path gives the same
        // 600×200 image.
        int w = avatar ? 128 : 600, h = avatar ? 128 : banner ? 200 : 400;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((base.hashCode() & 0xffff) / 65536f, banner ? 0.35f : 0.6f, 0.85f));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }

    // ---- TwitLonger, Twishort and the link shortener: each keeps the long text under a short code

    static Reply twitLonger(Store s, Request r) {
        if (r.path.equals("/2/posts") && r.method.equals("POST")) {
            String code = "n_" + s.randomCode();
            s.longTexts.put("tl/" + code, r.params.getOrDefault("content", ""));
            return json(Json.obj("id", code, "content", s.longTexts.get("tl/" + code), "short_url", "http://tl.gd/" + code));
        }
        String code = r.path.replaceFirst("^/2/posts/", "");
        String content = r.path.startsWith("/2/posts/") ? s.longTexts.get("tl/" + code) : null;
        if (content == null) return json(404, Json.obj("error", "Post not found"));
        return json(Json.obj("id", code, "content", content, "short_url", "http://tl.gd/" + code));
    }

    static Reply twishort(Store s, Request r) {
        if (r.path.equals("/1.1/post.json")) {
            String code = s.randomCode().substring(0, 5);
            String text = r.params.getOrDefault("text", "");
            s.longTexts.put("ts/" + code, text);
            String url = "http://twishort.com/" + code;
            int room = ("1".equals(r.params.get("media")) ? 117 : 140) - url.length() - 4;
            String tweet = text.length() <= room ? text + " " + url : text.substring(0, room) + "... " + url;
            return json(Json.obj("id", code, "url", url, "text_to_tweet", tweet));
        }
        String text = r.path.equals("/1.1/get.json") ? s.longTexts.get("ts/" + r.param("uri")) : null;
        if (text == null) return json(404, Json.obj("error", "Post not found"));
        return json(Json.obj("id", r.param("uri"), "text", text));
    }

    static Reply shortener(Store s, Request r) {
        if (r.host.equals("bit.ly")) {
            String target = s.shortLinks.get(r.path.substring(1));
            return target == null ? text(404, "Not found.") : redirect(target);
        }
        String longUrl = r.param("longUrl");
        if (longUrl == null) return plain(500, "MISSING_ARG_LONGURL");
        String code = null;
        for (Map.Entry<String, String> e : s.shortLinks.entrySet()) if (e.getValue().equals(longUrl)) code = e.getKey();
        if (code == null) {
            code = s.randomCode().substring(0, 6);
            s.shortLinks.put(code, longUrl);
        }
        return plain(200, "http://bit.ly/" + code + "\n");
    }
}
