/*
 * Runs Twitter account operations for the app on an IntentService worker thread. The static
 * startAction methods pack an action string, an account number and the call's arguments into an
 * Intent and call startService. onHandleIntent matches the action and unpacks the same extras into
 * a private handler. Each handler gets the account's Twitter client from GetTwitter, makes the API
 * call and stores results through the database handlers where needed. It then reports the outcome
 * by posting an event on AskBus or by showing a Snackbar or Crouton on MyApp's current activity.
 * IntentService queues intents, so requests run one after another on a single worker thread.
 */
package dev.abhishek.blazeapp.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nispok.snackbar.Snackbar;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.MyApp;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import dev.abhishek.blazeapp.database.AskSavedSearch;
import dev.abhishek.blazeapp.database.TwitterListHandler;
import dev.abhishek.blazeapp.database.TwitterMuteHandler;
import dev.abhishek.blazeapp.database.UsersHandler;
import dev.abhishek.blazeapp.helpers.AskTwitterUser;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.helpers.TwitterHelper;
import dev.abhishek.blazeapp.ottoEvents.GotBlocks;
import dev.abhishek.blazeapp.ottoEvents.GotFollowersEvent;
import dev.abhishek.blazeapp.ottoEvents.GotFollowingsEvent;
import dev.abhishek.blazeapp.ottoEvents.ListCreated;
import dev.abhishek.blazeapp.ottoEvents.TweetDeletedEvent;
import dev.abhishek.blazeapp.ottoEvents.TwitterOwnerEvent;
import dev.abhishek.blazeapp.ottoEvents.UserListDeleteEvent;
import dev.abhishek.blazeapp.ottoEvents.UserListUpdated;

import java.util.ArrayList;
import java.util.List;

