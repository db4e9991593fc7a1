/*
 * Shows one removable row per logged-in Twitter account and runs the flows for adding and deleting
 * one. Adding requests an OAuth request token and opens a login screen. onNewIntent then takes the
 * verifier from the callback intent, and the access token is saved under the next account number.
 * That starts service actions for the owner, followings, followers and blocks, whose bus events
 * add the row and step the button text through each stage. Deleting clears the account's stored
 * data, shifts higher accounts down a slot and restarts the app. The bus registration lasts from
 * onCreate to onDestroy.
 */
package dev.abhishek.blazeapp.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.gc.materialdesign.widgets.Dialog;
import com.nispok.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.customviews.AskDeleteAccountChunk;
import dev.abhishek.blazeapp.database.DirectMessageHandler;
import dev.abhishek.blazeapp.database.SavedSearchHandler;
import dev.abhishek.blazeapp.database.TwitterDatabaseHandler;
import dev.abhishek.blazeapp.database.TwitterListHandler;
import dev.abhishek.blazeapp.database.TwitterMuteHandler;
import dev.abhishek.blazeapp.database.UsersHandler;
import dev.abhishek.blazeapp.dialogs.TwitterLoginActivity;
import dev.abhishek.blazeapp.helpers.AskTwitterUser;
import dev.abhishek.blazeapp.helpers.CheckConnection;
import dev.abhishek.blazeapp.helpers.TwitterHelper;
import dev.abhishek.blazeapp.ottoEvents.GotBlocks;
import dev.abhishek.blazeapp.ottoEvents.GotFollowersEvent;
import dev.abhishek.blazeapp.ottoEvents.GotFollowingsEvent;
import dev.abhishek.blazeapp.ottoEvents.NetworkChanged;
import dev.abhishek.blazeapp.ottoEvents.TwitterOwnerEvent;
import dev.abhishek.blazeapp.services.TwitterUtilityService;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterMethod;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Each account row reports a tap on its delete control through the DeleteListener interface,
 * passing its account number to deleteClicked.
 */
