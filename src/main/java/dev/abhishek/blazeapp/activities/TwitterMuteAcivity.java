/*
 * Shows a swipeable pager of three mute-list pages (muted users, muted text, muted retweets) for
 * one account, and announces on the app bus when the user leaves it. The account number comes from
 * the launching intent and is handed to every page before the pager's adapter is built. Pressing
 * back posts a MuteEvent carrying that account number, then closes the screen with a slide-down
 * transition.
 */
package dev.abhishek.blazeapp.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.fragments.TwitterMuteRetweetFragment;
import dev.abhishek.blazeapp.fragments.TwitterMuteTextFragment;
import dev.abhishek.blazeapp.fragments.TwitterMuteUsersFragment;
import dev.abhishek.blazeapp.ottoEvents.MuteEvent;

import java.util.ArrayList;
import java.util.List;

public class TwitterMuteAcivity extends ActionBarActivity {

    /**
     * Account index from the "ACCOUNT_NO" intent extra, 0 when the extra is absent; every page and
     * the MuteEvent use it.
     */
    int ACCOUNT_NO;
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("tweet_layout", "0"));

        setContentView(R.layout.activity_twitter_mute_acivity);

        ACCOUNT_NO = getIntent().getIntExtra("ACCOUNT_NO", 0);
        pager = (ViewPager) findViewById(R.id.mute_pager);

        List<Fragment> list = new ArrayList<Fragment>();

        TwitterMuteUsersFragment muteUsersFragment = new TwitterMuteUsersFragment();
        muteUsersFragment.setACCOUNT_NO(ACCOUNT_NO);

        TwitterMuteTextFragment muteTextFragment = new TwitterMuteTextFragment();
        muteTextFragment.setACCOUNT_NO(ACCOUNT_NO);

        TwitterMuteRetweetFragment muteRetweetFragment = new TwitterMuteRetweetFragment();
        muteRetweetFragment.setACCOUNT_NO(ACCOUNT_NO);

        // Insertion order fixes the page positions 0, 1 and 2, and it must line up with the
        // adapter's names array for the titles to match.
        list.add(muteUsersFragment);
        list.add(muteTextFragment);
        list.add(muteRetweetFragment);

        pager.setAdapter(new adapter(getSupportFragmentManager(), list));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Posted only on the back-button path, after the default back handling, so other exits
        // from this screen post no MuteEvent.
        AskBus.getInstance().post(new MuteEvent(ACCOUNT_NO, true));

        finish();
        overridePendingTransition(R.anim.slide_down_in, R.anim.slide_down_out);
    }


    /**
     * Serves the fragments handed in by onCreate and looks up each page title by position in a
     * fixed three-entry array.
     */
    private class adapter extends FragmentPagerAdapter  {
        List<Fragment> list = new ArrayList<Fragment>();
        String[] names = {"Muted Users", "Muted Text", "Muted Retweets"};
        private adapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A list longer than the names array would throw ArrayIndexOutOfBoundsException when
            // the title of position 3 is requested.
            return names[position];
        }

        @Override
        public Fragment getItem(int i) {
            return list.get(i);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }
}
