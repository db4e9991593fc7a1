package dev.abhishek.blazeapp.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.database.DirectMessageHandler;
import dev.abhishek.blazeapp.database.TwitterDatabaseHandler;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.helpers.TwitterHelper;
import dev.abhishek.blazeapp.ottoEvents.GotNewDirectMessage;
import dev.abhishek.blazeapp.ottoEvents.NewTweetEvent;
import twitter4j.DirectMessage;
import twitter4j.Status;
import twitter4j.TwitterStream;
import twitter4j.TwitterObjectFactory;
import twitter4j.TwitterStreamFactory;
import twitter4j.UserMentionEntity;
import twitter4j.UserStreamAdapter;

/**
 * The live timeline. Each start with an "ACCOUNT_NO" extra opens that account's user stream,
 * unless it is already open. Every status that arrives is stored and posted on the main thread
 * as a home NewTweetEvent, and, when it mentions the account's user, also as a mention one. Every
 * direct message is stored and broadcast to the account's conversation list and open conversation.
 * The streams close when the service stops.
 */
public class TwitterService extends Service {

    private final Map<Integer, TwitterStream> streams = new HashMap<Integer, TwitterStream>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int ACCOUNT_NO = intent.getIntExtra("ACCOUNT_NO", 0);
            if (!streams.containsKey(ACCOUNT_NO)) {
                // The stream uses the same configuration, keys and token as the account's client.
                TwitterStream stream = new TwitterStreamFactory(GetTwitter.get(ACCOUNT_NO).getConfiguration()).getInstance();
                stream.addListener(new StreamListener(ACCOUNT_NO));
                stream.user();
                streams.put(ACCOUNT_NO, stream);
                Log.i("twitter stream", "started for " + ACCOUNT_NO);
            }
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        final List<TwitterStream> open = new ArrayList<TwitterStream>(streams.values());
        streams.clear();
        // Closing a stream closes its connection, which is kept off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (TwitterStream stream : open)
                    stream.shutdown();
            }
        }).start();
        super.onDestroy();
    }

    private static class StreamListener extends UserStreamAdapter {
        final int ACCOUNT_NO;

        StreamListener(int ACCOUNT_NO) {
            this.ACCOUNT_NO = ACCOUNT_NO;
        }

        @Override
        public void onStatus(Status status) {
            long ownId = TwitterHelper.getNewInstance().getTwitterAskUser(MyApp.getContext(), ACCOUNT_NO).getId();
            boolean mention = false;
            if (status.getUser().getId() != ownId) {
                for (UserMentionEntity entity : status.getUserMentionEntities()) {
                    if (entity.getId() == ownId)
                        mention = true;
                }
            }
            // The raw JSON of a streamed status is only kept on this thread, so it is stored here.
            try {
                TwitterDatabaseHandler.getHandler().addStatus(status, ACCOUNT_NO);
                if (mention)
                    TwitterDatabaseHandler.getHandler().addMention(status, ACCOUNT_NO);
            } catch (Exception e) {
                e.printStackTrace();
            }
            post(true, status);
            if (mention)
                post(false, status);
        }

        @Override
        public void onDirectMessage(DirectMessage message) {
            boolean received = message.getSenderId() != TwitterHelper.getNewInstance().getTwitterAskUser(MyApp.getContext(), ACCOUNT_NO).getId();
            String json = TwitterObjectFactory.getRawJSON(message);
            if (received)
                DirectMessageHandler.getHandler().addReceivedDm(message, json, ACCOUNT_NO);
            else
                DirectMessageHandler.getHandler().addSentDm(message, json, ACCOUNT_NO);
            for (String action : new String[]{"com.dev.example.broadcast.action.FROM.TWITTER.DIRECT_MESSAGE", "com.dev.abhishek.broadcast.action.FROM.TWITTER.DIRECT_MESSAGE"}) {
                Intent intent = new Intent(action + ACCOUNT_NO);
                intent.putExtra("event", new GotNewDirectMessage(message, true, received, ACCOUNT_NO, json));
                MyApp.getContext().sendBroadcast(intent);
            }
        }

        private void post(final boolean home, Status status) {
            final List<Status> list = new ArrayList<Status>();
            list.add(status);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AskBus.getInstance().post(new NewTweetEvent(home, list, ACCOUNT_NO));
                }
            });
        }

        @Override
        public void onException(Exception ex) {
            Log.e("twitter stream", "account " + ACCOUNT_NO, ex);
        }
    }
}