import twitter4j.PagableResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.UserList;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class TwitterUtilityService extends IntentService {

    /**
     * Set only by startActionSubscribeUserList, startActionSaveSearch and startActionDeleteSearch,
     * which then start the service through it. The other starters use their own parameter and
     * leave this field untouched, and nothing else in the class reads it.
     */
    static Context context;


    /**
     * Action strings: each starter sets one, and onHandleIntent compares the incoming action
     * against the same constant with equals. A starter and its branch must share the constant, or
     * the intent matches no branch and is dropped.
     */
    private static final String ACTION_SAVE_SEARCH = "com.appmaker.wtf.services.action.SAVE.SEARCH";
    private static final String ACTION_GET_USER = "com.appmaker.wtf.services.action.GET.USER";
    private static final String ACTION_GET_FOLLOWINGS = "com.appmaker.wtf.services.action.GET.FOLLOWINGS";
    private static final String ACTION_GET_FOLLOWERS = "com.appmaker.wtf.services.action.GET.FOLLOWERS";
    private static final String ACTION_GET_BLOCK_LIST = "com.appmaker.wtf.getBlockList";
    private static final String ACTION_CREATE_LIST = "com.appmaker.wtf.services.action.CREATE.LIST";

    private static final String ACTION_DELETE_SEARCH = "com.appmaker.etf.services.action.DELETE.SEARCH";
    private static final String EXTRA_PARAM_SEARCH = "com.appmaker.wtf.services.extra.SEARCH";
    private static final String ACTION_EDIT_LIST = "com.appmaker.wtf.services.action.EDIT.LIST";
    /**
     * The account number travels under two extra keys. This one is written by the owner,
     * followings, followers, block-list and delete-user-list starters; EXTRA_PARAM2_ACCOUNT_NO is
     * written by the rest. Each branch in onHandleIntent must read the key its starter wrote,
     * because reading the other one gives the default 0 without any error.
     */
    private static final String PARAM_ACCOUNT_NO = "com.appmaker.twitter.account.no";
    private static final String EXTRA_PARAM_NAME = "com.appmaker.wtf.services.extra.NAME";
    private static final String EXTRA_PARAM_DESCRIPTION = "com.appmaker.wtf.services.extra.DESCRIPTION";
    private static final String EXTRA_PARAM_IS_PUBLIC = "com.appmaker.wtf.services.extra.IS.PUBLIC";
    private static final String EXTRA_PARAM_LIST_ID = "com.appmaker.wtf.services.extra.LIST.ID";
    private static final String EXTRA_PARAM2_ACCOUNT_NO = "com.appmaker.wtf.services.extra.ACCOUNT_NO";
    private static final String ACTION_DELETE_USER_LIST = "com.appmaker.wtf.services.action.DELETE.USER.LIST";
    private static final String EXTRA_PARAM_SEARCH_TERM = "com.appmaker.wtf.services.extra.SEARCH.TERM";
    private static final String ACTION_SUBSCRIBE_LIST = "com.appmaker.blaze.services.action.SUBSCRIBE.LIST";
    private static final String ACTION_DELETE_TWEET = "com.appmaker.blaze.services.action.DELETE.TWEET";
    private static final String EXTRA_PARAM_ID = "com.appmaker.blaze.services.extra.ID";
    /**
     * Assigned in onCreate and returned by getInstance, so it refers to the most recently created
     * service instance.
     */
    private static TwitterUtilityService singleton;

    /**
     * Queues deletion of tweet id for the account; the result comes back as a TweetDeletedEvent
     * carrying the same id.
     */
    public static void startActionDeleteTweet(Context context, int ACCOUNT_NO, long id) {
        Intent intent = new Intent(context, TwitterUtilityService.class);
        intent.setAction(ACTION_DELETE_TWEET);
        intent.putExtra(EXTRA_PARAM_ID, id);
        intent.putExtra(EXTRA_PARAM2_ACCOUNT_NO, ACCOUNT_NO);
        context.startService(intent);
    }

    /**
     * Also replaces the static context with ctx before building the intent, then starts the
     * service through that field.
     */
    public static void startActionSubscribeUserList(Context ctx, int ACCOUNT_NO, long list_id) {
        context = ctx;
        Intent intent = new Intent(context, TwitterUtilityService.class);
        intent.setAction(ACTION_SUBSCRIBE_LIST);

        intent.putExtra(EXTRA_PARAM_LIST_ID, list_id);
        intent.putExtra(EXTRA_PARAM2_ACCOUNT_NO, ACCOUNT_NO);
        context.startService(intent);
    }

    /**
     * Starts this service to save the given search term for the account. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionSaveSearch(Context ctx, String searchTerm, int ACCOUNT_NO) {
        context = ctx;
        Intent intent = new Intent(context, TwitterUtilityService.class);
        intent.setAction(ACTION_SAVE_SEARCH);
        // The term travels as a string extra, and onHandleIntent reads it back with getStringExtra
        // under the same key.
        intent.putExtra(EXTRA_PARAM_SEARCH_TERM, searchTerm);
        intent.putExtra(EXTRA_PARAM2_ACCOUNT_NO, ACCOUNT_NO);
        context.startService(intent);
    }

    public static void startActionDeleteSearch(Context ctx, AskSavedSearch savedSearch, int ACCOUNT_NO) {
        context = ctx;
        Intent intent = new Intent(context, TwitterUtilityService.class);
        intent.setAction(ACTION_DELETE_SEARCH);
        // The saved search is put as an extra object and read back in onHandleIntent with
        // getSerializableExtra and a cast to AskSavedSearch.
        intent.putExtra(EXTRA_PARAM_SEARCH, savedSearch);
        intent.putExtra(EXTRA_PARAM2_ACCOUNT_NO, ACCOUNT_NO);
        context.startService(intent);
    }

    /**
     * isPublic is always written here, so the true default in onHandleIntent only applies to an
     * intent that lacks the extra.
     */
    public static void startActionCreateList(Context context, String name, String description, boolean isPublic, int ACCOUNT_NO) {
        Intent intent = new Intent(context, TwitterUtilityService.class);
        intent.setAction(ACTION_CREATE_LIST);
        intent.putExtra(EXTRA_PARAM2_ACCOUNT_NO, ACCOUNT_NO);
        intent.putExtra(EXTRA_PARAM_NAME, name);
        intent.putExtra(EXTRA_PARAM_DESCRIPTION, description);
        intent.putExtra(EXTRA_PARAM_IS_PUBLIC, isPublic);
        context.startService(intent);
    }

    /**
     * Carries the same extras as startActionCreateList plus the list id; the handler passes all of
     * them to updateUserList.
     */
    public static void startActionEditList(Context context, String name, String description, boolean isPublic, int ACCOUNT_NO, long lst_id) {
        Intent intent = new Intent(context, TwitterUtilityService.class);
        intent.setAction(ACTION_EDIT_LIST);
        intent.putExtra(EXTRA_PARAM2_ACCOUNT_NO, ACCOUNT_NO);
        intent.putExtra(EXTRA_PARAM_NAME, name);
        intent.putExtra(EXTRA_PARAM_DESCRIPTION, description);
        intent.putExtra(EXTRA_PARAM_IS_PUBLIC, isPublic);
        intent.putExtra(EXTRA_PARAM_LIST_ID, lst_id);
        context.startService(intent);
    }

    /**
     * Fetches the authenticated user's own profile and saves it for the account; see
     * handleActionGetUser.
     */
    public static void startActionGetOwner(Context context, int ACCOUNT_NO) {
        Intent intent = new Intent(context, TwitterUtilityService.class);
        intent.setAction(ACTION_GET_USER);
        intent.putExtra(PARAM_ACCOUNT_NO, ACCOUNT_NO);
        context.startService(intent);
    }

    /**
     * The handler reads the owner id through TwitterHelper, the helper that the owner action saves
     * the user with.
     */
    public static void startActionGetFollowings(Context context, int ACCOUNT_NO) {
        Intent intent = new Intent(context, TwitterUtilityService.class);
        intent.setAction(ACTION_GET_FOLLOWINGS);
        intent.putExtra(PARAM_ACCOUNT_NO, ACCOUNT_NO);
        context.startService(intent);


    }

    public static void startActionGetFollowers(Context context, int ACCOUNT_NO) {
        Intent intent = new Intent(context, TwitterUtilityService.class);
        intent.setAction(ACTION_GET_FOLLOWERS);
        intent.putExtra(PARAM_ACCOUNT_NO, ACCOUNT_NO);
        context.startService(intent);


    }

    public static void startActionGetBlockList(Context context, int ACCOUNT_NO) {
        Intent intent = new Intent(context, TwitterUtilityService.class);
        intent.setAction(ACTION_GET_BLOCK_LIST);
        intent.putExtra(PARAM_ACCOUNT_NO, ACCOUNT_NO);
        context.startService(intent);


    }


    /**
     * Uses PARAM_ACCOUNT_NO, unlike the create, edit and subscribe list actions, which use
     * EXTRA_PARAM2_ACCOUNT_NO.
     */
    public static void startActionDeleteUserList(Context context, int ACCOUNT_NO, long userlist_id) {
        Intent intent = new Intent(context, TwitterUtilityService.class);
        intent.setAction(ACTION_DELETE_USER_LIST);
        intent.putExtra(PARAM_ACCOUNT_NO, ACCOUNT_NO);
        intent.putExtra(EXTRA_PARAM_LIST_ID, userlist_id);
        context.startService(intent);
    }


    /**
     * Returns the static singleton rather than this, so the result is null until onCreate has run
     * on some instance.
     */
    public TwitterUtilityService getInstance() {

        return singleton;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs once per service instance; when Android creates a new instance after an earlier one
        // has stopped, the field moves to the new one.
        singleton = this;

    }

    public TwitterUtilityService() {
        // The name is given to the worker thread that IntentService creates to run onHandleIntent.
        super("TwitterUtilityService");


    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one intent at a time. A null intent or an unknown action
        // falls through every branch and does nothing. Numeric extras default to 0 when absent, so
        // a missing account number selects account 0 and a missing id becomes 0.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SAVE_SEARCH.equals(action)) {
                final String searchTerm = intent.getStringExtra(EXTRA_PARAM_SEARCH_TERM);
                final int ACCOUNT_NO = intent.getIntExtra(EXTRA_PARAM2_ACCOUNT_NO, 0);
                handleActionSaveSearch(searchTerm, ACCOUNT_NO);
            } else if (ACTION_GET_USER.equals(action)) {
                final int ACCOUNT_NO = intent.getIntExtra(PARAM_ACCOUNT_NO, 0);
                handleActionGetUser(ACCOUNT_NO);
            } else if (ACTION_GET_FOLLOWINGS.equals(action)) {
                final int ACCOUNT_NO = intent.getIntExtra(PARAM_ACCOUNT_NO, 0);
                handleActionGetFollowings(ACCOUNT_NO);
            } else if (ACTION_CREATE_LIST.equals(action)) {
                final int ACCOUNT_NO = intent.getIntExtra(EXTRA_PARAM2_ACCOUNT_NO, 0);
                final String name = intent.getStringExtra(EXTRA_PARAM_NAME);
                final String description = intent.getStringExtra(EXTRA_PARAM_DESCRIPTION);
                // A missing visibility extra makes the list public.
                final boolean isPublic = intent.getBooleanExtra(EXTRA_PARAM_IS_PUBLIC, true);

                handleActionCreateList(ACCOUNT_NO, name, description, isPublic);
            } else if (ACTION_GET_FOLLOWERS.equals(action)) {
                final int ACCOUNT_NO = intent.getIntExtra(PARAM_ACCOUNT_NO, 0);
                handleActionGetFollowers(ACCOUNT_NO);
            } else if (ACTION_DELETE_SEARCH.equals(action)) {
                final int ACCOUNT_NO = intent.getIntExtra(EXTRA_PARAM2_ACCOUNT_NO, 0);
                // The extra is cast back to AskSavedSearch; an absent extra stays null and reaches
                // the handler as null.
                final AskSavedSearch search = (AskSavedSearch) intent.getSerializableExtra(EXTRA_PARAM_SEARCH);
                handleActionDeleteSearch(ACCOUNT_NO, search);
            } else if (ACTION_GET_BLOCK_LIST.equals(action)) {
                final int ACCOUNT_NO = intent.getIntExtra(PARAM_ACCOUNT_NO, 0);
                handleActionGetBlockList(ACCOUNT_NO);
            } else if (ACTION_DELETE_USER_LIST.equals(action)) {
                final int ACCOUNT_NO = intent.getIntExtra(PARAM_ACCOUNT_NO, 0);
                // The list id defaults to 0 when the extra is missing.
                final long id = intent.getLongExtra(EXTRA_PARAM_LIST_ID, 0);
                handleUserListDelete(ACCOUNT_NO, id);
            } else if (ACTION_EDIT_LIST.equals(action)) {
                final int ACCOUNT_NO = intent.getIntExtra(EXTRA_PARAM2_ACCOUNT_NO, 0);
                final String name = intent.getStringExtra(EXTRA_PARAM_NAME);
                final String description = intent.getStringExtra(EXTRA_PARAM_DESCRIPTION);
                final boolean isPublic = intent.getBooleanExtra(EXTRA_PARAM_IS_PUBLIC, true);
                final long id = intent.getLongExtra(EXTRA_PARAM_LIST_ID, 0);
                handleActionEditList(ACCOUNT_NO, name, description, isPublic, id);

            } else if (ACTION_SUBSCRIBE_LIST.equals(action)) {
                final int ACCOUNT_NO = intent.getIntExtra(EXTRA_PARAM2_ACCOUNT_NO, 0);
                final long id = intent.getLongExtra(EXTRA_PARAM_LIST_ID, 0);
                handleActionSubscribeList(ACCOUNT_NO, id);
            } else if (ACTION_DELETE_TWEET.equals(action)) {
                final int ACCOUNT_NO = intent.getIntExtra(EXTRA_PARAM2_ACCOUNT_NO, 0);
                final long id = intent.getLongExtra(EXTRA_PARAM_ID, 0);
                handleActionDeleteTweet(ACCOUNT_NO, id);
            }

        }
    }

    /**
     * Deletes the tweet with destroyStatus. Both outcomes are posted to AskBus from a Handler
     * bound to the main looper, so subscribers receive TweetDeletedEvent on the UI thread. id is
     * final so the Runnables can capture it.
     */
    private void handleActionDeleteTweet(int ACCOUNT_NO, final long id) {
        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);

        try {
            twitter.destroyStatus(id);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AskBus.getInstance().post(new TweetDeletedEvent(id, true));
                }
            });


        } catch (TwitterException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AskBus.getInstance().post(new TweetDeletedEvent(id, false));
                }
            });

        }


    }

    /**
     * Subscribes the account to another user's list, stores the returned UserList with
     * TwitterListHandler and reports it as a successful ListCreated. The event is posted directly
     * from the worker thread. On TwitterException only the stack trace is printed, so no failure
     * event reaches subscribers.
     */
    private void handleActionSubscribeList(int ACCOUNT_NO, long list_id) {
        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);

        try {
            UserList userList = twitter.createUserListSubscription(list_id);
            TwitterListHandler.getHandler().adduserList(userList, ACCOUNT_NO);
            AskBus.getInstance().post(new ListCreated(true, userList, ACCOUNT_NO));

        } catch (TwitterException e) {
            e.printStackTrace();

        }


    }

    /**
     * Updates the name, visibility and description of listID. Success posts UserListUpdated with
     * the returned list and true; failure posts a null list with false. Both posts go through the
     * main looper, so the event reaches subscribers on the UI thread.
     */
    private void handleActionEditList(int ACCOUNT_NO, String name, String description, boolean isPublic, long listID) {
        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);

        try {
            final UserList userList = twitter.updateUserList(listID, name, isPublic, description);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AskBus.getInstance().post(new UserListUpdated(userList, true, ACCOUNT_NO));
                }
            });


        } catch (TwitterException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AskBus.getInstance().post(new UserListUpdated(null, false, ACCOUNT_NO));
                }
            });


        }


    }

    /**
     * Removes a list from the account in two attempts: destroyUserList first, then
     * destroyUserListSubscription with the same id if the first call throws. This covers lists the
     * account follows as well as lists it owns. If either call succeeds, UserListDeleteEvent is
     * posted with true; only when both throw is false posted. All events are posted from the
     * worker thread.
     */
    private void handleUserListDelete(int ACCOUNT_NO, long id) {
        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);

        try {
            twitter.destroyUserList(id);
            AskBus.getInstance().post(new UserListDeleteEvent(id, true, ACCOUNT_NO));

        } catch (TwitterException e) {
            e.printStackTrace();

            //if list is subscribed try this
            try {
                twitter.destroyUserListSubscription(id);
                AskBus.getInstance().post(new UserListDeleteEvent(id, true, ACCOUNT_NO));

            } catch (TwitterException e1) {

                e1.printStackTrace();

                AskBus.getInstance().post(new UserListDeleteEvent(id, false, ACCOUNT_NO));

            }


        }


    }

    /**
     * Collects every blocked user by paging getBlocksList. The cursor starts at -1 for the first
     * page and moves to getNextCursor after each call, and the loop ends after the first page that
     * returns no users. For example, pages of 20, 7 and then 0 users take three requests and
     * collect 27 users. The stored list is renewed with renewBlockList and GotBlocks is posted
     * only after the whole walk; a TwitterException on any page skips both.
     */
    private void handleActionGetBlockList(int ACCOUNT_NO) {
        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
        List<User> blockUsers = new ArrayList<>();
        try {
            long cursor = -1;
            PagableResponseList<User> users;
            do {
                users = twitter.getBlocksList(cursor);
                // The cursor is advanced before the page is read, and the loop condition tests
                // this page's size, not the cursor value.
                cursor = users.getNextCursor();


                for (User u : users) {

                    blockUsers.add(u);

                }
            }
            while (users.size() != 0); // while i am getting users

            TwitterMuteHandler.getHandler().renewBlockList(blockUsers, ACCOUNT_NO);
            AskBus.getInstance().post(new GotBlocks(blockUsers, ACCOUNT_NO));

        } catch (TwitterException e) {
            e.printStackTrace();
        }


    }

    /**
     * Deletes the saved search on Twitter and reports the result with a Snackbar on MyApp's
     * current activity. The Snackbar goes through runOnUiThread because this method runs on the
     * worker thread. With no current activity nothing is shown, and no bus event is posted in
     * either case.
     */
    private void handleActionDeleteSearch(int ACCOUNT_NO, final AskSavedSearch search) {
        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
        try {
            // search must be non-null here: getId is called on it before any Twitter call, and the
            // search id is cast to int for the request.
            twitter.destroySavedSearch((int) search.getId());
            if (MyApp.getInstance().getActivity() != null) {
                MyApp.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Snackbar.with(MyApp.getInstance().getActivity())
                                .text(search.getName() + " deleted").show(MyApp.getInstance().getActivity());
                    }
                });
            }


        } catch (TwitterException e) {
            e.printStackTrace();
            if (MyApp.getInstance().getActivity() != null) {
                MyApp.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Snackbar.with(MyApp.getInstance().getActivity())
                                .text("failed to delete " + search.getName()).show(MyApp.getInstance().getActivity());
                    }
                });
            }


        }


    }

    /**
     * Creates a new list owned by the account. ListCreated carries the new list with true on
     * success, or null with false on failure, and is posted through the main looper.
     */
    private void handleActionCreateList(int ACCOUNT_NO, String name, String description, boolean isPublic) {
        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
        try {
            final UserList userList = twitter.createUserList(name, isPublic, description);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AskBus.getInstance().post(new ListCreated(true, userList, ACCOUNT_NO));
                }
            });


        } catch (TwitterException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AskBus.getInstance().post(new ListCreated(false, null, ACCOUNT_NO));
                }
            });


        }


    }

    /**
     * Loads the accounts the owner follows. The owner id comes from
     * TwitterHelper.getTwitterAskUser for this account. A single call asks for cursor -1 with
     * count 5000, so only the page that call returns is read. Each user is converted to an
     * AskTwitterUser and stored with addFollowing, and then GotFollowingsEvent carries the
     * original twitter4j list. A failure is only printed.
     */
    private void handleActionGetFollowings(int ACCOUNT_NO) {

        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
        Log.i("tus", "got followings before");
        try {

            PagableResponseList<User> followings = twitter.getFriendsList(TwitterHelper.getNewInstance().getTwitterAskUser(this, ACCOUNT_NO).getId(), -1, 5000);
            for (User user : followings) {
                UsersHandler.getHandler().addFollowing(new AskTwitterUser(user.getScreenName(), user.getName(), user.getId(), user.getBiggerProfileImageURL()), ACCOUNT_NO);

            }
            Log.i("tus", "got followings after " + followings.size());

            AskBus.getInstance().post(new GotFollowingsEvent(followings, ACCOUNT_NO));

        } catch (TwitterException e) {
            e.printStackTrace();
        }

    }

    /**
     * Works like handleActionGetFollowings but uses getFollowersList, stores each user with
     * addFollower and posts GotFollowersEvent. Its log lines use the same text as the followings
     * handler.
     */
    private void handleActionGetFollowers(int ACCOUNT_NO) {

        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
        Log.i("tus", "got followings before");
        try {

            PagableResponseList<User> followers = twitter.getFollowersList(TwitterHelper.getNewInstance().getTwitterAskUser(this, ACCOUNT_NO).getId(), -1, 5000);
            for (User user : followers) {
                UsersHandler.getHandler().addFollower(new AskTwitterUser(user.getScreenName(), user.getName(), user.getId(), user.getBiggerProfileImageURL()), ACCOUNT_NO);

            }
            Log.i("tus", "got followings after " + followers.size());

            AskBus.getInstance().post(new GotFollowersEvent(followers, ACCOUNT_NO));

        } catch (TwitterException e) {
            e.printStackTrace();
        }

    }


    /**
     * Looks up the authenticated user by the client's own id and saves the result through
     * TwitterHelper for the account. It then posts TwitterOwnerEvent with the user and true, or
     * with null and false on failure. Both posts happen on the worker thread.
     */
    private void handleActionGetUser(int ACCOUNT_NO) {
        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
        try {
            User user = twitter.showUser(twitter.getId());
            TwitterHelper.getNewInstance().saveTwitterUser(this, user, ACCOUNT_NO);
            AskBus.getInstance().post(new TwitterOwnerEvent(true, user, ACCOUNT_NO));

        } catch (TwitterException e) {
            e.printStackTrace();
            AskBus.getInstance().post(new TwitterOwnerEvent(false, null, ACCOUNT_NO));

        }
    }


    /**
     * Creates a saved search and shows a Crouton on MyApp's current activity: the term followed by
     * "saved" on success, or Twitter's error message on failure. The exception is declared final
     * so the Runnable can call getErrorMessage. With no current activity, the outcome only appears
     * in the printed stack trace.
     */
    private void handleActionSaveSearch(final String searchTerm, int ACCOUNT_NO) {
        final MyApp application = MyApp.getInstance();
        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);

        try {
            // savedSearches() gives access to the client's saved-search calls, and
            // createSavedSearch stores the term for the account on Twitter.
            twitter.savedSearches().createSavedSearch(searchTerm);

            if (application.getActivity() != null) {
                application.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Crouton.makeText(application.getActivity(), searchTerm + " saved", Style.INFO).show();

                    }
                });
            }


        } catch (final TwitterException e) {
            e.printStackTrace();

            if (application.getActivity() != null) {


                application.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Crouton.makeText(application.getActivity(), e.getErrorMessage(), Style.INFO).show();
                    }
                });

            }
        }

    }

}
