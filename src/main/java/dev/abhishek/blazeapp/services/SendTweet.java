/*
 * Posts tweets, saves drafts and fetches the full text behind twitlonger or twishort links, all on
 * the IntentService worker thread. Each static starter packs its arguments into intent extras, and
 * onHandleIntent picks a handler by the intent's action and unpacks them. Over-long tweets go to
 * twitlonger or twishort, as the user's preference chooses, and are replaced by a short text
 * carrying a link. A send that fails with a Twitter, I/O or JSON error is saved as a draft
 * instead. Results reach the rest of the app as AskBus events and notifications.
 */
package dev.abhishek.blazeapp.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.Constants;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.activities.DraftsActivity;
import dev.abhishek.blazeapp.database.AskTweetDraft;
import dev.abhishek.blazeapp.database.DraftsTweetsHandler;
import dev.abhishek.blazeapp.helpers.AskTwitlongerHelper;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.helpers.TwitterHelper;
import dev.abhishek.blazeapp.ottoEvents.DraftSavedEvent;
import dev.abhishek.blazeapp.ottoEvents.GotFullTweet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.URLEntity;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class SendTweet extends IntentService {
    private static final String ACTION_TWEET = "com.abhishek.wtf.services.action.TWEET";
    private static final String ACTION_TWEET_O = "com.abhishek.wtf.services.action.TWEET_O";
    private static final String ACTION_SAVE_DRAFT = "com.abhishek.wtf.services.action.BAZ";
    private static final String ACTION_TWISHORT = "com.abhishek.wtf.services.action.twishort";
    private static final String ACTION_TWILONGER= "com.abhishek.wtf.services.action.twitlonger";
    /**
     * The extra keys are shared by several actions with different value types: EXTRA_PARAM2 holds
     * an int array for tweeting, a URI for saving a draft and a single int for the two link
     * lookups. Sender and reader must agree per action.
     */
    private static final String PARAM_STATUS = "com.abhishek.wtf.services.extra.status";
    private static final String EXTRA_PARAM1 = "com.abhishek.wtf.services.extra.STATUS_UPDATE";
    private static final String EXTRA_PARAM2 = "com.abhishek.wtf.services.extra.ACCOUNT_NOS";
    private static final String EXTRA_PARAM3 = "com.abhishek.wtf.services.extra.param3";

    /**
     * The string names the worker thread that runs onHandleIntent; the intents it receives are
     * handled there one at a time.
     */
    public SendTweet() {
        super("SendTweet");
    }

    /**
     * Starts the service through the application context instead of the given one. The URI travels
     * as a Serializable extra.
     */
    public static void startActionTweet(Context context, StatusUpdate statusUpdate,int ACCOUNT_NOS[],URI mediaFile) {
        Intent intent = new Intent(context, SendTweet.class);
        intent.setAction(ACTION_TWEET);
        intent.putExtra(EXTRA_PARAM1, statusUpdate);
        intent.putExtra(EXTRA_PARAM2, ACCOUNT_NOS);
        intent.putExtra(EXTRA_PARAM3, mediaFile);
        MyApp.getContext().startService(intent);

    }

    /**
     * Asks for the twishort text behind a link in the given status, using the given account; the
     * result is posted later as a GotFullTweet event.
     */
    public static void startActionTwiShortGet( Context context,Status status, int ACCOUNT_NO) {
        Intent intent = new Intent(context, SendTweet.class);
        intent.setAction(ACTION_TWISHORT);

        intent.putExtra(PARAM_STATUS, status);
        intent.putExtra(EXTRA_PARAM2, ACCOUNT_NO);
        MyApp.getContext().startService(intent);

    }

    public static void startActionTwitlongerGet( Context context,Status status, int ACCOUNT_NO) {
        Intent intent = new Intent(context, SendTweet.class);
        intent.setAction(ACTION_TWILONGER);

        intent.putExtra(PARAM_STATUS, status);
        intent.putExtra(EXTRA_PARAM2, ACCOUNT_NO);
        MyApp.getContext().startService(intent);

    }

    /**
     * Unlike the other starters, this one starts the service through the caller's context.
     * sendTime is the draft's schedule time.
     */
    public static void startActionSaveDraft( Context context, String status, URI mediaFile,long sendTime ) {
        Intent intent = new Intent(context, SendTweet.class);
        intent.setAction(ACTION_SAVE_DRAFT);
        intent.putExtra(EXTRA_PARAM1, status);
        intent.putExtra(EXTRA_PARAM2, mediaFile);
        intent.putExtra(EXTRA_PARAM3, sendTime);
        context.startService(intent);

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_TWEET.equals(action)) {
                final StatusUpdate statusUpdate = (StatusUpdate) intent.getSerializableExtra(EXTRA_PARAM1);
                final int ACCOUNT_NOS[] = intent.getIntArrayExtra(EXTRA_PARAM2);
                final URI uri =(URI) intent.getSerializableExtra(EXTRA_PARAM3);
                handleActionTweet(statusUpdate,ACCOUNT_NOS,uri);
            } else
            if (ACTION_SAVE_DRAFT.equals(action)) {

                final String statusUpdate = intent.getStringExtra(EXTRA_PARAM1);
                final URI mediaFile =(URI) intent.getSerializableExtra(EXTRA_PARAM2);
                // A missing schedule time falls back to the moment the intent is handled.
                final long sendTime=intent.getLongExtra(EXTRA_PARAM3,System.currentTimeMillis());
                //first show a notification that the draft is being saved

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                        .setContentTitle("Saving draft").setSmallIcon(R.drawable.ic_stat_send);

                Notification notification = mBuilder.build();

                // Ongoing and no-clear flags keep the user from swiping away the notification
                // while the draft is written.
                notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                mBuilder.setContentText(statusUpdate + "");
                Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stat_send);
                mBuilder.setLargeIcon(bt);
                // Id 16 differs from the sending notification's id 14, so saving a draft does not
                // replace a sending notice.
                startForeground(16,notification);





                handleActionSaveDraft(statusUpdate,mediaFile,sendTime);
            }
                else    if (ACTION_TWISHORT.equals(action)) {

                // Without the extra, account 0 is used.
                final int ACCOUNT_NO= intent.getIntExtra(EXTRA_PARAM2,0);
                final Status status =(Status) intent.getSerializableExtra(PARAM_STATUS);

                handleActionTwishort(ACCOUNT_NO,status);
            } else    if (ACTION_TWILONGER.equals(action)) {

                final int ACCOUNT_NO= intent.getIntExtra(EXTRA_PARAM2,0);
                final Status status =(Status) intent.getSerializableExtra(PARAM_STATUS);

                handleActionTwilonger(ACCOUNT_NO,status);
            }
        }
    }

    private void handleActionTwilonger(int ACCOUNT_NO,Status status) {

        URLEntity[] urls=status.getURLEntities();
        String shortCode="";
        for(URLEntity url:urls){
            if(url.getExpandedURL().startsWith("http://tl.gd")){
                String persURL=url.getExpandedURL();
                int slash=persURL.lastIndexOf("/");
                shortCode=persURL.substring(slash+1);
            }
        }
        if(shortCode.length()>0){
            //now expand it
            try {
                Log.e("twitlonger code",shortCode);
                HttpResponse httpResponse=new AskTwitlongerHelper(ACCOUNT_NO).getTwitLonger(shortCode);
                // The body is read as UTF-8 and parsed as JSON, whose "content" field holds the
                // full text.
                String responseAsString= EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
                Log.e("twishort response",responseAsString);

                JSONObject twiShortJSON=new JSONObject(responseAsString);

                final String  content=twiShortJSON.getString("content");
                AskBus.getInstance().post(new GotFullTweet(content,shortCode,status));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private void handleActionTwishort(int ACCOUNT_NO,Status status) {
        //find if the tweet contains a twishort link
        URLEntity[] urls=status.getURLEntities();
        String shortCode="";
        for(URLEntity url:urls){
            if(url.getExpandedURL().startsWith("http://twishort.com")){
                String persURL=url.getExpandedURL();
                int slash=persURL.lastIndexOf("/");
                shortCode=persURL.substring(slash+1);
            }
        }
        if(shortCode.length()>0){
            //now expand it
            try {
                Log.e("twitlonger code",shortCode);
                twitter4j.HttpResponse httpResponse=new AskTwitlongerHelper(ACCOUNT_NO).getTwishort(shortCode);
                Log.e("twishort response",httpResponse.asString()+"");

                twitter4j.JSONObject twiShortJSON=httpResponse.asJSONObject();

                String  content=twiShortJSON.getString("text");
                content+="\n- http://www.twishort.com";
                AskBus.getInstance().post(new GotFullTweet(content,shortCode,status));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (TwitterException e) {
                e.printStackTrace();
            } catch (twitter4j.JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stores a draft with a creation time of now and the given schedule time. The draft gets an
     * accounts array holding only 0. If an image is attached, it is decoded and re-encoded as a
     * JPEG at quality 100 under a random UUID name in the app's files directory, and the draft
     * keeps that copy's path. If reading or writing the image fails, the error is printed and
     * neither a draft nor an event is produced. Without media, the path is an empty string.
     */
    private void handleActionSaveDraft(String status,URI mediaFile,long scheduleTime) {

        int accounts[]={0};
        //now there are 2 cases one is with image and one without image
        //if an image is attached it is copied into the app's files directory

        if(mediaFile!=null){
            //file is stored someplace
            try {
                FileInputStream inputStream=new FileInputStream(new File(mediaFile));
                //first decode this file in a bitmap
                Bitmap bitmap= BitmapFactory.decodeStream(inputStream);

                //now create a compressed copy
                File cacheFile = new File(MyApp.getContext().getFilesDir(), UUID.randomUUID().toString() + ".jpg");

                FileOutputStream outputStream = new FileOutputStream(cacheFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.close();

                // The draft is added to the draft store before the event is posted, so listeners
                // see a draft that is already stored.
                AskTweetDraft draft=new AskTweetDraft(status,System.currentTimeMillis(),scheduleTime,cacheFile.getAbsolutePath(),accounts);
                DraftsTweetsHandler.getHandler().add(draft);
                AskBus.getInstance().post(new DraftSavedEvent(draft));

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
        else{
            //no media attached, only the text is stored
            AskTweetDraft draft=new AskTweetDraft(status,System.currentTimeMillis(),scheduleTime,"",accounts);
            DraftsTweetsHandler.getHandler().add(draft);
            AskBus.getInstance().post(new DraftSavedEvent(draft));

                }

           }

    /**
     * Shows a notification under mId; posting again with the same id replaces it. Tapping it opens
     * DraftsActivity. When savedDraft is true, the notification becomes ongoing and cannot be
     * cleared by the user.
     */
    public void setNotification(String title,String txt,int mId,boolean savedDraft)
    {//Create intent here
        Intent myIntent = new Intent(this, DraftsActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, myIntent, 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setContentIntent(pendingIntent).setContentTitle(title).setDefaults(Notification.DEFAULT_ALL)

                .setSmallIcon(R.drawable.ic_stat_send).setContentText(txt).setAutoCancel(true) // so that when the notification in the status bar is tapped, it goes away automatically.
                ;

        Notification notification=mBuilder.build();
        if(savedDraft){
            notification.flags|=Notification.FLAG_ONGOING_EVENT|Notification.FLAG_NO_CLEAR;

        }
        mBuilder.setContentText(txt);
        Bitmap bt= BitmapFactory.decodeResource(getResources(), R.drawable.ic_stat_send);
        mBuilder.setLargeIcon(bt);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(mId, notification);
    }




    /**
     * Sends the status from each of the given accounts, shortening it through
     * twitlonger or twishort when it is too long.
     */
    private void handleActionTweet(final StatusUpdate status, final int[] ACCOUNT_NOS, URI mediaFile) {


        // Each account in the array is handled in turn with its own Twitter instance. A failure on
        // one account is caught inside the loop, so the others are still tried.
        Log.i("send tweet", ACCOUNT_NOS.length + " length is this");
        for (int ACCOUNT_NO : ACCOUNT_NOS) {
            Twitter twitter = GetTwitter.get(ACCOUNT_NO);

            //first send a notification that i am sending the message

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                    .setContentTitle("Sending: " + TwitterHelper.getNewInstance().getTwitterAskUser(MyApp.getContext(), ACCOUNT_NO).getScreenName()).setSmallIcon(R.drawable.ic_stat_send);

            Notification notification = mBuilder.build();
            notification.tickerText = "sending from @" + TwitterHelper.getNewInstance().getTwitterAskUser(MyApp.getContext(), ACCOUNT_NO).getScreenName();
            notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            mBuilder.setContentText(status.getStatus() + "");
            Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stat_send);
            mBuilder.setLargeIcon(bt);
            // Each account reuses foreground id 14, so the notice is replaced by the next
            // account's notice rather than stacking.
            startForeground(14,notification);

            String tweetServiceShorten = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).getString(Constants.TWEET_SHORTENING_SERVICE,Constants.TWITLONGER);

            // Any preference value other than TWISHORT, including the default, selects twitlonger.
            boolean twitLonger = !(tweetServiceShorten.equals(Constants.TWISHORT));
            try {
                //attached media takes up room in the tweet
                int limit = 140;
                if (mediaFile != null) {
                    limit = 130;
                }
                Log.i("sending tweet from", twitter.getScreenName());
                if (status.getStatus().length() <= limit) {
                    twitter.updateStatus(status);
                } else {
                    String newStatus;
                    HttpResponse httpResponse;
                    if(twitLonger){
                        Log.e("sending"," via twitloger");
                        //using twitlonger to shorten the text
                        AskTwitlongerHelper twiShortHelper = new AskTwitlongerHelper(ACCOUNT_NO);
                        //split this string into max 140
                        //since we have to get the link into the url somehow;
                        httpResponse= twiShortHelper.postTwitlonger(status.getStatus());
                        String responseAsString= EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
                        Log.e("twishort response",responseAsString+"");

                        JSONObject twiShortJSON=new JSONObject(responseAsString);
                        String shortURL=twiShortJSON.getString("short_url");
                        if (mediaFile == null) {
                            // Cuts the text so that prefix, space and link total 139 characters.
                            // For example, with a 20-character short URL, 118 characters are kept,
                            // then a space and the URL. With media, the prefix is 117 minus the
                            // URL length, so a 20-character URL gives 118 characters in all.
                            newStatus = status.getStatus().substring(0, 138-shortURL.length())+" "+shortURL;
                        } else {
                            newStatus = status.getStatus().substring(0, 117-shortURL.length())+" "+shortURL;
                        }
                        Log.e("length of post",newStatus.length()+" is the length");

                    }
                    else{
                        Log.e("sending"," via twishort");
                        AskTwitlongerHelper twiShortHelper = new AskTwitlongerHelper(ACCOUNT_NO);

                        if (mediaFile == null) {
                           // The second argument is 0 without media and 1 with it. twishort
                           // returns the ready text to post in "text_to_tweet", which is used as
                           // is.
                           httpResponse= twiShortHelper.postTwishort(status.getStatus(),0);
                        } else {
                            httpResponse=twiShortHelper.postTwishort(status.getStatus(),1);
                        }

                        String responseAsString= EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
                        Log.e("twishort response",responseAsString+"");

                        JSONObject twiShortJSON=new JSONObject(responseAsString);
                        newStatus=twiShortJSON.getString("text_to_tweet");


                    }
                    //now that i have a new status i have to add a new urls the url
                    Log.e("twitlonger response",newStatus);
                    // The replacement update carries over only the reply target and the media file
                    // from the original StatusUpdate; any other settings of the original are not
                    // copied.
                    StatusUpdate s = new StatusUpdate(newStatus);
                    if (status.getInReplyToStatusId() > 0) {
                        //reply to one staus
                        s.setInReplyToStatusId(status.getInReplyToStatusId());
                    }
                    if (mediaFile != null) {
                        File decodeFile = new File(mediaFile);
                        s.setMedia(decodeFile);
                    }
                    //update status

                    twitter.updateStatus(s);
                }
                // Removes the sending notification once this account's update has gone through.
                stopForeground(true);

            } catch (TwitterException | IOException | JSONException e) {
                e.printStackTrace();
                stopForeground(true);
                // Shows a clearable failure notice under id 1227, then saves the original text and
                // media as a draft scheduled for now. The image is copied under a new name, so the
                // deletion after the loop does not touch the copy.
                setNotification("sending failed","saved as draft",1227,false);
                //save this into the draft
                handleActionSaveDraft(status.getStatus(),mediaFile,System.currentTimeMillis());

            } //TODO: handle when tweet cant be updated
            catch (Exception e) {
                // Any other exception is only logged; no draft is saved and no failure notice is
                // shown.
                e.printStackTrace();
                Log.e("twitlonger error", e.toString());
            }
        }
        // A draft's picture, kept in the app's files, is not needed once sent or saved anew as a draft.
        if (mediaFile != null && new File(mediaFile).getParentFile().equals(getFilesDir())) new File(mediaFile).delete();


    }

}
