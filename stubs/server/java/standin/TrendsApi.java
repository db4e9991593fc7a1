/*
 * Stand-in for Twitter's API v1.1, the search side as twitter4j 4.0.6 calls it: users/search and
 * creating and deleting saved searches, over the Store of StandInServer (whose api dispatch hands
 * these paths here).
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.StandInServer.ApiError;
import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.Store.SavedSearch;
import standin.Store.User;

final class TrendsApi {

    private TrendsApi() {
    }

    static boolean handles(String path) {
        return path.equals("users/search.json") || path.startsWith("saved_searches/create") || path.startsWith("saved_searches/destroy/");
    }

    static Reply api(Store s, Request r, String path, User me, Json out) {
        if (path.equals("users/search.json")) return StandInServer.json(out.users(searchUsers(s, r)));
        if (path.startsWith("saved_searches/create")) {
            String query = r.param("query");
            if (query == null || query.trim().isEmpty()) throw new ApiError(403, 25, "Query parameters are missing.");
            for (SavedSearch ss : s.savedSearches.values()) {
                if (ss.ownerId == me.id && ss.query.equals(query)) return StandInServer.json(Json.savedSearch(ss));
            }
            SavedSearch ss = new SavedSearch();
            ss.id = s.newId();
            ss.ownerId = me.id;
            ss.query = query;
            ss.createdAt = System.currentTimeMillis();
            s.savedSearches.put(ss.id, ss);
            return StandInServer.json(Json.savedSearch(ss));
        }
        // saved_searches/destroy/<id>.json
        SavedSearch ss = s.savedSearches.get(Long.parseLong(path.replaceAll("\\D", "")));
        if (ss == null || ss.ownerId != me.id) throw new ApiError(404, 34, "Sorry, that page does not exist.");
        s.savedSearches.remove(ss.id);
        return StandInServer.json(Json.savedSearch(ss));
    }

    /** The users whose screen name, name or description hold every word of q (a leading @ or # aside), paged by page and per_page. */
    static List<User> searchUsers(Store s, Request r) {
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