public class AccountsActivity extends ActionBarActivity implements AskDeleteAccountChunk.DeleteListener {
    /**
     * Found by id in onCreate rather than injected; its text, alpha and enabled state show how far
     * an add has got.
     */
    Button addAAccount;
    @InjectView(R.id.parent_linearLayout)
    LinearLayout linearLayout;
    /**
     * Lets the anonymous click listeners, runnables and the inner Twitter listener reach this
     * activity as a Context.
     */
    Activity activity = this;
    /**
     * Rebuilt by setUpTwitterService on each sign-in attempt; handleTwitterCallback uses whichever
     * instance the last attempt made.
     */
    private AsyncTwitter mTwitter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts);
        ButterKnife.inject(this);
        int[] ACCOUNT_NOs = TwitterHelper.getNewInstance().getLoggedInAccountNos();
        for (int i : ACCOUNT_NOs) {

            AskDeleteAccountChunk accountChunk = new AskDeleteAccountChunk(this);
            accountChunk.setACCOUNT(i);
            accountChunk.setDeleteListener(this);
            // Each row is inserted at index 0, so rows appear in reverse array order: account
            // numbers 0, 1, 2 show as 2, 1, 0 from the top.
            linearLayout.addView(accountChunk, 0);
        }
        addAAccount = (Button) findViewById(R.id.addaaccount);
        addAAccount.setText("Add A new Account");
        addAAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signInToTwitter();
            }
        });
        // Registered after the views exist, because the subscribers below write to linearLayout
        // and addAAccount.
        AskBus.getInstance().register(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; without it the bus would keep a reference to this
        // finished activity and keep delivering events to it.
        AskBus.getInstance().unregister(this);
    }

    @Subscribe
    public void onNetworkChanged(NetworkChanged networkChanged) {
        // Only a lost connection is reported; a regained one shows nothing.
        if (!CheckConnection.getInstance().check()) {
            Snackbar.with(this).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).text("No Internet Connection").swipeToDismiss(false).show(this);

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getData() != null) {
            Log.i("on new intent", intent.getDataString() + " ");
            Uri uri = intent.getData();
            Log.i("on new intent", " " + uri.toString());
            // Only data whose text begins with the same callback URL passed to the request-token
            // call is treated as the Twitter login returning.
            if (uri != null && uri.toString().startsWith(getString(R.string.twitter_callback_url_new))) {
                handleTwitterCallback(uri);

            }
        }
    }

    private void handleTwitterCallback(Uri uri) {

        // The verifier is paired with the request token stored by gotOAuthRequestToken; the
        // exchange is asynchronous and its result arrives in
        // WelcomeTwitterListener.gotOAuthAccessToken.
        String oauthVerifier = uri
                .getQueryParameter("oauth_verifier");
        mTwitter.getOAuthAccessTokenAsync(TwitterHelper.getNewInstance().getRequestToken(), oauthVerifier);

    }

    @Subscribe
    public void onTwitterUser(final TwitterOwnerEvent ownerEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setChunk(ownerEvent.getOwner().getBiggerProfileImageURL(), ownerEvent.getOwner().getScreenName());
            }
        });
        Log.i("got followings", "chunk set");

        TwitterUtilityService.startActionGetFollowings(this, ownerEvent.getACCOUNT_NO());
        TwitterUtilityService.startActionGetFollowers(this, ownerEvent.getACCOUNT_NO());
        TwitterUtilityService.startActionGetBlockList(this, ownerEvent.getACCOUNT_NO());
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                addAAccount.setText("Fetching Followings");

            }
        });


    }

    /**
     * Builds the row for the last entry of getLoggedInAccountNos and puts it at the top of the
     * list; the new token was saved before the owner fetch began.
     */
    public void setChunk(String url, final String screen_name) {
        AskDeleteAccountChunk accountChunk = new AskDeleteAccountChunk(this);
        int ACCOUNTs[] = TwitterHelper.getNewInstance().getLoggedInAccountNos();
        accountChunk.setACCOUNT(ACCOUNTs[ACCOUNTs.length - 1]);

        accountChunk.setDeleteListener(this);
        linearLayout.addView(accountChunk, 0);
    }

    @Subscribe
    public void onGotFollowings(final GotFollowingsEvent followingsEvent) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                addAAccount.setText("Fetching Followers");
                Snackbar.with(activity).text(followingsEvent.getUsers().size() + " followings retrieved").show(activity);

            }
        });


    }

    @Subscribe
    public void onGotFollowers(final GotFollowersEvent followersEvent) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                addAAccount.setText("Fetching Blocks");

                Snackbar.with(activity).text(followersEvent.getUsers().size() + " followers retrieved").show(activity);

            }
        });


    }

    @Subscribe
    public void onGotBlocks(final GotBlocks events) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                addAAccount.setText("Setup Completed");
                Snackbar.with(activity).text(events.getUsers().size() + " blocks retrieved").show(activity);
                // Account numbers 0 and 1 give the button back for another add. Number 2 is the
                // third account, which signInToTwitter would refuse anyway, so the button stays
                // dimmed and disabled.
                if (events.getACCOUNT_NO() < 2) {
                    addAAccount.setAlpha(1F);
                    addAAccount.setEnabled(true);
                    Toast.makeText(activity, "Account added Please Restart the app", Toast.LENGTH_SHORT).show();

                }

            }
        });
        // Posted separately with a one-second delay so the restart dialog follows the final text
        // and snackbar; unlike the button reset, it shows for every account number.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = new Dialog(activity, null, "Please Restart app for changes to take effect");
                dialog.show();
            }
        }, 1000);


    }

    /**
     * Allows at most three accounts: with 0, 1 or 2 logged in the flow starts, with 3 a toast
     * refuses.
     */
    public void signInToTwitter() {
        int[] accountNos = TwitterHelper.getNewInstance().getLoggedInAccountNos();
        if (accountNos.length < 3) {

            setUpTwitterService();
            linearLayout.setVisibility(View.VISIBLE);
            // Dimmed to 0.8 and disabled for the whole flow; onGotBlocks restores full alpha, and so
            // does a failed token call.
            addAAccount.setEnabled(false);
            addAAccount.setAlpha(0.8F);
            addAAccount.setText("Contacting Twitter");
            // Does not block; the request token or a failure comes back to WelcomeTwitterListener.
            mTwitter.getOAuthRequestTokenAsync(getString(R.string.twitter_callback_url_new));
        } else {
            Toast.makeText(this, "Sorry, no more Accounts Allowed", Toast.LENGTH_SHORT).show();
        }
    }

    private void setUpTwitterService() {
        // A fresh instance on each attempt, so the new listener is not added to an old instance
        // alongside earlier ones.
        mTwitter = new AsyncTwitterFactory().getInstance();
        mTwitter.addListener(new WelcomeTwitterListener());
        // The consumer key and secret come from string resources and are set before the
        // request-token call that follows in signInToTwitter.
        mTwitter.setOAuthConsumer(getString(R.string.twitter_oauth_key), getString(R.string.twitter_oauth_secret));


    }

    @Override
    public void deleteClicked(final int account) {
        final Dialog dialog = new Dialog(this, null, "Are you Sure?");
        dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The highest slot has nothing above it to move, so only its own token, user and
                // cached rows are cleared.
                if (TwitterHelper.getNewInstance().getLoggedInAccountNos().length - 1 == account) {

                    TwitterHelper.getNewInstance().deleteTwitterUser(activity, account);
                    TwitterDatabaseHandler.getHandler().deleteAll(account);
                    DirectMessageHandler.getHandler().deleteAll(account);
                    SavedSearchHandler.getHandler().deleteAll(account);
                    TwitterListHandler.getHandler().deleteAll(account);
                    TwitterMuteHandler.getHandler().deleteAll(account);
                    UsersHandler.getHandler().deleteAll(account);


                } else if (TwitterHelper.getNewInstance().getLoggedInAccountNos().length == 2 || (TwitterHelper.getNewInstance().getLoggedInAccountNos().length == 3 && account == 1)) {

                    // Reached for the lower of two accounts or the middle of three, where slot
                    // account+1 moves down. For example, with 0, 1, 2 and account 1, slot 2's
                    // token and user are written to slot 1 and slot 2 is then cleared.
                    TwitterHelper.getNewInstance().deleteTwitterUser(activity, account);
                    TwitterDatabaseHandler.getHandler().deleteAll(account);
                    DirectMessageHandler.getHandler().deleteAll(account);
                    SavedSearchHandler.getHandler().deleteAll(account);
                    TwitterListHandler.getHandler().deleteAll(account);
                    TwitterMuteHandler.getHandler().deleteAll(account);
                    UsersHandler.getHandler().deleteAll(account);
                    // Read before deleteTwitterUser(account + 1) below, which would otherwise
                    // remove them.
                    AskTwitterUser user = TwitterHelper.getNewInstance().getTwitterAskUser(activity, account + 1);
                    AccessToken token = TwitterHelper.getNewInstance().getAccessToken(activity, account + 1);
                    TwitterHelper.getNewInstance().saveAccessToken(activity, token, account);
                    TwitterHelper.getNewInstance().setTwitterAskUser(activity, user, account);
                    TwitterHelper.getNewInstance().deleteTwitterUser(activity, account + 1);
                    TwitterDatabaseHandler.getHandler().deleteAll(account + 1);
                    DirectMessageHandler.getHandler().deleteAll(account + 1);
                    SavedSearchHandler.getHandler().deleteAll(account + 1);
                    TwitterListHandler.getHandler().deleteAll(account + 1);
                    TwitterMuteHandler.getHandler().deleteAll(account + 1);
                    UsersHandler.getHandler().deleteAll(account + 1);


                } else if (TwitterHelper.getNewInstance().getLoggedInAccountNos().length == 3 && account == 0) {
                    // First of three: both higher slots shift down in turn, 1 into 0 and then 2
                    // into 1, leaving slot 2 empty.
                    TwitterHelper.getNewInstance().deleteTwitterUser(activity, account);
                    TwitterDatabaseHandler.getHandler().deleteAll(account);
                    DirectMessageHandler.getHandler().deleteAll(account);
                    SavedSearchHandler.getHandler().deleteAll(account);
                    TwitterListHandler.getHandler().deleteAll(account);
                    TwitterMuteHandler.getHandler().deleteAll(account);
                    UsersHandler.getHandler().deleteAll(account);
                    AskTwitterUser user = TwitterHelper.getNewInstance().getTwitterAskUser(activity, account + 1);
                    AccessToken token = TwitterHelper.getNewInstance().getAccessToken(activity, account + 1);
                    TwitterHelper.getNewInstance().saveAccessToken(activity, token, account);
                    TwitterHelper.getNewInstance().setTwitterAskUser(activity, user, account);
                    TwitterHelper.getNewInstance().deleteTwitterUser(activity, account + 1);
                    TwitterDatabaseHandler.getHandler().deleteAll(account + 1);
                    DirectMessageHandler.getHandler().deleteAll(account + 1);
                    SavedSearchHandler.getHandler().deleteAll(account + 1);
                    TwitterListHandler.getHandler().deleteAll(account + 1);
                    TwitterMuteHandler.getHandler().deleteAll(account + 1);
                    UsersHandler.getHandler().deleteAll(account + 1);
                    // Slot 2 is read only after slot 1 has been copied into 0 and cleared, so this
                    // move lands in a freed slot.
                    AskTwitterUser user1 = TwitterHelper.getNewInstance().getTwitterAskUser(activity, account + 2);
                    AccessToken token1 = TwitterHelper.getNewInstance().getAccessToken(activity, account + 2);
                    TwitterHelper.getNewInstance().saveAccessToken(activity, token1, account + 1);
                    TwitterHelper.getNewInstance().setTwitterAskUser(activity, user1, account + 1);
                    TwitterHelper.getNewInstance().deleteTwitterUser(activity, account + 2);
                    TwitterDatabaseHandler.getHandler().deleteAll(account + 2);
                    DirectMessageHandler.getHandler().deleteAll(account + 2);
                    SavedSearchHandler.getHandler().deleteAll(account + 2);
                    TwitterListHandler.getHandler().deleteAll(account + 2);
                    TwitterMuteHandler.getHandler().deleteAll(account + 2);
                    UsersHandler.getHandler().deleteAll(account + 2);

                }
                // Shown whichever branch ran, including when none did; with cancel and
                // outside-touch turned off, the accept button is the way out.
                final Dialog dialog1 = new Dialog(activity, "Please Restart", "Please Restart");

                dialog1.setCancelable(false);
                dialog1.setCanceledOnTouchOutside(false);
                dialog1.setOnAcceptButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Schedules MainActivity to launch one second after now on the wall clock,
                        // then ends the process with System.exit so the app comes back in a new
                        // process.
                        PendingIntent mPendingIntent = PendingIntent.getActivity(activity.getBaseContext(), 0, new Intent(activity, MainActivity.class), 0);

                        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
                        alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);

                        System.exit(2);
                    }
                });
                dialog1.show();


            }
        });
        dialog.show();
    }

    /**
     * Receives twitter4j's asynchronous results; only the three overridden callbacks act.
     */
    private class WelcomeTwitterListener extends TwitterAdapter {
        @Override
        public void gotOAuthRequestToken(RequestToken token) {
            // Kept in TwitterHelper because handleTwitterCallback needs the same token after the
            // login screen returns.
            TwitterHelper.getNewInstance().setRequestToken(token);
            Uri uri = Uri.parse(token.getAuthenticationURL());

            // The login screen gets the authentication URL and the new flag; the verifier later
            // comes back through onNewIntent.
            Intent intent = new Intent(activity, TwitterLoginActivity.class);
            intent.putExtra("new", true);
            intent.putExtra("url", uri.toString());
            startActivityForResult(intent, 12);
        }

        @Override
        public void gotOAuthAccessToken(final AccessToken token) {
            // The next account number is the current count: with accounts 0 and 1 present, the new
            // token is saved under 2.
            int i = TwitterHelper.getNewInstance().getLoggedInAccountNos().length;
            TwitterHelper.getNewInstance().saveAccessToken(activity, token, i);
            Log.d("token", token.toString());
            // Starts the owner fetch that onTwitterUser answers.
            TwitterUtilityService.startActionGetOwner(activity, i);
            Log.e("accotuns", " " + i);


        }

        @Override
        public void onException(TwitterException te, TwitterMethod method) {
            Log.e("tag", method.toString(), te);
            // Called on a twitter4j thread; the button is given back on the UI thread so the user can try again.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addAAccount.setAlpha(1F);
                    addAAccount.setEnabled(true);
                    addAAccount.setText("Add A new Account");
                }
            });
        }
    }
}
