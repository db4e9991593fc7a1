/*
 * Shows the Twitter lists of one user and opens a chosen list through a custom-scheme view intent.
 * onCreate reads the user id and account number from the launching intent, binds the views and
 * starts GetLists. GetLists calls the Twitter API on a background thread and hands the result to
 * the main thread through posted Runnables. The userLists field is written by that background
 * thread and read by the posted Runnable, which wraps it in Adapter and hides the progress bar.
 * The list background switches between the theme colour, a no-data image and a connection-error
 * image, and a bus subscriber shows a snackbar when a network change arrives while offline.
 */
package dev.abhishek.blazeapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.nispok.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.helpers.CheckConnection;
import dev.abhishek.blazeapp.helpers.ColorScheme;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.ottoEvents.NetworkChanged;

import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.UserList;

public class UserLists extends ActionBarActivity {

    /**
     * Filled by UserLists$$ViewInjector during ButterKnife.inject; null before that call.
     */
    @InjectView(R.id.user_list_listView)
    ListView listView;
    @InjectView(R.id.userlist_progressBar)
    ProgressBarCircularIndeterminate progressBar;
    String screenName;
    Activity activity = this;
    /**
     * Account index passed to GetTwitter; 0 when the intent has no ACCOUNT_NO extra.
     */
    int ACCOUNT_NO;
    /**
     * User id whose lists are fetched; 0 if the intent has no id extra.
     */
    long id;
    /**
     * Written on the GetLists background thread and read by the Runnable it posts to the main
     * thread.
     */
    List<UserList> userLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        getSupportActionBar().show();
        setContentView(R.layout.activity_user_lists);
        // Must run after setContentView and before listView is used below, or the injected fields
        // are still null.
        ButterKnife.inject(this);
        screenName = getIntent().getStringExtra("screenName");
        id = getIntent().getLongExtra("id", 0);
        ACCOUNT_NO = getIntent().getIntExtra("ACCOUNT_NO", 0);
        new GetLists().execute();
        AskBus.getInstance().register(this);
        if (!CheckConnection.getInstance().check())
            Snackbar.with(this)
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .text("No Internet Connection")
                    .swipeToDismiss(false)
                    .show(this);
        // The preference is stored as a string; a value that is not an integer makes parseInt
        // throw NumberFormatException here.
        int layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("tweet_layout", "0"));
        // dark tweet layouts get a black list background
        if (layout_no == 1 || layout_no == 3 || layout_no == 5 || layout_no == 7)
            listView.setBackgroundColor(Color.BLACK);
        else
            listView.setBackgroundColor(Color.parseColor("#ECECEC"));
    }

    @Subscribe
    public void onNetworkChanged(NetworkChanged n) {
        if (!CheckConnection.getInstance().check())
            Snackbar.with(this)
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .text("No Internet Connection")
                    .swipeToDismiss(false)
                    .show(this);
    }

    /**
     * Posts to the main looper so any thread may call it; it applies the same colour rule as
     * onCreate, replacing an error or no-data drawable.
     */
    public void restoreListviewBackground() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(activity)
                        .getString("tweet_layout", "0"));
                if (layout_no == 1 || layout_no == 3 || layout_no == 5 || layout_no == 7)
                    listView.setBackgroundColor(Color.BLACK);
                else
                    listView.setBackgroundColor(Color.parseColor("#ECECEC"));
            }
        });
    }

    /**
     * Posted to the main thread because GetLists calls it from its background thread when a
     * TwitterException is caught.
     */
    public void setListViewConnErr() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listView.setBackgroundResource(R.drawable.no_connection);
            }
        });
    }

    private void setListViewNodata() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listView.setBackgroundResource(R.drawable.no_data_background);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus stops delivering NetworkChanged
        // events to this activity once it is destroyed.
        AskBus.getInstance().unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed finishes the activity, so the slide-left pair is used
        // for the closing transition.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private class GetLists extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The Twitter call is synchronous, which is why it runs in doInBackground and every
            // view change is posted to the main looper.
            Twitter twitter = GetTwitter.get(ACCOUNT_NO);
            try {
                userLists = twitter.getUserLists(id);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // restoreListviewBackground posts yet another Runnable, so the colour
                        // change runs after this Runnable has finished.
                        restoreListviewBackground();
                        listView.setAdapter(new Adapter(userLists, activity));
                        progressBar.setVisibility(View.GONE);
                    }
                });
                // Checked on the background thread, apart from the posted Runnable; an empty
                // result posts the no-data drawable.
                if (userLists.size() == 0) {
                    setListViewNodata();
                }
            } catch (TwitterException e) {
                e.printStackTrace();
                setListViewConnErr();
            }
            return null;
        }
    }

    /**
     * Binds each UserList to one row of userlist_layout; it holds the same list reference that
     * GetLists fetched.
     */
    private class Adapter extends BaseAdapter {

        List<UserList> userLists;
        Context context;

        private Adapter(List<UserList> userLists, Context context) {
            this.userLists = userLists;
            this.context = context;
        }

        @Override
        public int getCount() {
            return userLists.size();
        }

        @Override
        public Object getItem(int position) {
            return userLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the Twitter list id, so an item's id follows the list itself and not its
            // position.
            return userLists.get(position).getId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(R.layout.userlist_layout, null);
            TextView full_name = (TextView) v.findViewById(R.id.full_name);
            full_name.setTextColor(ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getHeader());
            TextView sub_count = (TextView) v.findViewById(R.id.subscriber_count);
            TextView member_count = (TextView) v.findViewById(R.id.members_count);
            View is_public = v.findViewById(R.id.list_is_public);
            // The private marker is only ever made visible here, never hidden, so for public lists
            // its state comes from the layout.
            if (!userLists.get(position).isPublic())
                is_public.setVisibility(View.VISIBLE);
            full_name.setText(userLists.get(position).getFullName());
            // A list with 12 subscribers reads "subscriber count=12".
            sub_count.setText("subscriber count=" + userLists.get(position).getSubscriberCount());
            member_count.setText("member count=" + userLists.get(position).getMemberCount());
            final int itemPosition = position;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent2 = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("sample-twitter-userlist:///?account=" + ACCOUNT_NO + "&list_id=" + userLists.get(itemPosition).getId()));
                    // Starting an activity from a context that is not an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK, and the intent is started through MyApp.getContext()
                    // rather than this activity.
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApp.getContext().startActivity(intent2);
                }
            });
            return v;
        }
    }
}
