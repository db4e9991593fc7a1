/*
 * Runs Twitter account actions (follow, block, mute, retweet settings, list membership, profile
 * edits) for one of the app's signed-in accounts off the UI thread. Callers use the static start
 * helpers, which pack an action string, an account number and the action's arguments into an
 * explicit Intent and start the service. onHandleIntent runs on IntentService's worker thread,
 * matches the action, unpacks the extras and hands them to one private handler. Each handler gets
 * the account's Twitter client from GetTwitter and makes blocking API calls. It reports the
 * outcome through some mix of AskBus events, the local list and mute stores, and Crouton or
 * Snackbar messages posted to the main looper. Failures are caught inside each handler; nothing is
 * returned to the caller.
 */
package dev.abhishek.blazeapp.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nispok.snackbar.Snackbar;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.MyApp;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import dev.abhishek.blazeapp.database.TwitterListHandler;
import dev.abhishek.blazeapp.database.TwitterMuteHandler;
import dev.abhishek.blazeapp.database.UserMute;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.ottoEvents.FollowEvent;
import dev.abhishek.blazeapp.ottoEvents.MuteEvent;
import dev.abhishek.blazeapp.ottoEvents.NewRelationship;
import dev.abhishek.blazeapp.ottoEvents.UpdatedUserEvent;
import dev.abhishek.blazeapp.ottoEvents.UserListUpdated;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import twitter4j.Relationship;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.UserList;

/**
 * An {@link IntentService} that performs Twitter user actions (follow, block, mute,
 * list membership, profile updates) on a background thread.
 */
public class TwitterUserService extends IntentService {
    /**
     * Action strings choose the handler in onHandleIntent by exact equals, so each must stay
     * distinct from every other. They only need to agree between the start helpers and the
     * dispatcher, because every intent here names this class explicitly.
     */
    private static final String ACTION_FOLLOW = "com.example.wtf.services.action.FOLLOW";
    private static final String ACTION_UN_FOLLOW = "com.example.wtf.services.action.UNFOLLOW";
    private static final String ACTION_ADD_TO_LIST = "com.example.services.action.ADD.TO.LIST";
    private static final String ACTION_REPORT_SPAM = "com.example.services.action.REPORT.SPAM";
    private static final String ACTION_BLOCK = "com.example.services.action.BLOCK";
    private static final String ACTION_UNBLOCK = "com.example.services.action.UN.BLOCK";
    private static final String ACTION_TURN_ON_RETWEETS = "com.example.wtf.services.action.TURN.ON.RETWEETS";
    private static final String ACTION_TURN_OFF_RETWEETS = "com.example.wtf.services.action.TURN.OFF.RETWEETS";
    private static final String ACTION_MUTE = "com.example.services.MUTE";
    private static final String ACTION_UNMUTE = "com.example.services.UNMUTE";
    private static final String ACTION_UPDATE_PROFILE = "com.example.action.UPDATE.PROFILE";
    private static final String ACTION_UPDATE_IMAGES = "com.example.action.UPDATE.IMAGES";
    private static final String ACTION_ADD_TO_LIST_MULTIPLE  = "com.example.services.action.ADD.TO.LIST.MULTIPLE";
    private static final String ACTION_DELETE_FROM_LIST = "com.example.services.action.DELETE.FROM.LIST";

    /**
     * Extra keys shared by the start helpers and onHandleIntent. Some keys serve several actions:
     * PARAM_USER_ID carries the target for block, unblock, mute, unmute and both retweet toggles,
     * and every helper sets PARAM_ACCOUNT_NO.
     */
    private static final String PARAM_FOLLOW_ID = "com.example.wtf.services.extra.FOLLOW.ID";
    private static final String PARAM_USER_ID = "com.example.wtf.services.extra.USER.ID";
    private static final String PARAM_SCREEN_NAMES = "com.example.wtf.services.extra.SCREEN.NAMES";
    private static final String PARAM_NAME = "com.example.services.extra.NAME";
    private static final String PARAM_LIST_ID = "com.example.services.extra.LIST.ID";
    private static final String PARAM_IMAGE_URI = "com.example.services.extra.IMAGE.URI";
    private static final String PARAM_ACCOUNT_NO = "com.example.wtf.services.extra.ACCOUNT_NO";
    private static final String PARAM_UN_FOLLOW_ID = "com.example.wtf.services.extra.UN.FOLLOW.ID";
    private static final String PARAM_DESC = "com.example.services.extra.DESC";
    private static final String PARAM_LINK = "com.example.services.extra.LINK";
    private static final String PARAM_LOCATION = "com.example.services.extra.LOCATION";
    private static final String PARAM_IS_PROFILE = "com.example.services.extra.IS.PROFILE";
    private static final String PARAM_IDS = "com.example.services.extra.IDS";

