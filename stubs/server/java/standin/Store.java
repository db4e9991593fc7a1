/*
 * Stand-in for Twitter's API: the in-memory store behind StandInServer (users, follows, blocks,
 * tweets, favourites, direct messages, lists, saved searches, trend places, media, sign-in tokens,
 * the long texts of the TwitLonger and Twishort stand-ins and the links of the link shortener),
 * seeded from stubs/seed.json.
 * Callers hold the store's lock (StandInServer synchronizes on it).
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.JSONArray;
import twitter4j.JSONObject;

final class Store {

    static final Pattern URL = Pattern.compile("https?://[^\\s]+");
    static final Pattern HASHTAG = Pattern.compile("(?<![\\w&/#@])#(\\w+)");
    static final Pattern MENTION = Pattern.compile("(?<![\\w&/#@])@(\\w{1,15})");

    static final class User {
        long id, createdAt;
        String screenName, name, description, location, linkColor;
        final Set<Long> friends = new LinkedHashSet<>();
        final Set<Long> blocks = new LinkedHashSet<>();
        /** Set through PeopleApi: the home page, picture and banner (media ids), mutes, retweets turned off, device notifications. */
        String url;
        long picture = -1, banner = -1;
        final Set<Long> mutes = new LinkedHashSet<>(), noRetweets = new LinkedHashSet<>(), notified = new LinkedHashSet<>();
    }

    static final class Tweet {
        long id, userId, createdAt, inReplyTo = -1, retweetOf = -1, mediaId = -1;
        String text;
        final Set<Long> favoritedBy = new LinkedHashSet<>();
    }

    static final class Message {
        long id, senderId, recipientId, createdAt;
        String text;
    }

    static final class UserList {
        long id, ownerId, createdAt;
        String name, slug, description;
        boolean isPublic;
        final Set<Long> members = new LinkedHashSet<>();
        final Set<Long> subscribers = new LinkedHashSet<>();
    }

    static final class SavedSearch {
        long id, ownerId, createdAt;
        String query;
    }

    static final class Place {
        int woeid, placeCode;
        String name, country, countryCode, placeType;
    }

    /** An image: uploaded bytes, or (bytes == null) a placeholder drawn from its name. */
    static final class Media {
        long id;
        String name, type = "image/png";
        byte[] bytes;
        int width = 600, height = 400;
    }

    static final class RequestToken {
        String token, secret, callback, verifier;
        long userId = -1;
    }

    final Map<Long, User> users = new LinkedHashMap<>();
    final TreeMap<Long, Tweet> tweets = new TreeMap<>();
    final TreeMap<Long, Message> messages = new TreeMap<>();
    final Map<Long, UserList> lists = new LinkedHashMap<>();
    final Map<Long, SavedSearch> savedSearches = new LinkedHashMap<>();
    final List<Place> places = new ArrayList<>();
    final Map<Long, Media> media = new LinkedHashMap<>();
    final Map<String, RequestToken> requestTokens = new LinkedHashMap<>();
    /** Long texts by code: "tl/<code>" for TwitLonger, "ts/<code>" for Twishort. */
    final Map<String, String> longTexts = new LinkedHashMap<>();
    final Map<String, String> shortLinks = new LinkedHashMap<>();
    private final Random random = new Random();
    private long nextId = 1;

    /** Reads one object of a seed array into the store. */
    private interface Seeder {
        void add(JSONObject o) throws Exception;
    }

    static Store load(Path seedFile) throws Exception {
        Store s = new Store();
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
        each(seed, "users", o -> {
            User u = new User();
            u.id = o.getLong("id");
            u.screenName = o.getString("screen_name");
            u.name = o.getString("name");
            u.description = o.getString("description");
            u.location = o.getString("location");
            u.linkColor = o.getString("link_color");
            u.createdAt = time(o);
            s.users.put(u.id, u);
        });
        each(seed, "users", o -> {
            User u = s.user(o.getString("screen_name"));
            u.friends.addAll(s.ids(o.getJSONArray("follows")));
            u.blocks.addAll(s.ids(o.getJSONArray("blocks")));
        });
        each(seed, "tweets", o -> {
            Tweet t = new Tweet();
            t.id = s.seeded(o);
            t.userId = s.user(o.getString("user")).id;
            t.createdAt = time(o);
            if (o.has("retweet_of")) {
                Tweet original = s.tweets.get(o.getLong("retweet_of"));
                t.retweetOf = original.id;
                t.text = "RT @" + s.users.get(original.userId).screenName + ": " + original.text;
            } else {
                t.text = o.getString("text");
            }
            if (o.has("in_reply_to")) t.inReplyTo = o.getLong("in_reply_to");
            if (o.has("favorited_by")) t.favoritedBy.addAll(s.ids(o.getJSONArray("favorited_by")));
            s.tweets.put(t.id, t);
        });
        each(seed, "direct_messages", o -> {
            Message m = new Message();
            m.id = s.seeded(o);
            m.senderId = s.user(o.getString("from")).id;
            m.recipientId = s.user(o.getString("to")).id;
            m.text = o.getString("text");
            m.createdAt = time(o);
            s.messages.put(m.id, m);
        });
        each(seed, "lists", o -> {
            UserList l = new UserList();
            l.id = s.seeded(o);
            l.ownerId = s.user(o.getString("owner")).id;
            l.name = o.getString("name");
            l.slug = o.getString("slug");
            l.description = o.getString("description");
            l.isPublic = "public".equals(o.getString("mode"));
            l.createdAt = time(o);
            l.members.addAll(s.ids(o.getJSONArray("members")));
            l.subscribers.addAll(s.ids(o.getJSONArray("subscribers")));
            s.lists.put(l.id, l);
        });
        each(seed, "saved_searches", o -> {
            SavedSearch ss = new SavedSearch();
            ss.id = s.seeded(o);
            ss.ownerId = s.user(o.getString("owner")).id;
            ss.query = o.getString("query");
            ss.createdAt = time(o);
            s.savedSearches.put(ss.id, ss);
        });
        each(seed, "trend_locations", o -> {
            Place p = new Place();
            p.woeid = o.getInt("woeid");
            p.name = o.getString("name");
            p.country = o.getString("country");
            p.countryCode = o.has("country_code") ? o.getString("country_code") : null;
            p.placeType = o.getString("place_type");
            p.placeCode = o.getInt("place_code");
            s.places.add(p);
        });
        // The seeded photos get their media ids once every seeded id is known.
        each(seed, "tweets", o -> {
            if (o.has("photo")) s.tweets.get(o.getLong("id")).mediaId = s.addMedia(o.getString("photo"), null, null).id;
        });
        return s;
    }

    private static void each(JSONObject seed, String name, Seeder seeder) throws Exception {
        JSONArray a = seed.getJSONArray(name);
        for (int i = 0; i < a.length(); i++) seeder.add(a.getJSONObject(i));
    }

    /** The id of a seed object, which new ids then stay above. */
    private long seeded(JSONObject o) throws Exception {
        long id = o.getLong("id");
        nextId = Math.max(nextId, id + 1);
        return id;
    }

    private static long time(JSONObject o) throws Exception {
        return Instant.parse(o.getString("created_at")).toEpochMilli();
    }

    private List<Long> ids(JSONArray names) throws Exception {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < names.length(); i++) ids.add(user(names.getString(i)).id);
        return ids;
    }

    long newId() {
        return nextId++;
    }

    String randomCode() {
        return Long.toString((random.nextLong() & Long.MAX_VALUE) | (1L << 62), 36);
    }

    // ---- users and sign-in

    User user(String screenName) {
        for (User u : users.values()) if (u.screenName.equalsIgnoreCase(screenName)) return u;
        return null;
    }

    /** The access token of a user: "<id>-<screen_name>", the form twitter4j reads the user id from. */
    static String accessToken(User u) {
        return u.id + "-" + u.screenName;
    }

    /**
     * Twitter's secrets are random. Here the secret is fixed per user and follows from the screen
     * name alone.
     */
    static String accessSecret(User u) {
        return "secret-" + u.screenName;
    }

    User caller(String token) {
        for (User u : users.values()) if (accessToken(u).equals(token)) return u;
        return null;
    }

    List<User> followers(User u) {
        List<User> list = new ArrayList<>();
        for (User f : users.values()) if (f.friends.contains(u.id)) list.add(f);
        return list;
    }

    List<User> users(Set<Long> ids) {
        List<User> list = new ArrayList<>();
        for (long id : ids) list.add(users.get(id));
        return list;
    }

    // ---- tweets

    Tweet original(Tweet t) {
        return t.retweetOf > 0 ? tweets.get(t.retweetOf) : t;
    }

    /** The tweets that pass the filter, newest first. */
    List<Tweet> tweets(Predicate<Tweet> filter) {
        return newestFirst(tweets, filter);
    }

    List<Tweet> homeTimeline(User u) {
        return tweets(t -> t.userId == u.id || u.friends.contains(t.userId) && !u.mutes.contains(t.userId)
                && !(t.retweetOf > 0 && u.noRetweets.contains(t.userId)));
    }

    List<Tweet> mentions(User u) {
        return tweets(t -> t.retweetOf < 0 && t.userId != u.id && mentionedNames(t.text).contains(u.screenName.toLowerCase(Locale.ROOT)));
    }

    static List<String> mentionedNames(String text) {
        List<String> names = new ArrayList<>();
        Matcher m = MENTION.matcher(text);
        while (m.find()) names.add(m.group(1).toLowerCase(Locale.ROOT));
        return names;
    }

    static List<String> hashtags(String text) {
        List<String> tags = new ArrayList<>();
        Matcher m = HASHTAG.matcher(text);
        while (m.find()) tags.add(m.group(1));
        return tags;
    }

    /** Search as Twitter's operators read: from:x, to:x, @x, #tag and plain words, all of which must match. */
    List<Tweet> search(String query) {
        List<Predicate<Tweet>> terms = new ArrayList<>();
        for (String word : query.trim().split("\\s+")) {
            if (word.isEmpty()) continue;
            String w = word.toLowerCase(Locale.ROOT);
            if (w.startsWith("from:")) {
                String name = w.substring(5).replace("@", "");
                terms.add(t -> users.get(t.userId).screenName.equalsIgnoreCase(name));
            } else if (w.startsWith("to:")) {
                String name = w.substring(3).replace("@", "");
                // Only a text that begins with @name counts, and retweets never match. A reply
                // whose @name comes later in the text is not found.
                terms.add(t -> t.retweetOf < 0 && t.text.toLowerCase(Locale.ROOT).startsWith("@" + name));
            } else if (w.startsWith("@")) {
                terms.add(t -> mentionedNames(t.text).contains(w.substring(1)));
            } else if (w.startsWith("#")) {
                terms.add(t -> hashtags(t.text.toLowerCase(Locale.ROOT)).contains(w.substring(1)));
            } else {
                // A plain word matches as a case-insensitive substring anywhere in the text, so
                // "cat" also finds "category". Twitter matches whole words.
                terms.add(t -> t.text.toLowerCase(Locale.ROOT).contains(w));
            }
        }
        return tweets(t -> terms.stream().allMatch(term -> term.test(t)));
    }

    int retweetCount(Tweet original) {
        return tweets(t -> t.retweetOf == original.id).size();
    }

    Tweet retweetBy(Tweet original, long userId) {
        for (Tweet t : tweets.values()) if (t.retweetOf == original.id && t.userId == userId) return t;
        return null;
    }

    Tweet post(User u, String text, long inReplyTo, long mediaId) {
        Tweet t = new Tweet();
        t.id = newId();
        t.userId = u.id;
        t.text = text;
        t.createdAt = System.currentTimeMillis();
        t.inReplyTo = tweets.containsKey(inReplyTo) ? inReplyTo : -1;
        t.mediaId = media.containsKey(mediaId) ? mediaId : -1;
        tweets.put(t.id, t);
        return t;
    }

    Tweet retweet(User u, Tweet target) {
        Tweet original = original(target);
        Tweet t = post(u, "RT @" + users.get(original.userId).screenName + ": " + original.text, -1, -1);
        t.retweetOf = original.id;
        return t;
    }

    /** Removes a tweet and the retweets of it. */
    void destroy(Tweet t) {
        tweets.remove(t.id);
        tweets.values().removeIf(r -> r.retweetOf == t.id);
    }

    Media addMedia(String name, byte[] bytes, String type) {
        Media m = new Media();
        m.id = newId();
        m.name = name != null ? name : "media" + m.id;
        m.bytes = bytes;
        if (type != null) m.type = type;
        media.put(m.id, m);
        return m;
    }

    // ---- direct messages

    List<Message> messages(Predicate<Message> filter) {
        return newestFirst(messages, filter);
    }

    private static <T> List<T> newestFirst(TreeMap<Long, T> byId, Predicate<T> filter) {
        List<T> list = new ArrayList<>();
        for (T item : byId.descendingMap().values()) if (filter.test(item)) list.add(item);
        return list;
    }

    Message send(User from, User to, String text) {
        Message m = new Message();
        m.id = newId();
        m.senderId = from.id;
        m.recipientId = to.id;
        m.text = text;
        m.createdAt = System.currentTimeMillis();
        messages.put(m.id, m);
        return m;
    }

    // ---- trends: counted from the hashtags of the tweets of the people who live in a place

    List<Map.Entry<String, Integer>> trends(Place p) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Tweet t : tweets(t -> t.retweetOf < 0)) {
            String location = users.get(t.userId).location;
            // woeid 1 counts everyone's tweets. Any other place counts a tweet only when its
            // author's location equals the place name or country exactly, ignoring case, so
            // "Paris, France" matches neither Paris nor France.
            if (p.woeid != 1 && !p.name.equalsIgnoreCase(location) && !p.country.equalsIgnoreCase(location)) continue;
            for (String tag : hashtags(t.text)) counts.merge("#" + tag.toLowerCase(Locale.ROOT), 1, Integer::sum);
        }
        List<Map.Entry<String, Integer>> list = new ArrayList<>(counts.entrySet());
        list.sort((x, y) -> y.getValue() - x.getValue());
        return list.subList(0, Math.min(10, list.size()));
    }
}
