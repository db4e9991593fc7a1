/*
 * Shows the signed-in account's own profile as a swipeable pager with two pages: a profile page
 * and a tweets page. onCreate picks a light or dark theme from the "tweet_layout" preference, then
 * reads the screen name from the stored account for ACCOUNT_NO and builds both fragments. It then
 * starts getUser, which fetches a fresh User in the background, hands it to both fragments on the
 * main thread and saves it for the account. The activity registers with the event bus in onCreate
 * and unregisters in onDestroy. Between those, onNetworkChanged shows a snackbar whenever
 * connectivity is lost.
 */
package dev.abhishek.blazeapp.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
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

import com.nispok.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.fragments.OwnProfileFragment;
import dev.abhishek.blazeapp.fragments.TwitterUserTweetsFragment;
import dev.abhishek.blazeapp.helpers.CheckConnection;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.helpers.TwitterHelper;
import dev.abhishek.blazeapp.ottoEvents.NetworkChanged;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

public class OwnProfileActivity extends FragmentActivity {

    TwitterUserTweetsFragment tweetsFragment;
    OwnProfileFragment      profileFragment;
    ViewPager          pager;

    String mention = "";
    getUser userTask;
    User user;

    /**
     * Stays 0 when the intent carries no "ACCOUNT_NO" extra; the stored user, the Twitter client
     * and both fragments all use this index.
     */
    int ACCOUNT_NO;

    Activity activity = this;
    /**
     * onCreate sets this to true unconditionally, so onBackPressed uses the slide-left exit
     * animation rather than slide-down.
     */
    boolean otherAnim = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be chosen before setContentView; an odd layout number selects the dark
        // theme, e.g. "3" gives parallexDark and "0" gives parallex. A value that is not a number
        // makes Integer.parseInt throw.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String layout_str = preferences.getString("tweet_layout", "0");
        int layout_no = Integer.parseInt(layout_str);
        if (layout_no % 2 != 0) {
            setTheme(R.style.parallexDark);
        } else {
            setTheme(R.style.parallex);
        }

        if (getIntent().hasExtra("ACCOUNT_NO")) {
            ACCOUNT_NO = getIntent().getIntExtra("ACCOUNT_NO", 0);
        }

        // An optional User passed by the caller sets the title at once and is given to both
        // fragments before the network lookup finishes.
        user = (User) getIntent().getSerializableExtra("user");
        if (user != null) {
            getActionBar().setTitle("@" + user.getScreenName());
            mention = user.getScreenName();
        }

        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        otherAnim = true;

        // The title below always shows the stored account's screen name, whatever the intent
        // supplied.
        mention = TwitterHelper.getNewInstance().getTwitterAskUser(this, ACCOUNT_NO).getScreenName();

        Log.e("account no", ACCOUNT_NO + "");

        getActionBar().setTitle("@" + mention);
        getActionBar().setHomeButtonEnabled(false);
        getActionBar().setIcon(R.drawable.icon_person);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#dd2c00")));
        setContentView(R.layout.activity_own_profile);

        PagerTitleStrip stripTitle = (PagerTitleStrip) findViewById(R.id.twitter_user_activity_pagerTitleStrip);


        pager = (ViewPager) findViewById(R.id.twitter_user_activity_viewPager);
        pager.setOffscreenPageLimit(3);

        stripTitle.setTextColor(Color.WHITE);

        // Same odd/even test as the theme choice, so the bar, title strip and pager colours match
        // the dark theme.
        if (layout_no % 2 != 0) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF13171F")));
            stripTitle.setBackgroundColor(Color.parseColor("#FF13171F"));
            pager.setBackgroundColor(Color.BLACK);
        }

        List<Fragment> pageFragments = new ArrayList<>();

        // List position decides page order: index 0 is the profile page, index 1 is the tweets
        // page.
        profileFragment = new OwnProfileFragment();
        profileFragment.setACCOUNT(ACCOUNT_NO);
        pageFragments.add(0, profileFragment);

        tweetsFragment = new TwitterUserTweetsFragment();
        tweetsFragment.setACCOUNT(ACCOUNT_NO);
        pageFragments.add(1, tweetsFragment);

        if (user != null) {
            tweetsFragment.setUser(user);
            profileFragment.setUser(user);
        }

        pager.setAdapter(new adapter(getSupportFragmentManager(), pageFragments));

        // Starts the background refresh of the user named by mention; getUser reads mention and
        // ACCOUNT_NO from this activity.
        if (mention != "") {
            userTask = new getUser();
            userTask.execute();
        }
        // Needed for onNetworkChanged to receive events; onDestroy unregisters so the bus holds no
        // reference to a finished activity.
        AskBus.getInstance().register(this);

        if(!CheckConnection.getInstance().check()) {
            Snackbar.with(this) // context
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT) // make it shorter
                    .text("No Internet Connection") // text to be displayed
                    .swipeToDismiss(false)
                    .show(this); // activity where it is displayed
        }
    }

    /**
     * Runs on each NetworkChanged event, re-checks connectivity and warns only when it is now
     * offline.
     */
    @Subscribe
    public void onNetworkChanged(NetworkChanged changed) {
        if(!CheckConnection.getInstance().check()) {
            Snackbar.with(this) // context
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT) // make it shorter
                    .text("No Internet Connection") // text to be displayed
                    .swipeToDismiss(false)
                    .show(this); // activity where it is displayed
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity as the app's current one while it is in the foreground; onPause
        // clears it.
        MyApp.getInstance().setActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApp.getInstance().setActivity(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AskBus.getInstance().unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the fragments' own work and the pending lookup so none of them delivers results
        // after the user leaves.
        profileFragment.cancel(); tweetsFragment.cancel();
        if (userTask != null) {
            userTask.cancel(true);
            userTask = null;
        }

        if (!otherAnim) {
            overridePendingTransition(R.anim.slide_down_in, R.anim.slide_down_out);
        } else {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
    }

    /**
     * Fetches the User for mention with the account's Twitter client off the main thread. Both
     * outcomes are posted to the main looper, because the fragments may only be touched on the UI
     * thread.
     */
    private class getUser extends AsyncTask<Void,Void,Void> {

        User user;

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);

            try {
                user = twitter.showUser(mention);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Fresh data replaces what the fragments got from the intent, and it is
                        // saved for ACCOUNT_NO so later screens read the updated user.
                        profileFragment.setPostUser(user);
                        tweetsFragment.setPostUser(user);
                        mention = user.getScreenName();
                        TwitterHelper.getNewInstance().saveTwitterUser(MyApp.getContext(), user, ACCOUNT_NO);
                    }
                });
            } catch (TwitterException e) {
                e.printStackTrace();
                // On any Twitter API failure, only the tweets page is told there is no connection.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        tweetsFragment.setNoConnection();
                    }
                });
            }
            return null;
        }
    }

    /**
     * Backs the pager with the given fragment list; the page count is the list size, so only the
     * first two titles are shown.
     */
    private class adapter extends FragmentPagerAdapter {
        List<Fragment> fragments = new ArrayList<>();
        private adapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        String[] titles = {"Profile", "Timeline", "Mentions"};


        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