    /**
     * The name given to IntentService labels its worker thread. Intents are queued and handled one
     * at a time on it, so two actions started back to back run in the order they were sent.
     */
    public TwitterUserService() {
        super("TwitterUserService");
    }

    /**
     * Each start helper builds the intent and returns at once. The work happens later on the
     * worker thread, and the caller learns the outcome only through bus events or on-screen
     * messages. ACCOUNT_NO picks which account's client GetTwitter hands back.
     */
    public static void startActionFollow(Context context, int ACCOUNT_NO,long follow_id) {
        Intent intent = new Intent(context, TwitterUserService.class);
        intent.setAction(ACTION_FOLLOW);
        intent.putExtra(PARAM_ACCOUNT_NO,ACCOUNT_NO);
        intent.putExtra(PARAM_FOLLOW_ID, follow_id);
        context.startService(intent);
    }

    /**
     * The id travels under its own key, PARAM_UN_FOLLOW_ID, not PARAM_FOLLOW_ID, and the unfollow
     * branch reads it back under that same key.
     */
    public static void startActionUnFollow(Context context,int ACCOUNT_NO, long un_follow_id) {
        Intent intent = new Intent(context, TwitterUserService.class);
        intent.setAction(ACTION_UN_FOLLOW);
        intent.putExtra(PARAM_UN_FOLLOW_ID, un_follow_id);
        intent.putExtra(PARAM_ACCOUNT_NO,ACCOUNT_NO);
        context.startService(intent);
    }

    /**
     * Block and unblock share PARAM_USER_ID; their handlers take the account number first, the
     * reverse of the follow and unfollow handlers.
     */
    public static void startActionBlock(Context context,int ACCOUNT_NO,long id) {
        Intent intent = new Intent(context, TwitterUserService.class);
        intent.setAction(ACTION_BLOCK);
        intent.putExtra(PARAM_ACCOUNT_NO,ACCOUNT_NO);
        intent.putExtra(PARAM_USER_ID,id);
        context.startService(intent);
    }

    public static void startActionUnBlock(Context context,int ACCOUNT_NO,long id) {
        Intent intent = new Intent(context, TwitterUserService.class);
        intent.setAction(ACTION_UNBLOCK);
        intent.putExtra(PARAM_ACCOUNT_NO,ACCOUNT_NO);
        intent.putExtra(PARAM_USER_ID,id);
        context.startService(intent);
    }

    public static void startActionTurnOffRetweet(Context context,int ACCOUNT_NO,long id) {
        Intent intent = new Intent(context, TwitterUserService.class);
        intent.setAction(ACTION_TURN_OFF_RETWEETS);
        intent.putExtra(PARAM_ACCOUNT_NO,ACCOUNT_NO);
        intent.putExtra(PARAM_USER_ID,id);
        context.startService(intent);
    }

    public static void startActionTurnOnRetweet(Context context, int ACCOUNT_NO, long id) {
        Intent intent = new Intent(context, TwitterUserService.class);
        intent.setAction(ACTION_TURN_ON_RETWEETS);
        intent.putExtra(PARAM_ACCOUNT_NO,ACCOUNT_NO);
        intent.putExtra(PARAM_USER_ID,id);
        context.startService(intent);
    }

    /**
     * Mute and unmute use the same two extras as block, so only the action string tells these
     * intents apart.
     */
    public static void startActionMute(Context context, int ACCOUNT_NO, long id) {
        Intent intent = new Intent(context, TwitterUserService.class);
        intent.setAction(ACTION_MUTE);
        intent.putExtra(PARAM_ACCOUNT_NO,ACCOUNT_NO);
        intent.putExtra(PARAM_USER_ID,id);
        context.startService(intent);
    }

    public static void startActionUnMute(Context context, int ACCOUNT_NO,long id) {
        Intent intent = new Intent(context, TwitterUserService.class);
        intent.setAction(ACTION_UNMUTE);
        intent.putExtra(PARAM_ACCOUNT_NO,ACCOUNT_NO);
        intent.putExtra(PARAM_USER_ID,id);
        context.startService(intent);
    }

