/*
 * Stand-in for Twitter's API: renders the Store's objects as the JSON of Twitter API v1.1, with the
 * field names that twitter4j 4.0.6's *JSONImpl classes read. Objects are built as maps and lists and
 * turned into twitter4j.JSONObject / JSONArray text by StandInServer. Flags and counts are computed
 * for the calling user from the store.
 */
package standin;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import standin.Store.Media;
import standin.Store.Message;
import standin.Store.Place;
import standin.Store.SavedSearch;
import standin.Store.Tweet;
import standin.Store.User;
import standin.Store.UserList;

final class Json {

    /** Where the stand-in serves the images it hands out. */
    static final String IMAGES = "http://localhost/img/";

    private static final DateTimeFormatter CREATED_AT =
            DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).withZone(ZoneOffset.UTC);

    private final Store store;
    private final User caller;

    Json(Store store, User caller) {
        this.store = store;
        this.caller = caller;
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    static String date(long millis) {
        return CREATED_AT.format(Instant.ofEpochMilli(millis));
    }

    static String isoDate(long millis) {
        return Instant.ofEpochMilli(millis).truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString();
    }

    static String mediaUrl(Media m) {
        return IMAGES + m.name + ("image/jpeg".equals(m.type) ? ".jpg" : ".png");
    }

    Map<String, Object> user(User u) {
        String image = IMAGES + (u.picture > 0 ? store.media.get(u.picture).name : u.screenName) + "_normal.png";
        int favourites = store.tweets(t -> t.favoritedBy.contains(u.id)).size();
        int listed = 0;
        for (UserList l : store.lists.values()) if (l.members.contains(u.id)) listed++;
        // Several fields are fixed for every account (protected and verified false, lang "en",
        // default_profile true, the background and text colours, and follow_request_sent false)
        // where Twitter reports each account's own; description URLs are never found, so their
        // entity list is always empty.
        return obj("id", u.id, "id_str", String.valueOf(u.id), "name", u.name, "screen_name", u.screenName,
                "location", u.location, "description", u.description, "url", u.url,
                "entities", obj("description", obj("urls", new ArrayList<>())),
                "protected", false, "verified", false,
                "followers_count", store.followers(u).size(), "friends_count", u.friends.size(),
                "listed_count", listed, "favourites_count", favourites,
                "statuses_count", store.tweets(t -> t.userId == u.id).size(),
                "created_at", date(u.createdAt), "lang", "en",
                "profile_image_url", image, "profile_image_url_https", image,
                "profile_banner_url", IMAGES + (u.banner > 0 ? store.media.get(u.banner).name : "banner_" + u.screenName),
                "profile_link_color", u.linkColor, "profile_background_color", "C0DEED",
                "profile_text_color", "333333", "default_profile", true,
                "following", caller != null && caller.friends.contains(u.id),
                "follow_request_sent", false);
    }

    List<Object> users(List<User> users) {
        List<Object> list = new ArrayList<>();
        for (User u : users) list.add(user(u));
        return list;
    }

    Map<String, Object> status(Tweet t) {
        Tweet original = store.original(t);
        User author = store.users.get(t.userId);
        Tweet replied = t.inReplyTo > 0 ? store.tweets.get(t.inReplyTo) : null;
        User repliedTo = replied != null ? store.users.get(replied.userId) : null;
        Tweet myRetweet = caller != null ? store.retweetBy(original, caller.id) : null;
        String text = escape(t.text);
        // "source" is always "web", and "truncated" and "possibly_sensitive" are always false,
        // where Twitter names the client that posted and sets these flags for each tweet.
        Map<String, Object> json = obj("created_at", date(t.createdAt), "id", t.id, "id_str", String.valueOf(t.id),
                "text", text, "source", "web", "truncated", false,
                "in_reply_to_status_id", replied != null ? replied.id : null,
                "in_reply_to_status_id_str", replied != null ? String.valueOf(replied.id) : null,
                "in_reply_to_user_id", repliedTo != null ? repliedTo.id : null,
                "in_reply_to_screen_name", repliedTo != null ? repliedTo.screenName : null,
                "user", user(author),
                "retweet_count", store.retweetCount(original), "favorite_count", original.favoritedBy.size(),
                "entities", entities(text, store.media.get(original.mediaId)),
                "favorited", caller != null && original.favoritedBy.contains(caller.id),
                "retweeted", myRetweet != null, "possibly_sensitive", false, "lang", "en");
        if (original != t) json.put("retweeted_status", status(original));
        if (myRetweet != null) json.put("current_user_retweet", obj("id", myRetweet.id, "id_str", String.valueOf(myRetweet.id)));
        return json;
    }

    List<Object> statuses(List<Tweet> tweets) {
        List<Object> list = new ArrayList<>();
        for (Tweet t : tweets) list.add(status(t));
        return list;
    }

    /** The entities of an escaped text; the indices count in that text, as twitter4j expects. */
    Map<String, Object> entities(String text, Media media) {
        List<Object> urls = new ArrayList<>(), hashtags = new ArrayList<>(), mentions = new ArrayList<>();
        List<int[]> taken = new ArrayList<>();
        Matcher m = Store.URL.matcher(text);
        while (m.find()) {
            taken.add(new int[]{m.start(), m.end()});
            // Links are not wrapped, so url, expanded_url and the display form all come from the
            // same text, where Twitter puts a shortened link in "url" and the link as written in
            // "expanded_url".
            urls.add(obj("url", m.group(), "expanded_url", m.group(), "display_url", m.group().replaceFirst("^https?://", ""),
                    "indices", List.of(m.start(), m.end())));
        }
        m = Store.HASHTAG.matcher(text);
        while (m.find()) {
            if (!inside(taken, m.start())) hashtags.add(obj("text", m.group(1), "indices", List.of(m.start(), m.end())));
        }
        m = Store.MENTION.matcher(text);
        while (m.find()) {
            User u = store.user(m.group(1));
            if (u != null && !inside(taken, m.start())) {
                mentions.add(obj("screen_name", u.screenName, "name", u.name, "id", u.id, "id_str", String.valueOf(u.id),
                        "indices", List.of(m.start(), m.end())));
            }
        }
        // "symbols" stays empty, as cashtags are never looked for, though Twitter lists them like
        // hashtags.
        Map<String, Object> entities = obj("hashtags", hashtags, "symbols", new ArrayList<>(), "user_mentions", mentions, "urls", urls);
        if (media != null) {
            String url = mediaUrl(media);
            Map<String, Object> size = obj("w", media.width, "h", media.height, "resize", "fit");
            // The media sits at the very end of the text with no link in it, and every size but
            // the thumb repeats the uploaded width and height; Twitter gives the link's place in
            // the text and scales each size.
            entities.put("media", List.of(obj("id", media.id, "id_str", String.valueOf(media.id),
                    "indices", List.of(text.length(), text.length()), "media_url", url, "media_url_https", url,
                    "url", url, "display_url", url.replaceFirst("^http://", ""), "expanded_url", url, "type", "photo",
                    "sizes", obj("large", size, "medium", size, "small", size,
                            "thumb", obj("w", 150, "h", 150, "resize", "crop")))));
        }
        return entities;
    }

    private static boolean inside(List<int[]> ranges, int index) {
        for (int[] r : ranges) if (index >= r[0] && index < r[1]) return true;
        return false;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    Map<String, Object> message(Message m) {
        User sender = store.users.get(m.senderId), recipient = store.users.get(m.recipientId);
        String text = escape(m.text);
        return obj("id", m.id, "id_str", String.valueOf(m.id), "text", text, "created_at", date(m.createdAt),
                "sender_id", sender.id, "sender_id_str", String.valueOf(sender.id), "sender_screen_name", sender.screenName,
                "recipient_id", recipient.id, "recipient_id_str", String.valueOf(recipient.id),
                "recipient_screen_name", recipient.screenName,
                "sender", user(sender), "recipient", user(recipient), "entities", entities(text, null));
    }

    List<Object> messages(List<Message> messages) {
        List<Object> list = new ArrayList<>();
        for (Message m : messages) list.add(message(m));
        return list;
    }

    Map<String, Object> list(UserList l) {
        User owner = store.users.get(l.ownerId);
        return obj("id", l.id, "id_str", String.valueOf(l.id), "name", l.name, "slug", l.slug,
                "full_name", "@" + owner.screenName + "/" + l.slug, "uri", "/" + owner.screenName + "/lists/" + l.slug,
                "description", l.description, "mode", l.isPublic ? "public" : "private",
                "member_count", l.members.size(), "subscriber_count", l.subscribers.size(),
                "following", caller != null && l.subscribers.contains(caller.id),
                "created_at", date(l.createdAt), "user", user(owner));
    }

    static Map<String, Object> savedSearch(SavedSearch s) {
        return obj("id", s.id, "id_str", String.valueOf(s.id), "query", s.query, "name", s.query,
                "position", null, "created_at", date(s.createdAt));
    }

    static Map<String, Object> place(Place p) {
        return obj("name", p.name, "woeid", p.woeid, "country", p.country, "countryCode", p.countryCode,
                "placeType", obj("code", p.placeCode, "name", p.placeType), "parentid", p.woeid == 1 ? 0 : 1);
    }
}
