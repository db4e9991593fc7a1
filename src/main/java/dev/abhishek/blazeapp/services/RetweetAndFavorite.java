package dev.abhishek.blazeapp.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import dev.abhishek.blazeapp.database.TwitterDatabaseHandler;
import dev.abhishek.blazeapp.helpers.GetTwitter;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class RetweetAndFavorite extends IntentService {

    private static final String ACTION_FAVORITE = "com.exampledev.wtf.services.action.FAVORITE";
    private static final String ACTION_RETWEET = "com.exampledev.wtf.services.action.RETWEET";
    private static final String CREATE = "com.exampledev.wtf.services.extra.DO";
    private static final String EXTRA_PARAM2_ACCOUNT_NO = "com.exampledev.wtf.services.extra.ACCOUNT_NO";
    private static final String EXTRA_PARAM_BROADCAST_MSG = "com.exampledev.wtf.services.extra.BROADCAST.MESSAGE";
    private static final String EXTRA_PARAM_STATUS = "com.exampledev.wtf.services.extra.STATUS";
    public static final String ACTION_FROM_RETWEET_SERVICE_ZERO = "com.abhishek.broadcast.action.FROM_TWITTER_RETWEET_SERVICE_ZERO";
    public static final String ACTION_FROM_RETWEET_SERVICE_ONE = "com.abhishek.broadcast.action.FROM_TWITTER_RETWEET_SERVICE_ONE";
    public static final String ACTION_FROM_RETWEET_SERVICE_TWO = "com.abhishek.broadcast.action.FROM_TWITTER_RETWEET_SERVICE_TWO";
    static Context context1;

    /** The action the account's home and mentions timelines listen on. */
    private static String timelineAction(int ACCOUNT_NO) {
        return ACCOUNT_NO == 0 ? ACTION_FROM_RETWEET_SERVICE_ZERO : ACCOUNT_NO == 1 ? ACTION_FROM_RETWEET_SERVICE_ONE : ACTION_FROM_RETWEET_SERVICE_TWO;
    }
    public RetweetAndFavorite() {
        super("RetweetAndFavorite");
    }

    /**
     * Starts this service to perform action Favorite with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionFavorite(Context context, Status status, int ACCOUNT_NO, String broadcastMsg, boolean create) {
        context1 = context;
        Intent intent = new Intent(context, RetweetAndFavorite.class);
        intent.setAction(ACTION_FAVORITE);
        intent.putExtra(EXTRA_PARAM_STATUS, status);
        intent.putExtra(EXTRA_PARAM2_ACCOUNT_NO, ACCOUNT_NO);
        intent.putExtra(EXTRA_PARAM_BROADCAST_MSG, broadcastMsg);
        intent.putExtra(CREATE, create);
        context.startService(intent);
    }

    /**
     * Starts this service to perform action Retweet with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionReTweet(Context context, Status status, int ACCOUNT_NO, String broadcastMsg, boolean create) {
        context1 = context;
        Intent intent = new Intent(context, RetweetAndFavorite.class);
        intent.setAction(ACTION_RETWEET);
        intent.putExtra(EXTRA_PARAM_STATUS, status);
        intent.putExtra(EXTRA_PARAM2_ACCOUNT_NO, ACCOUNT_NO);
        intent.putExtra(EXTRA_PARAM_BROADCAST_MSG, broadcastMsg);
        intent.putExtra(CREATE, create);
        context.startService(intent);
    }

    /**
     * A missing account defaults to 0 and a missing create flag defaults to true. The Status
     * travels as a Serializable extra and is cast back here.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_FAVORITE.equals(action)) {
                final Status status = (Status) intent.getSerializableExtra(EXTRA_PARAM_STATUS);
                final int ACCOUNT_NO = intent.getIntExtra(EXTRA_PARAM2_ACCOUNT_NO, 0);
                final String broadcastMsg = intent.getStringExtra(EXTRA_PARAM_BROADCAST_MSG);
                final boolean create = intent.getBooleanExtra(CREATE, true);
                handleActionFavorite(status, ACCOUNT_NO, broadcastMsg, create);
            } else if (ACTION_RETWEET.equals(action)) {
                final Status status = (Status) intent.getSerializableExtra(EXTRA_PARAM_STATUS);
                final int ACCOUNT_NO = intent.getIntExtra(EXTRA_PARAM2_ACCOUNT_NO, 0);
                final String broadcastMsg = intent.getStringExtra(EXTRA_PARAM_BROADCAST_MSG);
                final boolean create = intent.getBooleanExtra(CREATE, true);
                handleActionReTweet(status, ACCOUNT_NO, broadcastMsg, create);
            }
        }
    }

    /**
     * create chooses between favoriting and unfavoriting. Both the status and mention tables are
     * rewritten with the server's returned Status so either list shows the new state.
     */
    private void handleActionFavorite(Status status, int ACCOUNT_NO, final String broadcastMsg, boolean create) {
        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
        try {
            Status newStatus;
            if(create) {
                newStatus = twitter.createFavorite(status.getId());
            } else {
                newStatus = twitter.destroyFavorite(status.getId());
            }
            TwitterDatabaseHandler.getHandler().upDateStatus(status, newStatus, null, ACCOUNT_NO);
            TwitterDatabaseHandler.getHandler().upDateMention(status, newStatus, null, ACCOUNT_NO);
            // Broadcast on the account's action, which the timelines listen on. Receivers get
            // "typeof" plus the old and new Status to locate and replace the item.
            Intent intent = new Intent(timelineAction(ACCOUNT_NO));
            intent.putExtra("typeof", "favorite");
            intent.putExtra("status", status);
            intent.putExtra("newStatus", newStatus);
            sendBroadcast(intent);
            } catch (TwitterException e) {
            e.printStackTrace();
            return;
        }
        Log.w("favorite", "favorited");
    }

    /**
     * Same sequence as favorite: a Twitter call, then the tweet read back (so the row stays the
     * original tweet, with the new flag and count), then both table updates, then a broadcast
     * tagged "retweet". A failure returns before any local change.
     */
    private void handleActionReTweet(Status status, int ACCOUNT_NO, String broadcastMsg, boolean create) {
        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
        try {
            Status newStatus;
            if(create) {
                twitter.retweetStatus(status.getId());
            } else {
                twitter.destroyStatus(twitter.showStatus(status.getId()).getCurrentUserRetweetId());
            }
            newStatus = twitter.showStatus(status.getId());
            TwitterDatabaseHandler.getHandler().upDateStatus(status, newStatus, null, ACCOUNT_NO);
            TwitterDatabaseHandler.getHandler().upDateMention(status, newStatus, null, ACCOUNT_NO);
            Intent intent = new Intent(timelineAction(ACCOUNT_NO));
            intent.putExtra("typeof", "retweet");
            intent.putExtra("status", status);
            intent.putExtra("newStatus", newStatus);
            sendBroadcast(intent);
        } catch (TwitterException e) {
            e.printStackTrace();
            Log.w("retweet", e.toString());
            return;
        }
    }
}
