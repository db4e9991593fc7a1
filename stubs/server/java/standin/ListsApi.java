/*
 * Stand-in for Twitter's API v1.1, the lists side as twitter4j 4.0.6 calls it: a user's lists, and a
 * list shown, its statuses, created, updated, destroyed, subscribed and unsubscribed, its members and
 * subscribers, members added and removed, over the Store of StandInServer. api() answers null for any
 * path outside lists/.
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

import static standin.StandInServer.count;
import static standin.StandInServer.cursored;
import static standin.StandInServer.json;
import static standin.StandInServer.named;
import static standin.StandInServer.page;
import static standin.StandInServer.people;

final class ListsApi {

    private ListsApi() {
    }

    static Reply api(Store s, Request r, String path, User me, Json out) {
        if (!path.startsWith("lists/")) return null;
        if (path.equals("lists/list.json")) {
            User u = named(s, r, me);
            List<Object> lists = new ArrayList<>();
            for (UserList l : s.lists.values()) {
                if (l.ownerId == u.id || l.subscribers.contains(u.id)) lists.add(out.list(l));
            }
            return json(lists);
        }
        if (path.equals("lists/create.json")) {
            UserList l = new UserList();
            l.id = s.newId();
            l.ownerId = me.id;
            l.createdAt = System.currentTimeMillis();
            edit(l, r);
            if (l.name == null) throw new ApiError(403, 38, "name parameter is missing.");
            s.lists.put(l.id, l);
            return json(out.list(l));
        }
        UserList l = s.lists.get(r.number("list_id", -1));
        if (l == null || (!l.isPublic && l.ownerId != me.id)) throw new ApiError(404, 34, "Sorry, that page does not exist.");
        switch (path) {
            case "lists/show.json":
                return json(out.list(l));
            case "lists/statuses.json":
                return json(out.statuses(page(s.tweets(t -> l.members.contains(t.userId)), r, count(r, 20), t -> t.id)));
            case "lists/members.json":
                return cursored(out, r, s.users(l.members));
            case "lists/subscribers.json":
                return cursored(out, r, s.users(l.subscribers));
            case "lists/subscribers/create.json":
                if (l.ownerId == me.id) throw new ApiError(403, 34, "You may not subscribe to your own list.");
                l.subscribers.add(me.id);
                return json(out.list(l));
            case "lists/subscribers/destroy.json":
                if (!l.subscribers.remove(me.id)) throw new ApiError(404, 34, "You are not subscribed to this list.");
                return json(out.list(l));
            default:
        }
        if (l.ownerId != me.id) throw new ApiError(403, 34, "You may not change another user's list.");
        switch (path) {
            case "lists/update.json":
                edit(l, r);
                return json(out.list(l));
            case "lists/destroy.json": {
                Map<String, Object> gone = out.list(l);
                s.lists.remove(l.id);
                return json(gone);
            }
            case "lists/members/create_all.json":
            case "lists/members/destroy_all.json":
                for (User u : people(s, r)) {
                    if (path.contains("create")) l.members.add(u.id);
                    else l.members.remove(u.id);
                }
                return json(out.list(l));
            // Only the bulk member paths are answered here; Twitter's single-member paths, such as
            // lists/members/create.json and lists/members/destroy.json, fall to this 404.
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
}
