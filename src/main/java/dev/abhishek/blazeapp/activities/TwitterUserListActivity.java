/*
 * Shows one Twitter list in two pages, profile and timeline, opened from a data URI whose
 * "account" and "list_id" query parameters pick the account and list. onCreate styles the screen
 * from the "tweet_layout" preference, builds both fragments with the account and list id, and
 * opens on the timeline. The title comes from a stored list when TwitterListHandler has one.
 * Otherwise GetData fetches the list, converts it to an AskUserList on the main thread and passes
 * it to the profile fragment. A floating button opens a blank tweet editor, and bus NetworkChanged
 * events trigger an offline snackbar.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.gc.materialdesign.views.ButtonFloat;
import com.nispok.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.database.AskUserList;
import dev.abhishek.blazeapp.database.TwitterListHandler;
import dev.abhishek.blazeapp.editors.TweetBuilder;
import dev.abhishek.blazeapp.fragments.TwitterUserListProfile;
import dev.abhishek.blazeapp.fragments.TwitterUserListStatusesFragment;
import dev.abhishek.blazeapp.helpers.CheckConnection;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.ottoEvents.NetworkChanged;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.UserList;

public class TwitterUserListActivity extends FragmentActivity {

    int ACCOUNT_NO;
    TwitterUserListProfile profileFragment;
    /**
     * Id of the list being shown; it stays 0 when the activity is started without a data URI.
     */
    long list_id;
    Activity activity = this;
    /**
     * Set only by GetData after a successful fetch and read in its onPostExecute.
     */
    AskUserList askUserList;
    boolean stopped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_up_in,R.anim.slide_up_out);

        setContentView(R.layout.activity_twitter_user_list);

        if(getIntent().getData()!=null) {
            // Both query parameters are parsed as numbers here, and these values reach the
            // fragments and the lookup below.
            this.ACCOUNT_NO = Integer.parseInt(getIntent().getData().getQueryParameter("account"));
            list_id = Long.parseLong(getIntent().getData().getQueryParameter("list_id"));
        }

        ViewPager pager = (ViewPager) findViewById(R.id.user_list_viewPager);

        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);

        int layout_no = Integer.parseInt(mSharedPreferences.getString("tweet_layout", "0"));

        ButtonFloat mentionBtn = (ButtonFloat) findViewById(R.id.tweet_button);
        mentionBtn.setRippleColor(Color.BLUE);

        // Teal is the light-style colour; odd layout numbers switch the button to the dark colour.
        mentionBtn.setBackgroundColor(Color.parseColor("#00695c"));
        if(layout_no%2!=0) {
            mentionBtn.setBackgroundColor(Color.parseColor("#FF13171F"));
        }

        mentionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TweetBuilder.class);
                startActivity(intent);
            }
        });

        PagerTitleStrip stripTitle = (PagerTitleStrip) findViewById(R.id.user_list_title_strip);

        getActionBar().setBackgroundDrawable(new
                ColorDrawable(Color.parseColor("#00695c")));
        getActionBar().setIcon(new ColorDrawable(Color.TRANSPARENT));
        stripTitle.setBackgroundColor(Color.parseColor("#00695c"));
        stripTitle.setTextColor(Color.WHITE);

        // In the dark style the status bar is left as it is. Only the light style colours it, with
        // the teal darkened by darkenColor.
        if(layout_no%2!=0) {
            getActionBar().setBackgroundDrawable(new
                    ColorDrawable(Color.parseColor("#FF13171F")));
            pager.setBackgroundColor(Color.BLACK);
            stripTitle.setTextColor(Color.WHITE);
            // The title strip is drawn one shade darker than the action bar.
            stripTitle.setBackgroundColor(darkenColor(Color.parseColor("#FF13171F")));
        }else{
            if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // let the window draw the system bar backgrounds
                window.addFlags(
                        WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // clear FLAG_TRANSLUCENT_STATUS flag:
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                window.setStatusBarColor(darkenColor(Color.parseColor("#00695c")));
            }
        }

        TwitterUserListStatusesFragment fragment = new TwitterUserListStatusesFragment();
        fragment.setACCOUNT_NO(ACCOUNT_NO);
        fragment.setList_id(list_id);

        profileFragment = new TwitterUserListProfile();
        profileFragment.setACCOUNT_NO(ACCOUNT_NO);
        profileFragment.setList_id(list_id);

        List<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(profileFragment);
        fragmentList.add(fragment);

        pager.setAdapter(new AskPagerAdapter(getSupportFragmentManager(),fragmentList));
        // Page 1 is the timeline, so the activity opens on the list's statuses with the profile
        // one swipe away.
        pager.setCurrentItem(1);

        // When the handler has a stored list, only the title is set from it; GetData runs only
        // when it returns null.
        AskUserList aul = TwitterListHandler.getHandler().getUserList(list_id,ACCOUNT_NO);
        if(aul!=null)
            getActionBar().setTitle(aul.getFullName());
        else{
            // THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of queueing
            // behind them on the default serial executor.
            new GetData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        AskBus.getInstance().register(this);

        if(!CheckConnection.getInstance().check()){
            Snackbar.with(this)
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .text("No Internet Connection")
                    .swipeToDismiss(false)
                    .show(this);
        }
    }

    /**
     * Scales the HSV value (brightness) by 0.8 and keeps hue and saturation, so a value of 0.5
     * becomes 0.4. HSVToColor without an alpha argument returns an opaque colour.
     */
    public int darkenColor(int color){
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f; // value component
        color = Color.HSVToColor(hsv);
        return color;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Together with onResume this keeps stopped true only while the activity is not visible.
        stopped = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
    }

    /**
     * Same offline check as at startup, repeated for every NetworkChanged event posted on the bus.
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
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-down exit reverses the slide-up entry played in onCreate.
        overridePendingTransition(R.anim.slide_down_in, R.anim.slide_down_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AskBus.getInstance().unregister(this);
    }

    /**
     * titles pairs with the list order built in onCreate: 0 is Profile and 1 is Timeline.
     */
    private class AskPagerAdapter extends FragmentPagerAdapter{

        String[] titles = {"Profile", "Timeline"};
        List<Fragment> fragmentList;

        public AskPagerAdapter(FragmentManager fm,List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int i) {
            return fragmentList.get(i);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    /**
     * Looks up the list on a worker thread and hands the result to the profile fragment and the
     * action bar on the main thread.
     */
    private class GetData extends AsyncTask<Void,Void,Void>{

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // the list stays unset when loading it failed
            if (askUserList == null) {
                return;
            }
            profileFragment.setAskUserList(askUserList);
            getActionBar().setTitle(askUserList.getFullName());
        }

        @Override
        protected Void doInBackground(Void... params) {
            GetTwitter getTwitter = GetTwitter.getInstance();
            final Twitter twitter = getTwitter.get(ACCOUNT_NO);
            try {
                // A blocking network call. On TwitterException the stack trace is printed and
                // askUserList stays null.
                final UserList userList = twitter.showUserList(list_id);

                Handler handler =  new Handler(Looper.getMainLooper());
                // The runnable is queued on the main looper before doInBackground returns, and
                // AsyncTask delivers onPostExecute on the main thread after that, so the field is
                // set before it is checked.
                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        // Copies the fetched list into the app's own AskUserList: name, slug, id,
                        // member and subscriber counts, public flag, description and the owner's
                        // screen name.
                        askUserList = new AskUserList(userList.getFullName(),
                                userList.getSlug(),userList.getId(),userList.getMemberCount(),
                                userList.getSubscriberCount(),userList.isPublic(),
                                userList.getDescription(),userList.getUser().getScreenName());
                    }
                });

            } catch (TwitterException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
