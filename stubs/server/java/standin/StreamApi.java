/*
 * Stand-in for Twitter's user stream (POST userstream/1.1/user.json) as twitter4j 4.0.6's
 * TwitterStream.user() reads it: a chunked response of newline-delimited JSON over the Store of
 * StandInServer, first the caller's friends list, then each tweet of the caller's home timeline or
 * mentioning the caller, and each direct message to or from the caller, as it is stored.
 * StandInServer hands requests for PATH here before its own dispatch.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

import standin.StandInServer.Request;
import standin.Store.Message;
import standin.Store.Tweet;
import standin.Store.User;

import twitter4j.JSONObject;

final class StreamApi {

    static final String PATH = "/userstream/1.1/user.json";

    private static final long POLL_MS = 100, KEEP_ALIVE_MS = 20000;

    private StreamApi() {
    }

    /** Streams to the caller until it hangs up. */
    static void stream(HttpExchange ex, Store s, Request r) throws IOException {
        User me;
        long last;
        String friends;
        synchronized (s) {
            me = StandInServer.caller(s, r);
            last = Math.max(s.tweets.isEmpty() ? 0 : s.tweets.lastKey(), s.messages.isEmpty() ? 0 : s.messages.lastKey());
            friends = line(Json.obj("friends", new ArrayList<>(me.friends)));
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            write(out, friends);
            long quietSince = System.currentTimeMillis();
            while (true) {
                List<String> lines = new ArrayList<>();
                synchronized (s) {
                    Json json = new Json(s, me);
                    for (Tweet t : s.tweets.tailMap(last, false).values()) {
                        if (s.homeTimeline(me).contains(t) || s.mentions(me).contains(t)) lines.add(line(json.status(t)));
                    }
                    for (Message m : s.messages.tailMap(last, false).values()) {
                        if (m.senderId == me.id || m.recipientId == me.id) lines.add(line(Json.obj("direct_message", json.message(m))));
                    }
                    if (!s.tweets.isEmpty()) last = Math.max(last, s.tweets.lastKey());
                    if (!s.messages.isEmpty()) last = Math.max(last, s.messages.lastKey());
                }
                for (String l : lines) write(out, l);
                if (!lines.isEmpty()) quietSince = System.currentTimeMillis();
                else if (System.currentTimeMillis() - quietSince > KEEP_ALIVE_MS) {
                    write(out, "");
                    quietSince = System.currentTimeMillis();
                }
                Thread.sleep(POLL_MS);
            }
        } catch (IOException | InterruptedException e) {
            // the client hung up
        }
    }

    private static String line(Map<String, Object> value) {
        return new JSONObject(value).toString();
    }

    private static void write(OutputStream out, String line) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
