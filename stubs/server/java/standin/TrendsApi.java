/*
 * Stand-in for Twitter's API v1.1, the trends and search side as twitter4j 4.0.6 calls it: trend
 * places and their trends, users/search, and the caller's saved searches listed, created and
 * deleted, over the Store of StandInServer. api() answers null for any other path.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.StandInServer.ApiError;
import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.Store.Place;
import standin.Store.SavedSearch;
import standin.Store.User;

import static standin.StandInServer.encode;
import static standin.StandInServer.json;

/**
 * Dispatches on the path: fixed paths are answered in the switch, and only a path of the form
 * saved_searches/destroy/<digits>.json falls through to deletion, which takes the id from those
 * digits; every other path yields null. Saved searches are scoped to the caller, so another user's
 * id gives the same 404 as an unknown one, and creating a query the caller already saved returns
 * the stored entry instead of adding another.
 */
final class TrendsApi {

    private TrendsApi() {
    }

    static Reply api(Store s, Request r, String path, User me, Json out) {
        switch (path) {
            case "trends/available.json": {
                List<Object> list = new ArrayList<>();
                for (Place p : s.places) list.add(Json.place(p));
                return json(list);
            }
            case "trends/place.json": {
                Place place = null;
                for (Place p : s.places) if (p.woeid == r.number("id", -1)) place = p;
                if (place == null) throw new ApiError(404, 34, "Sorry, that page does not exist.");
                List<Object> trends = new ArrayList<>();
                for (Map.Entry<String, Integer> e : s.trends(place)) {
                    trends.add(Json.obj("name", e.getKey(), "query", encode(e.getKey()),
                            "url", "http://localhost/search?q=" + encode(e.getKey()), "tweet_volume", e.getValue()));
                }
                String now = Json.isoDate(System.currentTimeMillis());
                return json(List.of(Json.obj("trends", trends, "as_of", now, "created_at", now,
                        "locations", List.of(Json.obj("name", place.name, "woeid", place.woeid)))));
            }
            case "users/search.json":
                return json(out.users(searchUsers(s, r)));
            case "saved_searches/list.json": {
                List<Object> list = new ArrayList<>();
                for (SavedSearch ss : s.savedSearches.values()) if (ss.ownerId == me.id) list.add(Json.savedSearch(ss));
                return json(list);
            }
            case "saved_searches/create.json": {
                String query = r.param("query");
                if (query == null || query.trim().isEmpty()) throw new ApiError(403, 25, "Query parameters are missing.");
                for (SavedSearch ss : s.savedSearches.values()) {
                    if (ss.ownerId == me.id && ss.query.equals(query)) return json(Json.savedSearch(ss));
                }
                SavedSearch ss = new SavedSearch();
                ss.id = s.newId();
                ss.ownerId = me.id;
                ss.query = query;
                ss.createdAt = System.currentTimeMillis();
                s.savedSearches.put(ss.id, ss);
                return json(Json.savedSearch(ss));
            }
            default:
        }
        if (!path.matches("saved_searches/destroy/\\d+\\.json")) return null;
        SavedSearch ss = s.savedSearches.get(Long.parseLong(path.replaceAll("\\D", "")));
        if (ss == null || ss.ownerId != me.id) throw new ApiError(404, 34, "Sorry, that page does not exist.");
        s.savedSearches.remove(ss.id);
        return json(Json.savedSearch(ss));
    }

    /** The users whose screen name, name or description hold every word of q (a leading @ or # aside), paged by page and per_page. */
    private static List<User> searchUsers(Store s, Request r) {
        String q = r.param("q");
        if (q == null || q.trim().isEmpty()) throw new ApiError(400, 25, "Query parameters are missing.");
        List<User> found = new ArrayList<>();
        for (User u : s.users.values()) {
            String about = (u.screenName + " " + u.name + " " + u.description).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : q.trim().toLowerCase(Locale.ROOT).split("\\s+")) all &= about.contains(word.replaceFirst("^[@#]", ""));
            if (all) found.add(u);
        }
        int perPage = (int) r.number("per_page", 20), from = (int) (Math.max(1, r.number("page", 1)) - 1) * perPage;
        return from >= found.size() ? new ArrayList<>() : found.subList(from, Math.min(from + perPage, found.size()));
    }
}
