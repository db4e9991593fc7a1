/*
 * Runs the first-run sign-in screen. It plays an intro animation, then signs the user in to
 * Twitter through OAuth: a request token opens TwitterLoginActivity, the callback URL's verifier
 * is exchanged for an access token, and TwitterUtilityService actions then load the owner,
 * followings, followers and blocks for that account slot. Bus events from those actions update the
 * progress text, and the blocks event reveals a Next button leading to ChooseLayoutActivity.
 * Facebook sign-in opens FacebookLoginActivity and stores the access_token taken from a callback
 * intent. The activity receives bus events between onCreate and onDestroy.
 */
package dev.abhishek.blazeapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nispok.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.customviews.AskUserChunk;
import dev.abhishek.blazeapp.dialogs.FacebookLoginActivity;
import dev.abhishek.blazeapp.dialogs.TwitterLoginActivity;
import dev.abhishek.blazeapp.helpers.CheckConnection;
import dev.abhishek.blazeapp.helpers.ColorScheme;
import dev.abhishek.blazeapp.helpers.ColorSchemes;
import dev.abhishek.blazeapp.helpers.FacebookHelper;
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

public class WelcomeActivity extends Activity {
    LinearLayout linearLayout;
    /**
     * Created anew on each Twitter sign-in click, so handleTwitterCallback only works after
     * signInToTwitter has run in this activity instance.
     */
    private AsyncTwitter mTwitter;
    /**
     * Reference to this activity for use inside the inner listener and runnable classes.
     */
    Activity activity = this;
    /**
     * Slot under which the next Twitter access token is saved; starts at 0 and rises by one after
     * each saved token.
     */
    int ACCOUNT_NO = 0;
    LinearLayout signInBtn;
    Button next;
    TextView wait;
    /**
     * Slot for the next Facebook token, kept in the same way as ACCOUNT_NO.
     */
    int FACEBOOOK_ACCOUNT_NO = 0;
    TextView sectionLabel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // From KitKat on, the status and navigation bars are made translucent and a separate
        // layout is used to suit them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            setContentView(R.layout.activity_welcome_new);
        }
        else {
            setContentView(R.layout.activity_welcome);
        }
        ColorScheme c = ColorScheme.getInstance();
        c.setColorScheme(this, ColorSchemes.line);

        signInBtn = (LinearLayout) findViewById(R.id.welcome_activity_sign_in_button);
        LinearLayout facebookSignInBtn=(LinearLayout) findViewById(R.id.welcome_activity_add_facebook_button);
        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                signInToTwitter();
                // Halving alpha (1 to 0.5) and disabling the button blocks a second OAuth flow
                // while one is running; onException or onGotBlocks restores it.
                signInBtn.setAlpha(signInBtn.getAlpha() / 2);
                signInBtn.setEnabled(false);

            }
        });

        facebookSignInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInToFacebook();
            }
        });



        next = (Button) findViewById(R.id.button2);
        wait = (TextView) findViewById(R.id.please_wait_textView);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        sectionLabel=(TextView) findViewById(R.id.section_label);
        Typeface gothamBold= Typeface.createFromAsset(getAssets(), "fonts/TektonPro-BoldCond.otf");
        sectionLabel.setTypeface(gothamBold);



        // The label slides up from 30% of the parent's height below its place to its laid-out
        // position, over 1 s after a 1 s delay.
        Animation animation1 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.3f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        animation1.setDuration(1000);
        animation1.setStartOffset(1000);
        animation1.start();
        sectionLabel.startAnimation(animation1);


        final ImageView black=(ImageView)findViewById(R.id.imageView3);
       // The overlay fades from opaque to clear over 1 s after a 2 s delay, so the fade starts
       // only once the label's slide has ended.
       Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(1000);
        fadeOut.setStartOffset(2000);
        fadeOut.start();

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the overlay is gone, the sign-in button is made visible and fades in over
                // 700 ms.
                black.setVisibility(View.GONE);
                signInBtn.setVisibility(View.VISIBLE);
                Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setDuration(700);

                fadeIn.start();
                signInBtn.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        black.startAnimation(fadeOut);

        // From here until onDestroy, the @Subscribe methods below receive events posted on AskBus.
        AskBus.getInstance().register(this);

    }

    @Subscribe
    public void onNetworkChanged(NetworkChanged networkChanged) {
        // The snackbar shows only when the check reports no connection; regaining the connection
        // shows nothing.
        if (!CheckConnection.getInstance().check()) {

            Snackbar.with(this) // context
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .text("No Internet Connection") // text to display
                    .swipeToDismiss(false)
                    .show(this); // activity where it is displayed
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        AskBus.getInstance().unregister(this);
    }

    public void signInToTwitter() {

        // Attaches a fresh client and listener; the request token arrives later in
        // WelcomeTwitterListener.gotOAuthRequestToken.
        setUpTwitterService();
        linearLayout.setVisibility(View.VISIBLE);
        wait.setText("Contacting Twitter");
        next.setVisibility(View.GONE);
        // The callback URL passed here is the prefix that onNewIntent and onActivityResult match
        // to recognise the Twitter redirect.
        mTwitter.getOAuthRequestTokenAsync(getString(R.string.twitter_callback_url));
    }

    public void signInToFacebook()
    {
          startActivity(new Intent(this,FacebookLoginActivity.class));
    }


    private void setUpTwitterService() {
        mTwitter = new AsyncTwitterFactory().getInstance();
        mTwitter.addListener(new WelcomeTwitterListener());
        mTwitter.setOAuthConsumer(getString(R.string.twitter_oauth_key), getString(R.string.twitter_oauth_secret));
    }



    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // The intent is routed by URI prefix to the Twitter or Facebook handler; any other URI is
        // ignored.
        if (intent.getData() != null) {

            Log.i("on new intent", intent.getDataString() + " ");
            Uri uri = intent.getData();
            Log.i("on new intent", " " + uri.toString());
            if (uri != null && uri.toString().startsWith(getString(R.string.twitter_callback_url))) {
                handleTwitterCallback(uri);
            }
            else if (uri != null && uri.toString().startsWith("blaze-wtf-facebook:///"))
            {
                handleFacebookCallback(uri);

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null) {

            Log.i("on new intent for ACTIVITY RESULT", data.getDataString() + " ");
            Log.i("on new intent", data.getDataString() + " ");
            // The login screen hands back the final redirect URL in its url extra, and only that
            // extra is read.
            Uri uri = Uri.parse(data.getStringExtra("url"));
            Log.i("on new intent", " " + uri.toString());

            if (uri != null && uri.toString().startsWith(getString(R.string.twitter_callback_url))) {
                handleTwitterCallback(uri);
                // The text changes once the access-token request has been issued; the result
                // arrives asynchronously in gotOAuthAccessToken.
                wait.setText("Finalizing Login");

            } else {
                Log.i("on new intent", "uri null");
            }
        } else {
            Log.i("on new intent", "data null");
        }
    }


    private void handleTwitterCallback(final Uri uri) {


        try {
            // The verifier from the redirect is paired with the request token that
            // gotOAuthRequestToken stored through TwitterHelper.
            String oauthVerifier = uri.getQueryParameter("oauth_verifier");

            mTwitter.getOAuthAccessTokenAsync(TwitterHelper.getNewInstance().getRequestToken(), oauthVerifier);
        } catch (final Exception e) {
        }

    }


    private void handleFacebookCallback(final Uri uri) {


            // If the URI has no access_token parameter, null is passed on to saveAccessToken as
            // is.
            String access_token=uri.getQueryParameter("access_token");
            Log.i("facebook access token","" + (access_token != null ? "received" : "null"));

            FacebookHelper.getInstance().saveAccessToken(this,access_token,FACEBOOOK_ACCOUNT_NO);
            // Advanced after saving, so a second Facebook token goes to slot 1.
            FACEBOOOK_ACCOUNT_NO++;


    }

    /**
     * Opens MainActivity and finishes this activity so that Back does not return here.
     */
    private void goToHome() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        activity.finish();
    }

    @Subscribe
    public void onTwitterOwner(final TwitterOwnerEvent owner) {

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("setacc", "account chunk0");
                WelcomeActivity.this.setChunk(owner.getOwner().getBiggerProfileImageURL(), owner.getOwner().getName(),
                        owner.getOwner().getScreenName());
                Log.e("setacc", "account chunk 17");
            }
        });
        Log.i("got followings", "chunk set");
        TwitterUtilityService.startActionGetFollowings(this, owner.getACCOUNT_NO());
        TwitterUtilityService.startActionGetFollowers(this, owner.getACCOUNT_NO());
        TwitterUtilityService.startActionGetBlockList(this, owner.getACCOUNT_NO());

        // Bus handlers may run off the main thread, so each text change is posted to the main
        // looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                wait.setText("Fetching Followings");
            }
        });

    }

    @Subscribe
    public void onGotFollowings(GotFollowingsEvent gotFollowings) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                wait.setText("Fetching Followers");
            }
        });
    }

    @Subscribe
    public void onGotFollowers(GotFollowersEvent gotFollowers) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                wait.setText("Fetching Blocks");
            }
        });

    }

    @Subscribe
    public void onGotBlocks(final GotBlocks gotBlocks) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                wait.setText("Setup Completed");
                linearLayout.setVisibility(View.GONE);
                next.setVisibility(View.VISIBLE);
                next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Next opens ChooseLayoutActivity with the extra main set to true,
                        // finishes this screen and plays a slide transition.
                        Intent intent = new Intent(activity, ChooseLayoutActivity.class);
                        intent.putExtra("main", true);
                        activity.startActivity(intent);
                        activity.finish();
                        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    }
                });
                // The sign-in button comes back only for slots 0 and 1; after the account in slot
                // 2 finishes, it stays disabled.
                if(gotBlocks.getACCOUNT_NO() < 2) {
                    signInBtn.setAlpha(1);
                    signInBtn.setEnabled(true);
                }
            }
        });

    }

    /**
     * Builds one AskUserChunk with the image URL, the name and the handle prefixed by @, and
     * appends it to the scroll view's list, so each signed-in account adds one row. It touches
     * views, so callers run it on the UI thread.
     */
    public void setChunk(String userProfileImage, String name, String twitterHandle) {
        AskUserChunk userIntroChunk = new AskUserChunk(this);
        userIntroChunk.setImage(userProfileImage);
        userIntroChunk.setName(name);
        userIntroChunk.setScreenName("@" + twitterHandle);
        ScrollView scrollView = (ScrollView) findViewById(R.id.welcome_activity_scrollView);
        scrollView.setVisibility(View.VISIBLE);
        LinearLayout parent = (LinearLayout) scrollView.findViewById(R.id.user_chunk_parent);
        parent.addView(userIntroChunk);
    }




    /**
     * Receives twitter4j's asynchronous results for the client built in setUpTwitterService.
     */
    private class WelcomeTwitterListener extends TwitterAdapter {

        @Override
        public void gotOAuthRequestToken(RequestToken token) {

            // Stores the request token for handleTwitterCallback, then opens the login screen on
            // the authorization URL with request code 12; its result comes back in
            // onActivityResult.
            TwitterHelper.getNewInstance().setRequestToken(token);
            Uri uri = Uri.parse(token.getAuthorizationURL());
            Intent intent = new Intent(activity, TwitterLoginActivity.class);
            intent.putExtra("url", uri.toString());
            startActivityForResult(intent, 12);
        }

        @Override
        public void gotOAuthAccessToken(AccessToken token) {


            // The token and the owner fetch both use the current slot before it is incremented,
            // e.g. the first login saves and fetches slot 0 and leaves ACCOUNT_NO at 1.
            TwitterHelper.getNewInstance().saveAccessToken(activity, token, ACCOUNT_NO);
            Log.d("token", "access token received");
            TwitterUtilityService.startActionGetOwner(activity, ACCOUNT_NO);
            Log.e("accotuns", " " + ACCOUNT_NO);
            ACCOUNT_NO++;
            Log.e("accotuns", " " + ACCOUNT_NO);


        }

        @Override
        public void onException(TwitterException te, TwitterMethod method) {
            // On any failed call, the text shows error and the button is restored so the user can
            // try again.
            Log.e("tag", method.toString(), te);
            // Callbacks arrive on a twitter4j worker thread; views must be touched on the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wait.setText("error");
                    signInBtn.setAlpha(1);
                    signInBtn.setEnabled(true);
                }
            });
        }

    }


}
