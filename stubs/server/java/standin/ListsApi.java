/*
 * Stand-in for Twitter's API: the lists endpoints past lists/list (show, statuses, create, update,
 * destroy, subscribe and unsubscribe, members and subscribers, adding and removing members), as
 * twitter4j 4.0.6 calls them, over the Store's lists. StandInServer.api hands "lists/..." paths here.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.StandInServer.ApiError;
import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.Store.User;
import standin.Store.UserList;

final class ListsApi {

    private ListsApi() {
    }

    static Reply api(Store s, Request r, Json out, User me, String path) {
        if (path.equals("lists/create.json")) {
            UserList l = new UserList();
            l.id = s.newId();
            l.ownerId = me.id;
            l.createdAt = System.currentTimeMillis();
            edit(l, r);
            if (l.name == null) throw new ApiError(403, 38, "name parameter is missing.");
            s.lists.put(l.id, l);
            return StandInServer.json(out.list(l));
        }
        UserList l = s.lists.get(r.number("list_id", -1));
        if (l == null || (!l.isPublic && l.ownerId != me.id)) throw new ApiError(404, 34, "Sorry, that page does not exist.");
        switch (path) {
            case "lists/show.json":
                return StandInServer.json(out.list(l));
            case "lists/statuses.json":
                return StandInServer.json(out.statuses(StandInServer.page(s.tweets(t -> l.members.contains(t.userId)), r,
                        StandInServer.count(r, 20), t -> t.id)));
            case "lists/members.json":
                return StandInServer.cursored(out, r, s.users(l.members));
            case "lists/subscribers.json":
                return StandInServer.cursored(out, r, s.users(l.subscribers));
            case "lists/subscribers/create.json":
                if (l.ownerId == me.id) throw new ApiError(403, 34, "You may not subscribe to your own list.");
                l.subscribers.add(me.id);
                return StandInServer.json(out.list(l));
            case "lists/subscribers/destroy.json":
                if (!l.subscribers.remove(me.id)) throw new ApiError(404, 34, "You are not subscribed to this list.");
                return StandInServer.json(out.list(l));
            default:
        }
        if (l.ownerId != me.id) throw new ApiError(403, 34, "You may not change another user's list.");
        switch (path) {
            case "lists/update.json":
                edit(l, r);
                return StandInServer.json(out.list(l));
            case "lists/destroy.json": {
                Map<String, Object> gone = out.list(l);
                s.lists.remove(l.id);
                return StandInServer.json(gone);
            }
            case "lists/members/create_all.json":
            case "lists/members/destroy_all.json":
                for (User u : named(s, r)) {
                    if (path.contains("create")) l.members.add(u.id);
                    else l.members.remove(u.id);
                }
                return StandInServer.json(out.list(l));
            default:
                throw new ApiError(404, 34, "Sorry, that page does not exist.");
        }
    }

    /** Name (and the slug made from it), mode and description, each only when given. */
    private static void edit(UserList l, Request r) {
        String name = r.param("name");
        if (name != null && !name.trim().isEmpty()) {
            l.name = name.trim();
            l.slug = l.name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]+", "-");
        }
        if (r.param("mode") != null) l.isPublic = !"private".equals(r.param("mode"));
        if (r.param("description") != null) l.description = r.param("description");
        if (l.description == null) l.description = "";
    }

    /** The users of the comma-separated user_id or screen_name parameter. */
    private static List<User> named(Store s, Request r) {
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
}
