/*
 * Shows a user's favorited tweets in a pull-to-refresh list that loads older pages as the user
 * scrolls. onCreate reads the user id and account from the intent, sets up the refresh layout and
 * list, and starts GetStatuses. GetStatuses fetches favorites on a background thread and posts a
 * new TweetListAdapter to the main thread. Once that load lands, scrollListener is attached; near
 * the end of the list it starts getMoreStatuses, which fetches up to 50 older favorites and
 * appends them to the same adapter. The get and getMore fields hold the latest tasks, so onRefresh
 * and onDestroy can cancel them.
 */
package dev.abhishek.blazeapp.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nispok.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.Constants;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.adapters.TweetListAdapter;
import dev.abhishek.blazeapp.helpers.CheckConnection;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.helpers.StatusClickListener;
import dev.abhishek.blazeapp.ottoEvents.NetworkChanged;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Paging;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class UserStatuses extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Replaced by a new instance on each GetStatuses run and appended to by getMoreStatuses; null
     * until the first load is posted.
     */
    TweetListAdapter adapter;
    String screenName;
    long id;
    int ACCOUNT_NO, TYPE;
    Activity activity = this;
    /**
     * Reassigned by GetStatuses on its background thread, then read by the Runnable it posts.
     */
    List<twitter4j.Status> statusList = new ArrayList<>();
    /**
     * Latest pagination task, kept so onDestroy can cancel it; get plays the same part for full
     * loads and is also cancelled by onRefresh.
     */
    getMoreStatuses getMore;
    GetStatuses get;
    @InjectView(R.id.user_statuses_listView)
    ListView listView;
    @InjectView(R.id.user_statuses_refreshLayout)
    SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        setContentView(R.layout.activity_user_statuses);
        getSupportActionBar().show();
        ButterKnife.inject(this);
        screenName = getIntent().getStringExtra("screenName");
        id = getIntent().getLongExtra("id", 0);
        ACCOUNT_NO = getIntent().getIntExtra("ACCOUNT_NO", 0);
        // TYPE falls back to GET_FAVORITES when the extra is absent.
        TYPE = getIntent().getIntExtra("TYPE", Constants.GET_FAVORITES);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.MAGENTA, Color.BLUE);
        // Scales the spinner in and moves it from offset 0 to 100 pixels from the top.
        refreshLayout.setProgressViewOffset(true, 0, 100);
        // Added before any adapter is set; on older Android releases addFooterView must come
        // before setAdapter.
        listView.addFooterView(LayoutInflater.from(activity).inflate(R.layout.load_more_footer, null));
        // Clicks on tweet rows go to StatusClickListener with the same account number.
        listView.setOnItemClickListener(new StatusClickListener(activity, ACCOUNT_NO));
        int layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("tweet_layout", "0"));
        // dark tweet layouts get a black list background
        if (layout_no == 1 || layout_no == 3 || layout_no == 5 || layout_no == 7)
            listView.setBackgroundColor(Color.BLACK);
        else
            listView.setBackgroundColor(Color.parseColor("#ECECEC"));
        get = new GetStatuses();
        get.execute();
        AskBus.getInstance().register(this);
        if (!CheckConnection.getInstance().check())
            Snackbar.with(this)
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .text("No Internet Connection")
                    .swipeToDismiss(false)
                    .show(this);
        // The spinner stays on until GetStatuses posts setRefreshing(false), or shows the
        // connection error.
        refreshLayout.setRefreshing(true);
    }

    /**
     * Main-thread repost of the colour rule from onCreate, clearing any error or no-data drawable.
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
     * Also stops the refresh spinner, because a failed GetStatuses never reaches its own
     * setRefreshing(false).
     */
    public void setListViewConnErr() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listView.setBackgroundResource(R.drawable.no_connection);
                refreshLayout.setRefreshing(false);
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

    @Subscribe
    public void onNetworkChanged(NetworkChanged n) {
        if (!CheckConnection.getInstance().check())
            Snackbar.with(this)
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .text("No Internet Connection")
                    .swipeToDismiss(false)
                    .show(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (get != null)
            get.cancel(true);
        if (getMore != null)
            getMore.cancel(true);
        AskBus.getInstance().unregister(this);
    }

    /**
     * Called by the pull gesture; the previous full load is cancelled and a new GetStatuses builds
     * the adapter again from scratch.
     */
    @Override
    public void onRefresh() {
        if (get != null)
            get.cancel(true);
        get = new GetStatuses();
        get.execute();
    }

    private class GetStatuses extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Log.i("twitter user tweets", "fetching tweets for user");
            Twitter twitter = GetTwitter.get(ACCOUNT_NO);
            try {
                // Fetches the default page of the user's favorites; on a TwitterException nothing
                // is posted and the connection-error drawable is shown instead.
                statusList = twitter.getFavorites(id);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A new empty adapter on every run, so a refresh drops the pages loaded
                        // earlier instead of merging with them.
                        adapter = new TweetListAdapter(new ArrayList<dev.abhishek.blazeapp.StatusWrapper>(), activity, ACCOUNT_NO);
                        listView.setAdapter(adapter);
                        // Fed from the end backwards: for three statuses, addStatus receives
                        // indices 2, 1, then 0.
                        for (int i = statusList.size() - 1; i >= 0; i--) {
                            adapter.addStatus(statusList.get(i));
                        }
                        adapter.notifyDataSetChanged();
                        restoreListviewBackground();
                        // Zero favorites shows the no-data drawable over an empty list. Posted
                        // after the restore above, so it lands last.
                        if(statusList.size() == 0) {
                            setListViewNodata();
                        }
                        refreshLayout.setRefreshing(false);
                        // Attached after the adapter exists, so getMoreStatuses always finds one;
                        // each full load installs a new listener whose counters start from zero.
                        listView.setOnScrollListener(new scrollListener());
                    }
                });
            } catch (TwitterException e) {
                e.printStackTrace();
                setListViewConnErr();
            }
            return null;
        }
    }

    private class getMoreStatuses extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                }
            });
            Twitter twitter = GetTwitter.get(ACCOUNT_NO);
            try {
                Paging paging = new Paging();
                // max_id is inclusive, so one below the oldest shown item's id. With an empty
                // adapter, no max_id is set and the newest page is fetched.
                if (adapter != null && adapter.getCount() > 0)
                    paging.setMaxId((adapter.getItemId(adapter.getCount() - 1) - 1));
                // Up to 50 favorites per page. Example: if the oldest shown tweet has id 1000,
                // max_id is 999 and the page holds tweets with ids up to 999.
                paging.setCount(50);
                final List<twitter4j.Status> statuses = twitter.getFavorites(id, paging);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < statuses.size(); i++) {
                            // Appended through addMoreStatus in the order the API returned them.
                            adapter.addMoreStatus(statuses.get(i));
                            Log.i("twitter search", "added tweet");
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (TwitterException e) {
                // Only logged: the screen does not change, and the scroll listener's loading flag
                // stays set.
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Pauses image loading during a fling and resumes when idle or touch-scrolling.
     */
    private class scrollListener implements AbsListView.OnScrollListener {
        int oldFirstVisiblePosition;
        int prevTotalItemCount = 0;
        /**
         * Starts true, so the first onScroll with items records the count as a baseline instead of
         * requesting a page.
         */
        private boolean loading = true;
        private int currentPage = 0;

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL)
                ImageLoader.getInstance().resume();
            else
                ImageLoader.getInstance().pause();
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisiblePosition, int visibleItemCount, int totalItemCount) {
            if (totalItemCount == 0) loading = true;

            // A smaller count means the adapter was replaced, for example by a refresh, so the
            // baseline drops to the new count.
            if (totalItemCount < prevTotalItemCount) {
                this.currentPage = 0;
                this.prevTotalItemCount = totalItemCount;
                if (totalItemCount == 0) {
                    loading = true;
                }
            }
            // Growth in the count marks a finished page: going from 21 to 71 items clears loading
            // and makes 71 the new baseline.
            if (loading && (totalItemCount > prevTotalItemCount)) {
                loading = false;
                prevTotalItemCount = totalItemCount;
                currentPage++;
            }

            // load the next page when near the end of the list
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisiblePosition + 5)) {
                // Set before the task starts, so later scroll events request nothing more until
                // the count grows. Example: with 71 items, 8 visible and the first visible at 60,
                // 63 <= 65, so a page is requested.
                loading = true;
                getMore = new getMoreStatuses();
                getMore.execute();
            }
            oldFirstVisiblePosition = firstVisiblePosition;
        }
    }
}
