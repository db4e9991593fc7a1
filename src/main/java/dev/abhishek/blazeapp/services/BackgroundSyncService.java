/*
 * Syncs every logged-in Twitter account in a single pass on the IntentService worker thread: it
 * fetches new mentions, optionally new home-timeline tweets, and received direct messages, stores
 * them through the database handlers, and posts one notification per category that brought new
 * items. startActionSYNC builds the intent, and onHandleIntent routes it to handleActionSYNC,
 * which stops at once if TwitterService or InAppService is running. Progress for mentions and
 * statuses is read back from the database as ids, and progress for messages is kept in the
 * DIRECT_MESSAGE preference file. A TwitterException sets a pending-update flag, and cleanUp runs
 * for each account after its fetches.
 */
package dev.abhishek.blazeapp.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.activities.MainActivity;
import dev.abhishek.blazeapp.database.DirectMessageHandler;
import dev.abhishek.blazeapp.database.TwitterDatabaseHandler;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.helpers.ServiceInfo;
import dev.abhishek.blazeapp.helpers.TwitterHelper;
import dev.abhishek.blazeapp.ottoEvents.LoadMoreObject;
import dev.abhishek.blazeapp.ottoEvents.MinStatusId;
import dev.abhishek.blazeapp.prefrences.Preferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import twitter4j.DirectMessage;
import twitter4j.Paging;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterObjectFactory;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class BackgroundSyncService extends IntentService {

    /**
     * onHandleIntent ignores any intent whose action does not match this string exactly.
     */
    private static final String ACTION_SYNC = "com.abhishek.wtf.services.action.SYNC";

    private static final String EXTRA_PARAM_ACCOUNT_NO = "com.abhishek.wtf.services.extra.PARAM_ACCOUNT_NO";

    /**
     * The service runs intents one after another on its worker thread, so calling this several
     * times queues several sync passes.
     */
    public static void startActionSYNC(Context context, int ACCOUNT) {
        Intent intent = new Intent(context, BackgroundSyncService.class);
        intent.setAction(ACTION_SYNC);
        intent.putExtra(EXTRA_PARAM_ACCOUNT_NO, ACCOUNT);
        context.startService(intent);
    }

    public BackgroundSyncService() {
        super("BackgroundSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SYNC.equals(action)) {
                // An intent without this extra reads account 0.
                final int ACCOUNT_NO = intent.getIntExtra(EXTRA_PARAM_ACCOUNT_NO, 0);
                handleActionSYNC(ACCOUNT_NO);
            }
        }
    }

    /**
     * Here id serves both as the notification id and as the PendingIntent request code. A later
     * call with the same id replaces the earlier notification, and FLAG_UPDATE_CURRENT swaps in
     * the new account and type extras. Type selects the icon and is passed to MainActivity.
     */
    public void setNotification(String name, String txt, String Ticker, int id, boolean sticky, int ACCOUNT, int type) {


        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("account_no",ACCOUNT);
        intent.putExtra("type", type);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext()).setAutoCancel(true).setContentTitle(name)
                .setDefaults(Notification.DEFAULT_ALL).setContentText(txt).setTicker(Ticker)
                .setContentIntent(pendingIntent);
        // 1 = mentions, 2 = direct messages, 0 = home timeline
        if (type == 1)
            builder.setSmallIcon(R.drawable.ic_stat_mention);
        if (type == 2)
            builder.setSmallIcon(R.drawable.ic_stat_dm);
        if (type == 0)
            builder.setSmallIcon(R.drawable.ic_stat_home);


        Notification notification = builder.build();
        // The ongoing and no-clear flags are added to the built Notification itself, so the user
        // cannot swipe it away.
        if (sticky) notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

        builder.setContentText(txt);

        NotificationManager notificationManager =  (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }
    private void handleActionSYNC(int ACCOUNT_NO) {

        // The sync pass is skipped while either streaming service is running.
        if(ServiceInfo.getInstance().isServiceRunning(TwitterService.class) || ServiceInfo.getInstance().isServiceRunning(InAppService.class)) {
            Log.e("stream service ", "running so returning");
            return;
        }
        boolean isHomeTimelineEnabled = false;
        // Nothing in the loop assigns never, so every notification posted here is created with
        // sticky false.
        boolean never = false;

        for (int i : TwitterHelper.getNewInstance().getLoggedInAccountNos()) {
            // home_sync defaults to false, so home-timeline fetching happens only after the
            // setting has been turned on.
            isHomeTimelineEnabled = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).getBoolean("home_sync",false);
            Twitter twitter = GetTwitter.getInstance().get(i);
            List<DirectMessage> directMessage = new ArrayList<>();
            LoadMoreObject loadMoreObject = null;
            // These stored mentions serve only to timestamp a load-more marker, which reads
            // element 0.
            List<Status> Mentions = TwitterDatabaseHandler.getHandler().getAllMentionsAsList(1, 0, i);

            MinStatusId t = TwitterDatabaseHandler.getHandler().getMinMentionId(i);
            // The database supplies mid, the id that a fetched mention is compared with to spot
            // overlap, and msubMin, the sinceId used for the request.
            long mid = t.getMin(), msubMin = t.getSubMin();

            try {

                List<Status> responseList;

                //getting Mentions
                if (mid == -1) {
                    // When mid is -1, up to 25 mentions are fetched from the first page with no
                    // sinceId.
                    responseList = twitter.getMentionsTimeline(new Paging(1, 25));
                } else
                    responseList = twitter.getMentionsTimeline(new Paging(1, 100, msubMin));

                // If mentions are stored and the oldest returned tweet is not mid, more tweets arrived than one page
                // holds. A LoadMoreObject then marks the gap between that tweet and mid, stamped
                // 100 ms after the first stored mention.
                if (mid != -1 && responseList.size() > 1 && responseList.get(responseList.size() - 1).getId() != mid) {
                    long time = Mentions.get(0).getCreatedAt().getTime() + 100;
                    loadMoreObject = new LoadMoreObject(responseList.get(responseList.size() - 1).getId(), mid, time);
                }
                // If only one mention comes back and its id is mid, nothing new arrived; clearing
                // the list means no notification is posted.
                if (responseList.size() == 1 && responseList.get(0).getId() == mid)
                    responseList.remove(0);
                // This drops the overlapping stored tweet. Example: mid=500 and the response holds
                // [530, 520, 500]; 500 is removed, two mentions get stored, and no marker is made
                // because the last id already equals mid.
                if (responseList.size() > 0 && responseList.get(responseList.size() - 1).getId() == mid) {
                    responseList.remove(responseList.size() - 1);
                }
                if (loadMoreObject != null) {
                    // The marker's status goes last, is stored like a mention, and is counted in
                    // the notification total.
                    responseList.add(responseList.size(), loadMoreObject.getStatus());
                }

                for (int j = 0; j < responseList.size(); j++) {
                    Status status = responseList.get(j);
                    // Each failure is logged and skipped, so one bad status does not stop the rest
                    // of the batch from being stored.
                    try {
                        TwitterDatabaseHandler.getHandler().addMention(status, i);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if (responseList.size() > 0) {
                    // The title gives the count and the screen name, and the body shows the text
                    // of the first status in the list. Mention notifications use id i + 1234, so
                    // account 1 posts under 1235.
                    setNotification(responseList.size() + " mentions(s) for @" + TwitterHelper.getNewInstance().getTwitterAskUser(MyApp.getContext(), i).getScreenName(),
                            responseList.get(0).getText(), responseList.size() + " new mentions(s) for @" + TwitterHelper.getNewInstance().getTwitterAskUser(MyApp.getContext(), i).getScreenName(), i + 1234, never, i, 1);
                }


                // for timeline
                if (isHomeTimelineEnabled) {

                    // Home-timeline handling follows the same overlap and load-more steps as
                    // mentions, using the status tables and dataList to timestamp the marker.
                    List<Status> dataList = TwitterDatabaseHandler.getHandler().getAllStatusesAsResponseList(1, 0, i);

                    MinStatusId minStatusId = TwitterDatabaseHandler.getHandler().getMinStatusId(i);
                    long id = minStatusId.getMin(), subMin = minStatusId.getSubMin();
                    if (id == -1) {
                        responseList = twitter.getHomeTimeline(new Paging(1, 25));
                    } else {
                        responseList = twitter.getHomeTimeline(new Paging(1, 100, subMin));
                    }
                    LoadMoreObject loadMoreObject1 = null;

                    if (id != -1 && responseList.size() > 1 && responseList.get(responseList.size() - 1).getId() != id) {
                        long time = dataList.get(0).getCreatedAt().getTime() + 100;
                        loadMoreObject1 = new LoadMoreObject(responseList.get(responseList.size() - 1).getId(), id, time);
                    }
                    if (responseList.size() == 1 && responseList.get(0).getId() == id)
                        responseList.remove(0);
                    if (responseList.size() > 0 && responseList.get(responseList.size() - 1).getId() == id) {
                        responseList.remove(responseList.size() - 1);
                    }
                    if (loadMoreObject1 != null) {
                        responseList.add(responseList.size(), loadMoreObject1.getStatus());
                    }

                    for (int j = 0; j < responseList.size(); j++) {
                        Status status = responseList.get(j);
                        try {
                            TwitterDatabaseHandler.getHandler().addStatus(status, i);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    if (responseList.size() > 0) {
                        // Timeline notifications use id i + 5439, which keeps them separate from
                        // mention and message notifications for the same account.
                        setNotification(responseList.size() + " Tweet(s) for @" + TwitterHelper.getNewInstance().getTwitterAskUser(MyApp.getContext(), i).getScreenName(),
                                responseList.get(0).getText(), responseList.size() + " new Tweets(s) for @" + TwitterHelper.getNewInstance().getTwitterAskUser(MyApp.getContext(), i).getScreenName(), i + 5439, never, i, 0);
                    }
                }

                //for messages
                long minid = getSharedPreferences(Preferences.DIRECT_MESSAGE, 0).getLong(Preferences.DIRECT_MESSAGE_MIN_ID_received + i, 0);

                // A missing key reads as 0, and then up to 500 messages are requested with no
                // sinceId.
                if (minid == 0) {
                    directMessage = twitter.getDirectMessages(new Paging(1, 500));
                } else {
                    directMessage = twitter.getDirectMessages(new Paging(1, 500, minid));
                }


                // Messages are added from the end of the list toward the start, the reverse of the
                // order the API returned them.
                for (int j = directMessage.size() - 1; j >= 0; j--) {
                    DirectMessageHandler.getHandler().addReceivedDm(directMessage.get(j), TwitterObjectFactory.getRawJSON(directMessage.get(j)), i);
                }

                SharedPreferences.Editor editor = getSharedPreferences(Preferences.DIRECT_MESSAGE, 0).edit();
                if (directMessage.size() > 0) {

                    // Element 0's id is saved as the sinceId for this account's next request. When
                    // no messages arrive, the old value stays.
                    editor.putLong(Preferences.DIRECT_MESSAGE_MIN_ID_received + i, directMessage.get(0).getId());

                }

                editor.commit();

                if (directMessage.size() > 0) {
                    // Message notifications use id i + 3490.
                    setNotification(directMessage.size() + " new message(s) for @" + TwitterHelper.getNewInstance().getTwitterAskUser(MyApp.getContext(), i).getScreenName(),
                            directMessage.get(0).getText(), "new Direct Message(s) for @" + TwitterHelper.getNewInstance().getTwitterAskUser(MyApp.getContext(), i).getScreenName(), i + 3490, never, i, 2);
                }
            } catch (TwitterException e) {
                e.printStackTrace();
                // Only a TwitterException sets the pending flag; other exceptions are just logged.
                // Data stored earlier in the same pass, such as mentions, stays in place.
                SharedPreferences.Editor editor = getSharedPreferences(Preferences.UPDATE_PENDING, 0).edit();
                editor.putBoolean(Preferences.UPDATE_PENDING_KEY, true);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // cleanUp sits outside the fetch try block, so it runs for each account even when that
            // account's fetch failed.
            try {
                TwitterDatabaseHandler.getHandler().cleanUp(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



}
