/*
 * Stand-in for Twitter's API v1.1, the user side as twitter4j 4.0.6 calls it: users shown and looked
 * up, the caller's credentials, friends, followers and blocks, a user's timeline and favourites,
 * friendships shown, made, ended and updated, blocks, mutes, and the caller's own profile, picture
 * and banner, over the Store of StandInServer. api() answers null for any other path.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import standin.StandInServer.ApiError;
import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.Store.Media;
import standin.Store.User;

import static standin.StandInServer.count;
import static standin.StandInServer.cursored;
import static standin.StandInServer.json;
import static standin.StandInServer.named;
import static standin.StandInServer.page;
import static standin.StandInServer.people;
import static standin.StandInServer.person;

final class PeopleApi {

    private PeopleApi() {
    }

    static Reply api(Store s, Request r, String path, User me, Json out) throws IOException {
        switch (path) {
            case "account/verify_credentials.json":
                return json(out.user(me));
            case "users/show.json":
                return json(out.user(named(s, r, me)));
            case "users/lookup.json":
                return json(out.users(people(s, r)));
            case "friends/list.json":
                return cursored(out, r, s.users(named(s, r, me).friends));
            case "followers/list.json":
                return cursored(out, r, s.followers(named(s, r, me)));
            case "blocks/list.json":
                return cursored(out, r, s.users(me.blocks));
            case "statuses/user_timeline.json": {
                User u = named(s, r, me);
                return json(out.statuses(page(s.tweets(t -> t.userId == u.id), r, count(r, 20), t -> t.id)));
            }
            case "favorites/list.json": {
                User u = named(s, r, me);
                return json(out.statuses(page(s.tweets(t -> t.retweetOf < 0 && t.favoritedBy.contains(u.id)), r, count(r, 20), t -> t.id)));
            }
            case "friendships/show.json": {
                User source = person(s, r, "source_id", "source_screen_name"), target = person(s, r, "target_id", "target_screen_name");
                return json(relationship(source, target));
            }
            // Following takes effect at once and the "follow" parameter, which asks Twitter to
            // turn on device notifications for the new friend, is not read.
            case "friendships/create.json": {
                User u = other(s, r, me);
                if (u.blocks.contains(me.id)) throw new ApiError(403, 162, "You have been blocked from following this account.");
                me.friends.add(u.id);
                me.noRetweets.remove(u.id);
                return json(out.user(u));
            }
            case "friendships/update.json": {
                User u = other(s, r, me);
                if (!me.friends.contains(u.id)) throw new ApiError(403, 101, "You are not following this user.");
                if (r.param("device") != null) mark(me.notified, u.id, "true".equals(r.param("device")));
                if (r.param("retweets") != null) mark(me.noRetweets, u.id, "false".equals(r.param("retweets")));
                return json(relationship(me, u));
            }
            case "blocks/create.json": {
                User u = other(s, r, me);
                me.blocks.add(u.id);
                me.friends.remove(u.id);
                u.friends.remove(me.id);
                return json(out.user(u));
            }
            case "friendships/destroy.json":
            case "blocks/destroy.json":
            case "mutes/users/create.json":
            case "mutes/users/destroy.json": {
                User u = other(s, r, me);
                mark(path.startsWith("friendships") ? me.friends : path.startsWith("blocks") ? me.blocks : me.mutes, u.id, path.contains("create"));
                return json(out.user(u));
            }
            // Only name, url, location and description are changed; Twitter's profile_link_color
            // parameter is ignored here, so a user's link colour never changes through this path.
            case "account/update_profile.json":
                limit(r, "name", 20);
                limit(r, "url", 100);
                limit(r, "location", 30);
                limit(r, "description", 160);
                if (r.param("name") != null) me.name = r.param("name");
                if (r.param("url") != null) me.url = r.param("url").isEmpty() ? null : r.param("url");
                if (r.param("location") != null) me.location = r.param("location");
                if (r.param("description") != null) me.description = r.param("description");
                return json(out.user(me));
            case "account/update_profile_image.json":
            // For the banner, Twitter's width, height, offset_left and offset_top parameters are
            // not read, so the whole image is kept as given.
            case "account/update_profile_banner.json": {
                boolean picture = path.contains("image");
                byte[] bytes = r.files.get(picture ? "image" : "banner");
                if (bytes == null || bytes.length == 0) throw new ApiError(400, 38, "image parameter is missing.");
                if (ImageIO.read(new ByteArrayInputStream(bytes)) == null) throw new ApiError(400, 131, "Image is not readable.");
                Media m = StandInServer.upload(s, bytes);
                m.name = (picture ? "avatar" : "cover") + m.id;
                if (picture) me.picture = m.id;
                else me.banner = m.id;
                return json(picture ? out.user(me) : Json.obj());
            }
            default:
                return null;
        }
    }

    /** The user the request names by user_id or screen_name, who must be another than the caller. */
    private static User other(Store s, Request r, User me) {
        User u = person(s, r, "user_id", "screen_name");
        if (u == me) throw new ApiError(403, 158, "You can't do that to yourself.");
        return u;
    }

    /** Profile fields past Twitter's lengths are refused. */
    private static void limit(Request r, String field, int most) {
        String value = r.param(field);
        if (value != null && value.codePointCount(0, value.length()) > most) {
            throw new ApiError(403, 120, "Account update failed: " + field + " is too long (maximum is " + most + " characters).");
        }
    }

    private static void mark(Set<Long> set, long id, boolean in) {
        if (in) set.add(id);
        else set.remove(id);
    }

    private static Map<String, Object> relationship(User source, User target) {
        boolean following = source.friends.contains(target.id), followedBy = target.friends.contains(source.id);
        return Json.obj("relationship", Json.obj(
                "source", Json.obj("id", source.id, "id_str", String.valueOf(source.id), "screen_name", source.screenName,
                        "following", following, "followed_by", followedBy, "blocking", source.blocks.contains(target.id),
                        "muting", source.mutes.contains(target.id), "can_dm", followedBy,
                        "notifications_enabled", following && source.notified.contains(target.id),
                        "want_retweets", following && !source.noRetweets.contains(target.id)),
                "target", Json.obj("id", target.id, "id_str", String.valueOf(target.id), "screen_name", target.screenName,
                        "following", followedBy, "followed_by", following)));
    }
}
