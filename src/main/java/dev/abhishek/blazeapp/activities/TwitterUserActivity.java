/*
 * Shows one Twitter user in three swipeable pages: profile, timeline and mentions. The user comes
 * either from a serialized User extra or from a data URI carrying "mention" and "account" query
 * parameters. onCreate picks a light or dark style from the "tweet_layout" preference and builds
 * the three fragments with the account number and any known user. When a screen name is known, it
 * starts a background lookup that hands the fetched user to each fragment on the main thread. A
 * floating button opens the tweet editor addressed to the current screen name, and bus
 * NetworkChanged events trigger an offline snackbar.
 */
package dev.abhishek.blazeapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.gc.materialdesign.views.ButtonFloat;
import com.nispok.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.editors.TweetBuilder;
import dev.abhishek.blazeapp.fragments.TwitterUserMentionsFragment;
import dev.abhishek.blazeapp.fragments.TwitterUserProfileFragment;
import dev.abhishek.blazeapp.fragments.TwitterUserTweetsFragment;
import dev.abhishek.blazeapp.helpers.CheckConnection;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.ottoEvents.NetworkChanged;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

public class TwitterUserActivity extends FragmentActivity {

    /**
     * Account index passed to GetTwitter and to every fragment; it stays 0 unless an extra or the
     * URI supplies one.
     */
    int ACCOUNT_NO;
    ViewPager pager;
    getUser gu;
    /**
     * Screen name used by the reply button and by the lookup; while it is empty, onCreate starts
     * no lookup.
     */
    String mention = "";
    Activity activity = this;
    TwitterUserTweetsFragment tweetsFragment;
    TwitterUserProfileFragment profileFragment;
    TwitterUserMentionsFragment mentionsFragment;
    User user;
    /**
     * stopped is true between onStop and onResume. otherAnim records that the activity was opened
     * through a data URI, so onBackPressed can play the matching exit slide.
     */
    boolean stopped,otherAnim = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_up_in,R.anim.slide_up_out);

        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The preference is stored as a string and odd values select the dark style: for example
        // "3" gives 3 % 2 = 1 and parallexDark, while "0" or "2" give parallex.
        int layout_no = Integer.parseInt(mSharedPreferences.getString("tweet_layout", "0"));

        // setTheme has to run before setContentView below so the layout inflates with the chosen
        // style.
        if (layout_no % 2 != 0) {
            setTheme(R.style.parallexDark);
        } else {
            setTheme(R.style.parallex);
        }

        if (getIntent().hasExtra("ACCOUNT_NO")) {
            ACCOUNT_NO = getIntent().getIntExtra("ACCOUNT_NO", 0);
        }

        // Null when the activity is started only from a URI; each use below checks for that.
        user = (twitter4j.User) getIntent().getSerializableExtra("user");

        if(user!=null) {
            getActionBar().setTitle("@" + user.getScreenName());
            this.mention = user.getScreenName();
        }

        // A data URI overrides the title and ACCOUNT_NO taken from the extras. A missing or
        // non-numeric "account" parameter leaves ACCOUNT_NO as it was.
        if (getIntent().getData() != null) {
            overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
            otherAnim=true;
            mention = getIntent().getData().getQueryParameter("mention");
            Log.e("account no", "" + getIntent().getData().getQueryParameter("account"));
            String s = getIntent().getData().getQueryParameter("account");
            try {
                ACCOUNT_NO = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            getActionBar().setTitle("@" + mention);
        }

        getActionBar().setHomeButtonEnabled(false);
        getActionBar().setIcon(R.drawable.as_person);
        // These are the light-style colours; the dark branch further down overrides them when
        // layout_no is odd.
        getActionBar().setBackgroundDrawable(new
                ColorDrawable(Color.parseColor("#dd2c00")));

        setContentView(R.layout.activity_twitter_user);

        PagerTitleStrip stripTitle = (PagerTitleStrip) findViewById(R.id.twitter_user_activity_pagerTitleStrip);

        pager = (ViewPager) findViewById(R.id.twitter_user_activity_viewPager);
        // With three pages, a limit of 3 keeps every fragment attached while swiping, so pages are
        // not torn down and recreated.
        pager.setOffscreenPageLimit(3);
        stripTitle.setTextColor(Color.WHITE);

        if (layout_no % 2 != 0) {
            getActionBar().setBackgroundDrawable(new
                    ColorDrawable(Color.parseColor("#FF13171F")));
            stripTitle.setBackgroundColor(Color.parseColor("#FF13171F"));
            pager.setBackgroundColor(Color.BLACK);
        }

        // Status bar colouring runs only on Lollipop and newer. The window must draw system bar
        // backgrounds and drop the translucent flag for setStatusBarColor to take effect.
        if(layout_no%2!=0) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                // let the window draw the system bar backgrounds:
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // clear FLAG_TRANSLUCENT_STATUS flag:
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                // finally change the color
                window.setStatusBarColor(Color.parseColor("#FF13171F"));
            }
        }else{
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                // let the window draw the system bar backgrounds:
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // clear FLAG_TRANSLUCENT_STATUS flag:
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                // finally change the color
                window.setStatusBarColor(Color.parseColor("#dd2c00"));
            }
        }

        ButtonFloat mentionBtn = (ButtonFloat) findViewById(R.id.mention_button);
        mentionBtn.setRippleColor(Color.BLUE);

        mentionBtn.setBackgroundColor(Color.parseColor("#dd2c00"));
        if(layout_no%2!=0) {
            mentionBtn.setBackgroundColor(Color.parseColor("#FF13171F"));
        }

        // mention is read at click time, so after the lookup replaces it with the fetched screen
        // name, the editor receives that value.
        mentionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TweetBuilder.class);
                intent.putExtra("replyName", mention);
                startActivity(intent);
            }
        });

        // The list order is the page order and has to line up with the adapter titles: 0 is
        // Profile, 1 is Timeline and 2 is Mentions.
        List<Fragment> l = new ArrayList<Fragment>();

        profileFragment = new TwitterUserProfileFragment();
        profileFragment.setACCOUNT(ACCOUNT_NO);
        l.add(0, profileFragment);

        tweetsFragment = new TwitterUserTweetsFragment();
        tweetsFragment.setACCOUNT(ACCOUNT_NO);
        l.add(1, tweetsFragment);

        mentionsFragment = new TwitterUserMentionsFragment();
        mentionsFragment.setACCOUNT(ACCOUNT_NO);
        l.add(mentionsFragment);

        // Without a User extra, the fragments get their user later through setPostUser from
        // getUser.
        if(user!=null) {
            tweetsFragment.setUser(user);
            profileFragment.setUser(user);
            mentionsFragment.setUser(user);
        }

        pager.setAdapter(new adapter(getSupportFragmentManager(), l));

        // Both entry paths reach this: the extra sets mention to the user's screen name, and the
        // URI sets it to its query parameter.
        if(!"".equals(mention)) {
            gu = new getUser();
            gu.execute();
        }

        // Paired with unregister in onDestroy, so the bus stops calling onNetworkChanged once the
        // activity is gone.
        AskBus.getInstance().register(this);

        // Checks once at start; later connectivity changes arrive through onNetworkChanged.
        if(!CheckConnection.getInstance().check()) {
            Snackbar.with(this)
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .text("No Internet Connection")
                    .swipeToDismiss(false)
                    .show(this);
        }
    }

    /**
     * Called by the bus for each NetworkChanged post. It re-checks connectivity itself rather than
     * reading the event, and only warns when offline.
     */
    @Subscribe
    public void onNetworkChanged(NetworkChanged changed){
        if(!CheckConnection.getInstance().check()) {
            Snackbar.with(this)
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .text("No Internet Connection")
                    .swipeToDismiss(false)
                    .show(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this activity as the app's current one while it is in the foreground; onPause
        // clears it again.
        MyApp.getInstance().setActivity(this);
        stopped = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApp.getInstance().setActivity(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped=true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AskBus.getInstance().unregister(this);
    }

    /**
     * Lets the activity finish, then cancels the fragments' work and any running lookup. It picks
     * the exit slide that mirrors the entry: down after the slide-up entry, left after the
     * slide-right entry used for URIs.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        profileFragment.cancel();
        tweetsFragment.cancel();
        mentionsFragment.cancel();
        if(gu!=null){
            gu.cancel(true);
            gu=null;
        }

        if(!otherAnim)
            overridePendingTransition(R.anim.slide_down_in, R.anim.slide_down_out);
        else
            overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
    }

    /**
     * Serves the prebuilt fragments by position. titles has three entries, so getPageTitle expects
     * the list to hold exactly those pages in that order.
     */
    private class adapter extends FragmentPagerAdapter {

        List<Fragment> fragments = new ArrayList<Fragment>();

        String[] titles = {"Profile","Timeline", "Mentions"};

        private adapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Fetches the user by screen name with the client for ACCOUNT_NO on a worker thread. Results
     * go to the fragments through a main-looper Handler because fragments must be touched on the
     * UI thread.
     */
    private class getUser extends AsyncTask<Void, Void, Void> {

        User user;

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            GetTwitter getTwitter = GetTwitter.getInstance();
            Twitter twitter = getTwitter.get(ACCOUNT_NO);
            try {
                // A blocking network call, which is why it sits in doInBackground rather than on
                // the main thread.
                this.user = twitter.showUser(mention);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        profileFragment.setPostUser(user);
                        tweetsFragment.setPostUser(user);
                        mentionsFragment.setPostUser(user);
                        // Replaces mention with the screen name from the response, so later reply
                        // button clicks use it.
                        mention = user.getScreenName();
                    }
                });

            } catch (TwitterException e) {
                e.printStackTrace();

                // On failure only the timeline and mentions pages are told there is no connection;
                // the profile page is left as it is.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        tweetsFragment.setNoConnection();
                        mentionsFragment.setNoConnection();
                    }
                });

            }

            return null;
        }
    }
}