    /**
     * Adds members by screen name; the array goes in as a String[] extra and comes back through
     * getStringArrayExtra.
     */
    public static void startActionAddUserToList(Context context,int ACCOUNT_NO,String[] screenNames,long list_id) {
        Intent intent = new Intent(context, TwitterUserService.class);
        intent.setAction(ACTION_ADD_TO_LIST);
        intent.putExtra(PARAM_ACCOUNT_NO,ACCOUNT_NO);
        intent.putExtra(PARAM_SCREEN_NAMES,screenNames);
        intent.putExtra(PARAM_LIST_ID,list_id);
        context.startService(intent);
    }

    /**
     * Intent extras accept a primitive long[] but not a List<Long>, so the ids are unboxed into an
     * array first: a list [5, 9] becomes {5, 9}. A null element in uids would throw
     * NullPointerException while unboxing, and an empty list still sends a zero-length array.
     */
    public static void startActionAddUsersToList(Context context,int ACCOUNT_NO,List<Long> uids,long list_id) {
        Intent intent = new Intent(context, TwitterUserService.class);
        intent.setAction(ACTION_ADD_TO_LIST_MULTIPLE);
        intent.putExtra(PARAM_ACCOUNT_NO,ACCOUNT_NO);
        long[] ids = new long[uids.size()];
        for(int i = 0 ; i < uids.size() ; i++)
            ids[i] = uids.get(i);
        intent.putExtra(PARAM_IDS,ids);
        intent.putExtra(PARAM_LIST_ID,list_id);
        context.startService(intent);
    }

    /**
     * Packs the ids exactly as startActionAddUsersToList does; only the action differs, so the
     * delete branch reads the same PARAM_IDS and PARAM_LIST_ID extras.
     */
    public static void startActionDeleteUsersFromList(Context context,int ACCOUNT_NO,List<Long> uids,long list_id) {
        Intent intent = new Intent(context, TwitterUserService.class);
        intent.setAction(ACTION_DELETE_FROM_LIST);
        intent.putExtra(PARAM_ACCOUNT_NO,ACCOUNT_NO);
        long[] ids = new long[uids.size()];
        for(int i = 0 ; i < uids.size() ; i++)
            ids[i] = uids.get(i);
        intent.putExtra(PARAM_IDS,ids);
        intent.putExtra(PARAM_LIST_ID,list_id);
        context.startService(intent);
    }

    /**
     * The four strings are stored as given, nulls included, and reach updateProfile unchanged
     * through the handler.
     */
    public static void startActionUpdateProfile(Context context, int ACCOUNT_NO, String name, String desc, String link, String location) {
        Intent intent = new Intent(context, TwitterUserService.class);
        intent.setAction(ACTION_UPDATE_PROFILE);
        intent.putExtra(PARAM_ACCOUNT_NO,ACCOUNT_NO);
        intent.putExtra(PARAM_NAME,name);
        intent.putExtra(PARAM_DESC, desc);
        intent.putExtra(PARAM_LINK,link);
        intent.putExtra(PARAM_LOCATION,location);
        context.startService(intent);
    }

