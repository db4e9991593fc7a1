/*
 * Runs Twitter direct-message work for one account at a time on an IntentService worker thread.
 * Callers use the two static starters, which pack an account number and arguments into an Intent.
 * onHandleIntent shows a foreground notification, then calls the send or refresh handler. Sending
 * posts a GotNewDirectMessage event with the result. Refreshing fetches received and sent messages
 * newer than the last stored IDs, saves them through DirectMessageHandler, records the newest IDs
 * in the "directmessage" preferences and posts DirectMessageRefreshed; both events are posted from
 * the main looper.
 */
package dev.abhishek.blazeapp.services;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import dev.abhishek.blazeapp.database.DirectMessageHandler;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.ottoEvents.DirectMessageRefreshed;
import dev.abhishek.blazeapp.ottoEvents.GotNewDirectMessage;

import java.util.ArrayList;
import java.util.List;

import twitter4j.DirectMessage;
import twitter4j.Paging;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterObjectFactory;

/**
 * Intents are queued and handled one after another on a single worker thread, so a send and a
 * refresh never run at the same time.
 */
public class DirectMessageService extends IntentService {
    private static final  String ACTION_SEND = "com.exampledev.wtf.services.action.SEND";
    private static final String ACTION_REFRESH = "com.exampledev.wtf.services.action.REFRESH";

    /**
     * PARAM1 holds the account number, PARAM2 the recipient screen name and PARAM3 the message
     * text; refresh uses only PARAM1.
     */
    private static final String EXTRA_PARAM1 = "com.exampledev.wtf.services.extra.PARAM1";
    private static final String EXTRA_PARAM2 = "com.exampledev.wtf.services.extra.PARAM2";
    private static final String EXTRA_PARAM3 = "com.exampledev.wtf.services.extra.PARAM3";

    public static void startActionSend(Context context, int ACCOUNT_NO, String screenName, String msg) {
        Intent intent = new Intent(context, DirectMessageService.class);
        intent.setAction(ACTION_SEND);
        intent.putExtra(EXTRA_PARAM1, ACCOUNT_NO);
        intent.putExtra(EXTRA_PARAM2, screenName);
        intent.putExtra(EXTRA_PARAM3, msg);
        context.startService(intent);
    }

    public static void startActionRefresh(Context context, int ACCOUNT_NO) {
        Intent intent = new Intent(context, DirectMessageService.class);
        intent.setAction(ACTION_REFRESH);
        intent.putExtra(EXTRA_PARAM1, ACCOUNT_NO);
        context.startService(intent);
    }

    public DirectMessageService() {
        super("DirectMessageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SEND.equals(action)) {
                // A missing account extra falls back to account 0.
                final int ACCOUNT_NO = intent.getIntExtra(EXTRA_PARAM1, 0);
                final String screenName = intent.getStringExtra(EXTRA_PARAM2);
                final String msg = intent.getStringExtra(EXTRA_PARAM3);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                        .setContentTitle("Sending DM..")
                .setSmallIcon(R.drawable.launcher);
                builder.setContentText(msg);
                Bitmap bt = BitmapFactory.decodeResource(getResources(),R.drawable.launcher);
                builder.setLargeIcon(bt);
                builder.setSmallIcon(R.drawable.launcher);
                Notification notification = builder.build();
                // These flags keep the notification from being swiped away while the work runs.
                notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
                // Going foreground before the network call lets the send keep running in the
                // background; IntentService stops itself once its queue is empty, which removes
                // the notification.
                startForeground(18, notification);

                handleActionSend(ACCOUNT_NO, screenName, msg);
            } else if (ACTION_REFRESH.equals(action)) {
                final int ACCOUNT_NO = intent.getIntExtra(EXTRA_PARAM1, 0);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                        .setContentTitle("Refreshing...")
                .setSmallIcon(R.drawable.launcher);
                Bitmap bt = BitmapFactory.decodeResource(getResources(),R.drawable.launcher);
                builder.setLargeIcon(bt);
                builder.setSmallIcon(R.drawable.launcher);
                Notification notification = builder.build();
                notification.tickerText = "Refreshing...";
                notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
                builder.setContentText("Direct Messages");
                // Uses a different notification ID from the send path.
                startForeground(20, notification);

                handleActionRefresh(ACCOUNT_NO);
            }
        }
    }

    private void handleActionSend(final int ACCOUNT_NO, final String screenName, final String msg) {
        final MyApp application = MyApp.getInstance();
        // The Twitter client comes from GetTwitter, indexed by the account number.
        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
        try {
            final DirectMessage directMessage = twitter.sendDirectMessage(screenName, msg);
            final String rawJson = TwitterObjectFactory.getRawJSON(directMessage);
            // The event is posted through a main-looper Handler so that subscribers get it on the
            // main thread rather than on this worker thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AskBus.getInstance().post(new GotNewDirectMessage(directMessage, true, false, ACCOUNT_NO, rawJson));
                }
            });
        } catch (final TwitterException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The failure event carries a null message, a false success flag and empty
                    // JSON.
                    AskBus.getInstance().post(new GotNewDirectMessage(null, false, false, ACCOUNT_NO, ""));
                }
            });
            // The error popup is shown only when MyApp has an activity, and it is built on that
            // activity's UI thread.
            if(application.getActivity()!=null){
                application.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Crouton.makeText(application.getActivity(), " "+e.getMessage(), Style.INFO).show();
                    }
                });
            }

        }

    }

    private void handleActionRefresh(final int ACCOUNT_NO) {
        List<DirectMessage> received = new ArrayList<>();
        List<DirectMessage> sent = new ArrayList<>();
        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("directmessage", 0);
            // Each preference key ends in the account number, so every account keeps its own
            // position; 0 means nothing has been stored yet.
            long minid = sharedPreferences.getLong("directmessageminidreceived"+ACCOUNT_NO, 0L);
            if(minid==0l){
                // The first refresh fetches page 1, with up to 500 messages.
                received = twitter.getDirectMessages(new Paging(1, 500));
            } else {
                // The third Paging argument is a since ID, so only messages with IDs greater than
                // the stored one are returned.
                received = twitter.getDirectMessages(new Paging(1, 500, minid));
            }
            // Messages arrive newest first; store them oldest first
            for(int i=received.size()-1; i>=0; i--) {
                DirectMessageHandler.getHandler().addReceivedDm(received.get(i), TwitterObjectFactory.getRawJSON(received.get(i)), ACCOUNT_NO);
            }
            // The same scheme is used for sent messages, under their own key.
            minid = sharedPreferences.getLong("directmessageminidsent"+ACCOUNT_NO, 0L);
            if(minid==0l){
                sent = twitter.getSentDirectMessages(new Paging(1, 500));
            } else {
                sent = twitter.getSentDirectMessages(new Paging(1, 500, minid));
            }
            for(int i = sent.size()-1; i>=0; i--) {
                DirectMessageHandler.getHandler().addSentDm(sent.get(i), TwitterObjectFactory.getRawJSON(sent.get(i)), ACCOUNT_NO);
            }
            SharedPreferences.Editor editor = getSharedPreferences("directmessage", 0).edit();
            // When nothing new arrived, the stored ID is left as it was.
            if(sent.size()>0) {
                // Index 0 is the newest message because the lists arrive newest first. For
                // example, if the fetched IDs are [130, 125], then 130 is stored and the next
                // refresh asks for messages after 130.
                editor.putLong("directmessageminidsent" + ACCOUNT_NO, sent.get(0).getId());
            }
            if(received.size()>0) {
                editor.putLong("directmessageminidreceived" + ACCOUNT_NO, received.get(0).getId());
            }
            // Only reached when both fetches succeed; after an exception the stored IDs stay
            // unchanged, so the next refresh asks for the same range again.
            editor.commit();
        } catch (TwitterException e) {
            e.printStackTrace();
        }

        // Posted with a true flag whether or not the fetch threw.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AskBus.getInstance().post(new DirectMessageRefreshed(true, ACCOUNT_NO));
            }
        });
    }


}