    /**
     * Uri is Parcelable and is read back with getParcelableExtra; profile true targets the profile
     * picture, false the banner.
     */
    public static void startActionUpdateImage(Context context, int ACCOUNT_NO, Uri url, boolean profile) {
        Intent intent = new Intent(context, TwitterUserService.class);
        intent.setAction(ACTION_UPDATE_IMAGES);
        intent.putExtra(PARAM_ACCOUNT_NO,ACCOUNT_NO);
        intent.putExtra(PARAM_IMAGE_URI,url);
        intent.putExtra(PARAM_IS_PROFILE,profile);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can hand over a null intent, which is skipped here, as is any action that
        // matches none of the branches below.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_FOLLOW.equals(action)) {
                // Missing extras fall back to defaults, so an intent without them acts on account
                // 0 with target id 0.
                final int ACCOUNT_NO = intent.getIntExtra(PARAM_ACCOUNT_NO,0);
                final long FOLLOW_ID = intent.getLongExtra(PARAM_FOLLOW_ID, 0);
                handleActionFollow(FOLLOW_ID, ACCOUNT_NO);
            } else if (ACTION_UN_FOLLOW.equals(action)) {
                final int ACCOUNT_NO = intent.getIntExtra(PARAM_ACCOUNT_NO,0);
                final long UN_FOLLOW_ID = intent.getLongExtra(PARAM_UN_FOLLOW_ID, 0);
                handleActionUnFollow(UN_FOLLOW_ID, ACCOUNT_NO);
            } else if (ACTION_ADD_TO_LIST.equals(action)) {
                final int ACCOUNT_NO = intent.getIntExtra(PARAM_ACCOUNT_NO,0);
                final String[] screenNames = intent.getStringArrayExtra(PARAM_SCREEN_NAMES);
                final long list_id = intent.getLongExtra(PARAM_LIST_ID, 0);
                handleActionAddToList(ACCOUNT_NO, list_id, screenNames);
            } else if (ACTION_BLOCK.equals(action)) {
                final int ACCOUNT_NO = intent.getIntExtra(PARAM_ACCOUNT_NO,0);
                final long id = intent.getLongExtra(PARAM_USER_ID, 0);
                handleActionBlock(ACCOUNT_NO, id);
            } else if (ACTION_UNBLOCK.equals(action)) {
                final int ACCOUNT_NO = intent.getIntExtra(PARAM_ACCOUNT_NO,0);
                final long id = intent.getLongExtra(PARAM_USER_ID, 0);
                handleActionUnBlock(ACCOUNT_NO, id);
            } else if (ACTION_MUTE.equals(action)) {
                final int ACCOUNT_NO = intent.getIntExtra(PARAM_ACCOUNT_NO,0);
                final long id = intent.getLongExtra(PARAM_USER_ID, 0);
                handleActionMute(ACCOUNT_NO, id);
            } else if (ACTION_UNMUTE.equals(action)) {
                final int ACCOUNT_NO = intent.getIntExtra(PARAM_ACCOUNT_NO,0);
                final long id = intent.getLongExtra(PARAM_USER_ID, 0);
                handleActionUnMute(ACCOUNT_NO, id);
            } else if (ACTION_TURN_ON_RETWEETS.equals(action)) {
                final int ACCOUNT_NO = intent.getIntExtra(PARAM_ACCOUNT_NO,0);
                final long id = intent.getLongExtra(PARAM_USER_ID, 0);
                handleActionTurnOnRetweets(ACCOUNT_NO, id);
            } else if (ACTION_TURN_OFF_RETWEETS.equals(action)) {
                final int ACCOUNT_NO = intent.getIntExtra(PARAM_ACCOUNT_NO,0);
                final long id = intent.getLongExtra(PARAM_USER_ID, 0);
                handleActionTurnOffRetweets(ACCOUNT_NO, id);
            } else if (ACTION_UPDATE_PROFILE.equals(action)) {
                final int ACCOUNT_NO = intent.getIntExtra(PARAM_ACCOUNT_NO,0);
                final String name = intent.getStringExtra(PARAM_NAME);
                final String desc = intent.getStringExtra(PARAM_DESC);
                final String link = intent.getStringExtra(PARAM_LINK);
                final String location = intent.getStringExtra(PARAM_LOCATION);
                handleActionUpdateProfile(ACCOUNT_NO, name, desc, link, location);
            } else if (ACTION_UPDATE_IMAGES.equals(action)) {
                final int ACCOUNT_NO = intent.getIntExtra(PARAM_ACCOUNT_NO,0);
                final Uri url = intent.getParcelableExtra(PARAM_IMAGE_URI);
                // When the flag is absent the default true makes the upload replace the profile
                // picture rather than the banner.
                final boolean profile = intent.getBooleanExtra(PARAM_IS_PROFILE,true);
                handleActionUpdateProfileImage(ACCOUNT_NO, url, profile);
            } else if (ACTION_ADD_TO_LIST_MULTIPLE.equals(action)) {
                final int ACCOUNT_NO = intent.getIntExtra(PARAM_ACCOUNT_NO,0);
                final long list_id = intent.getLongExtra(PARAM_LIST_ID, 0);
                final long[] uids = intent.getLongArrayExtra(PARAM_IDS);
                handleActionAddtoListMultiple(ACCOUNT_NO, list_id, uids);
            } else if (ACTION_DELETE_FROM_LIST.equals(action)) {
                final int ACCOUNT_NO = intent.getIntExtra(PARAM_ACCOUNT_NO,0);
                final long list_id = intent.getLongExtra(PARAM_LIST_ID, 0);
                final long[] uids = intent.getLongArrayExtra(PARAM_IDS);
                handleActionDeleteFromList(ACCOUNT_NO, list_id, uids);
            }
        }
    }

    /**
     * Adds all ids in one API call. The UserList it returns is stored through adduserList and
     * announced with UserListUpdated. On TwitterException nothing is stored or posted, so only the
     * log shows the failure.
     */
    private void handleActionAddtoListMultiple(int ACCOUNT_NO, long list_id,long[] ids) {
        Log.i("userList","adding to list");
        // createUserListMembers is a blocking network call, which is workable here because
        // onHandleIntent never runs on the main thread.
        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
        try {
            UserList userList = twitter.createUserListMembers(list_id, ids);
            TwitterListHandler.getHandler().adduserList(userList,ACCOUNT_NO);
            AskBus.getInstance().post(new UserListUpdated((userList), true, ACCOUNT_NO));
            Log.i("userList","adding to list done without errors");
        } catch (TwitterException e) {
            e.printStackTrace();
            Log.i("userList","adding to list done with errors");

        }
    }

    /**
     * Mirrors the multiple add: destroyUserListMembers returns the list, which is saved with the
     * same adduserList call and announced with UserListUpdated built from the same arguments as
     * after an add.
     */
    private void handleActionDeleteFromList(int ACCOUNT_NO, long list_id, long[] ids) {
        Log.i("userList","adding to list");
        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
        try {
            UserList userList = twitter.destroyUserListMembers(list_id, ids);
            TwitterListHandler.getHandler().adduserList(userList,ACCOUNT_NO);
            AskBus.getInstance().post(new UserListUpdated((userList), true, ACCOUNT_NO));
            Log.i("userList","deleting from list done without errors");
        } catch (TwitterException e) {
            e.printStackTrace();
            Log.i("userList","deleting from list done with errors");
        }

    }

    /**
     * Sends the new profile fields, then fetches the account's own user again so UpdatedUserEvent
     * carries the server's copy rather than the submitted strings.
     */
    private void handleActionUpdateProfile(int ACCOUNT_NO, String name, String desc, String link, String location) {
        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
        try {
            // Argument order follows twitter4j's updateProfile(name, url, location, description),
            // which is why link and desc trade places relative to this method's parameters.
            twitter.updateProfile(name,link,location,desc);
            // getId gives the authenticated account's id; showUser then loads that account's full
            // user record.
            User user1 = twitter.showUser(twitter.getId());
            AskBus.getInstance().post(new UpdatedUserEvent(user1,ACCOUNT_NO));
        } catch (TwitterException e) {
            e.printStackTrace();
            // The activity is checked here on the worker thread; the runnable reads it again from
            // MyApp when it later runs on the main thread, where Snackbar has to be shown.
            if(MyApp.getInstance().getActivity() != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Snackbar.with(MyApp.getInstance().getActivity())
                                .text("Failed to Update Profile.")
                                .show(MyApp.getInstance().getActivity());
                    }
                });
            }
        }
    }

    /**
     * Opens the picked image through the ContentResolver and streams it to the picture or banner
     * upload. try-with-resources closes the stream whether the upload succeeds or throws.
     */
    private void handleActionUpdateProfileImage(int ACCOUNT_NO, Uri uri, boolean profile) {
        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
        try (InputStream image = getContentResolver().openInputStream(uri)) {
            if(profile)
                twitter.updateProfileImage(image);
            else
                twitter.updateProfileBanner(image);
            // The user is fetched again after the upload so UpdatedUserEvent carries the record as
            // it stands once the image is in place.
            User user = twitter.showUser(twitter.getId());
            AskBus.getInstance().post(new UpdatedUserEvent(user,ACCOUNT_NO));
        } catch (TwitterException e) {
            // A Twitter failure here shows the same text as a failed profile-field update.
            e.printStackTrace();
            if(MyApp.getInstance().getActivity() != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Snackbar.with(MyApp.getInstance().getActivity())
                                .text("Failed to Update Profile.")
                                .show(MyApp.getInstance().getActivity());
                    }
                });

            }
        } catch (IOException e) {
            // An IOException from opening or reading the Uri is only printed: no message appears
            // and no event is posted.
            e.printStackTrace();
        }
    }

    /**
     * Blocks the user on the server, then on the main thread shows a message, records the block in
     * TwitterMuteHandler and posts MuteEvent, in that order. The store write and the event run
     * even when no activity is current, since only the message sits behind the null check.
     */
    private void handleActionBlock(int ACCOUNT_NO,long id) {
        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
        try {
            // The returned User is final so the anonymous Runnable can capture it.
            final User user = twitter.createBlock(id);
            // Crouton must run on the UI thread, so this is posted to the main looper; the worker
            // thread does not wait for it and moves on to the next queued intent.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(MyApp.getInstance().getActivity()!=null)
                        Crouton.makeText(MyApp.getInstance().getActivity(), user.getName()+" blocked", Style.INFO).show();
                    TwitterMuteHandler.getHandler().addBlock(user,ACCOUNT_NO);
                    AskBus.getInstance().post(new MuteEvent(ACCOUNT_NO,false));
                }
            });
        } catch (final TwitterException e) {
            // e is declared final so the failure runnable can read its error message after this
            // method has returned.
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(MyApp.getInstance().getActivity()!=null)
                        Crouton.makeText(MyApp.getInstance().getActivity(), "failed to block \n"+e.getErrorMessage(), Style.ALERT).show();
                }
            });
        }
    }

    /**
     * The local block record is removed by screen name rather than id, so it matches only if the
     * store holds the same screen name the server returns here.
     */
    private void handleActionUnBlock(int ACCOUNT_NO,long id) {
        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
        try {
            final User user = twitter.destroyBlock(id);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(MyApp.getInstance().getActivity()!=null)
                        Crouton.makeText(MyApp.getInstance().getActivity(), user.getName()+" Unblocked", Style.INFO).show();
                    TwitterMuteHandler.getHandler().removeBlock(user.getScreenName(),ACCOUNT_NO);
                    AskBus.getInstance().post(new MuteEvent(ACCOUNT_NO,false));
                }
            });
        } catch (final TwitterException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(MyApp.getInstance().getActivity()!=null)
                        Crouton.makeText(MyApp.getInstance().getActivity(), "failed to Unblock \n"+e.getErrorMessage(), Style.ALERT).show();
                }
            });
        }
    }

    /**
     * Unlike block, mute writes the local mute record before the message and posts no MuteEvent.
     */
    private void handleActionMute(int ACCOUNT_NO,long id) {
        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
        try {
            final User user = twitter.createMute(id);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    TwitterMuteHandler.getHandler().addUserMute(user,ACCOUNT_NO);
                    if(MyApp.getInstance().getActivity()!=null)
                        Crouton.makeText(MyApp.getInstance().getActivity(), user.getName()+" Muted", Style.INFO).show();
                }
            });
        } catch (final TwitterException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(MyApp.getInstance().getActivity()!=null)
                        Crouton.makeText(MyApp.getInstance().getActivity(), "failed to Mute \n"+e.getErrorMessage(), Style.ALERT).show();
                }
            });
        }
    }

    /**
     * The local removal builds a UserMute from the returned user's screen name, name and id with
     * the flag false. Any exception from that removal is caught and printed, so the UnMuted
     * message still appears.
     */
    private void handleActionUnMute(int ACCOUNT_NO,long id) {
        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
        try {
            final User user = twitter.destroyMute(id);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        TwitterMuteHandler.getHandler().removeUserMute(new UserMute(user.getScreenName(),user.getName(),user.getId(),false),ACCOUNT_NO);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(MyApp.getInstance().getActivity()!=null)
                        Crouton.makeText(MyApp.getInstance().getActivity(), user.getName()+" UnMuted", Style.INFO).show();
                }
            });
        } catch (final TwitterException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(MyApp.getInstance().getActivity()!=null)
                        Crouton.makeText(MyApp.getInstance().getActivity(), "failed to UnMute \n"+e.getErrorMessage(), Style.ALERT).show();
                }
            });
        }
    }

    /**
     * twitter4j's updateFriendship takes the device-notification flag, then the retweet flag. Both
     * false here turn retweets off and also set notifications off. No bus event is posted on this
     * path.
     */
    private void handleActionTurnOffRetweets(int ACCOUNT_NO,long id) {
        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
        try {
            final Relationship relationship = (twitter.updateFriendship(id, false, false));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(MyApp.getInstance().getActivity()!=null)
                        Crouton.makeText(MyApp.getInstance().getActivity(), "Turned off retweets for "+ relationship.getTargetUserScreenName(), Style.INFO).show();
                }
            });
        } catch (final TwitterException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(MyApp.getInstance().getActivity()!=null)
                        Crouton.makeText(MyApp.getInstance().getActivity(), "failed to Turn off Retweets \n"+e.getErrorMessage(), Style.ALERT).show();
                }
            });
        }
    }

    /**
     * Same call with the retweet flag true and notifications still false. The returned
     * Relationship is posted as NewRelationship from the worker thread before the message is
     * queued for the main thread.
     */
    private void handleActionTurnOnRetweets(int ACCOUNT_NO,long id) {
        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
        try {
            final Relationship relationship = (twitter.updateFriendship(id, false, true));
            AskBus.getInstance().post(new NewRelationship(relationship));

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(MyApp.getInstance().getActivity()!=null)
                        Crouton.makeText(MyApp.getInstance().getActivity(), "Turned on retweets for "+ relationship.getTargetUserScreenName(), Style.INFO).show();
                }
            });
        } catch (final TwitterException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(MyApp.getInstance().getActivity()!=null)
                        Crouton.makeText(MyApp.getInstance().getActivity(), "failed to Turn on Retweets \n"+e.getErrorMessage(), Style.ALERT).show();
                }
            });
        }
    }

    /**
     * Screen-name form of the list add: same store write, event and log lines as
     * handleActionAddtoListMultiple; only the member argument type differs.
     */
    private void handleActionAddToList(int ACCOUNT_NO,long list_id,String[] screenNames) {
        Log.i("userList","adding to list");
        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
        try {
            UserList userList = twitter.createUserListMembers(list_id, screenNames);
            TwitterListHandler.getHandler().adduserList(userList,ACCOUNT_NO);
            AskBus.getInstance().post(new UserListUpdated((userList), true, ACCOUNT_NO));
            Log.i("userList","adding to list done without errors");
        } catch (TwitterException e) {
            e.printStackTrace();
            Log.i("userList","adding to list done with errors");
        }
    }

    /**
     * Takes the id first and the account second; onHandleIntent passes them in that order.
     * FollowEvent is posted from the worker thread, true on success and false on TwitterException,
     * before the message is queued.
     */
    private void handleActionFollow(long FOLLOW_ID,int ACCOUNT_NO) {
        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
        try {
            final User user = twitter.createFriendship(FOLLOW_ID);
            AskBus.getInstance().post(new FollowEvent(FollowEvent.TYPE.FOLLOW,true));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(MyApp.getInstance().getActivity()!=null)
                        Crouton.makeText(MyApp.getInstance().getActivity(), "You are now following "+user.getName(), Style.INFO).show();
                }
            });
        } catch (final TwitterException e) {
            e.printStackTrace();
            AskBus.getInstance().post(new FollowEvent(FollowEvent.TYPE.FOLLOW,false));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The empty-string prefix turns a null getMessage into the text "null", so
                    // makeText always gets a non-null string.
                    if(MyApp.getInstance().getActivity()!=null)
                        Crouton.makeText(MyApp.getInstance().getActivity(), ""+e.getMessage(), Style.INFO).show();
                }
            });
        }
    }

    /**
     * Mirrors the follow path: an UNFOLLOW FollowEvent with the success flag first, then the
     * message on the main thread, shown only while an activity is current.
     */
    private void handleActionUnFollow(long FOLLOW_ID,int ACCOUNT_NO) {
        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
        try {
            final User user = twitter.destroyFriendship(FOLLOW_ID);
            AskBus.getInstance().post(new FollowEvent(FollowEvent.TYPE.UNFOLLOW,true));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // This text names the user by screen name, whereas the follow message uses the
                    // display name.
                    if(MyApp.getInstance().getActivity()!=null)
                        Crouton.makeText(MyApp.getInstance().getActivity(), "You are not following "+user.getScreenName()+" anymore", Style.INFO).show();
                }
            });
        } catch (final TwitterException e) {
            e.printStackTrace();
            AskBus.getInstance().post(new FollowEvent(FollowEvent.TYPE.UNFOLLOW,false));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The leading space does what the empty prefix does on the follow path: a null
                    // message still prints as "null".
                    if(MyApp.getInstance().getActivity()!=null)
                        Crouton.makeText(MyApp.getInstance().getActivity(), " "+e.getMessage(), Style.INFO).show();
                }
            });
        }
    }
}
