/*
 * Shows the statuses of one Twitter list in a swipe-to-refresh ListView and loads older ones as
 * the user scrolls. The first load and each refresh start GetListStatuses with list_id and
 * ACCOUNT_NO. The result comes back over the AskBus event bus as GotListStatusesEvent or
 * GotListStatusesFailedEvent, and the handlers either rebuild the adapter or show an error
 * background. After a load, a scrollListener watches the row count and starts getMoreStatuses near
 * the bottom of the list; that task appends older statuses to the same adapter on the main thread.
 * setList_id and setACCOUNT_NO must be called before the view is created, because onCreateView
 * reads both.
 */
package dev.abhishek.blazeapp.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.adapters.TweetListAdapter;
import dev.abhishek.blazeapp.asyncTasks.GetListStatuses;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.helpers.StatusClickListener;
import dev.abhishek.blazeapp.ottoEvents.GotListStatusesEvent;
import dev.abhishek.blazeapp.ottoEvents.GotListStatusesFailedEvent;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Paging;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TwitterUserListStatusesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Picks the account whose Twitter client, adapter and click listener this fragment uses;
     * onCreateView reads it, so it has to be set before the view exists.
     */
    public void setACCOUNT_NO(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

    int ACCOUNT_NO;
    long list_id;
    ListView listView;
    SwipeRefreshLayout refreshLayout;
    TweetListAdapter adapter;
    /**
     * Set in onAttach, which runs before onCreateView, so the click listener built there already
     * gets the activity.
     */
    Activity activity;


    public void setList_id(long list_id) {
        this.list_id = list_id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets the @Subscribe handlers below receive load results; the unregister
        // in onDestroy stops the bus from delivering to this fragment after it is destroyed.
        AskBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AskBus.getInstance().unregister(this);
    }


    /**
     * Keeps the first load's task so cancel() can stop it.
     */
    AsyncTask getListStatuses;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_twitter_user_list_statuses, container, false);
        listView = (ListView) view.findViewById(R.id.twitter_user_list_statuses_listView);
        // The footer counts as one extra row in the totals that scrollListener sees.
        listView.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.load_more_footer, null));
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        refreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(new StatusClickListener(activity, ACCOUNT_NO));
        // This adapter is not attached to the list; the list view gets its adapter only in
        // onGetUserListStatuses.
        adapter = new TweetListAdapter(new ArrayList<dev.abhishek.blazeapp.StatusWrapper>(), getActivity(), ACCOUNT_NO);
        // tweet_layout is stored as a string; values 1, 3, 5 and 7 get a black list background.
        int layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("tweet_layout", "0"));
        if (layout_no == 1 || layout_no == 3 || layout_no == 5 || layout_no == 7) {
            listView.setBackgroundColor(Color.BLACK);
        }
        getListStatuses = new GetListStatuses(list_id, ACCOUNT_NO).execute();
        // The spinner stays on until one of the two bus handlers clears it.
        refreshLayout.setRefreshing(true);
        return view;
    }

    /**
     * Posting to the main looper lets this run from any thread; a layout value of 1, 3, 5 or 7
     * gives black, and any other value gives #ECECEC.
     */
    public void restoreListviewBackground() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                int layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("tweet_layout", "0"));
                if (layout_no == 1 || layout_no == 3 || layout_no == 5 || layout_no == 7) {
                    listView.setBackgroundColor(Color.BLACK);
                } else {
                    listView.setBackgroundColor(Color.parseColor("#ECECEC"));
                }
            }
        });
    }

    public void setListViewConnErr() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listView.setBackgroundResource(R.drawable.no_connection);
            }
        });
    }

    private void setListViewNodata() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listView.setBackgroundResource(R.drawable.no_data_background);
            }
        });
    }

    @Subscribe
    public void onGetUserListStatuses(GotListStatusesEvent event) {
        List<twitter4j.Status> statuses;
        statuses = event.getStatusList();
        adapter = new TweetListAdapter(new ArrayList<dev.abhishek.blazeapp.StatusWrapper>(), getActivity(), ACCOUNT_NO);
        listView.setAdapter(adapter);
        for (int i = statuses.size() - 1; i >= 0; i--) {
            adapter.addStatus(statuses.get(i));
        }
        restoreListviewBackground();
        adapter.notifyDataSetChanged();
        listView.setOnScrollListener(new scrollListener());
        // restoreListviewBackground has already posted its work, and the main looper runs posts in
        // order, so this no-data background replaces the restored one.
        if (statuses.size() == 0) {
            setListViewNodata();
        }
        refreshLayout.setRefreshing(false);
    }

    @Subscribe
    public void error(GotListStatusesFailedEvent event) {
        setListViewConnErr();
        refreshLayout.setRefreshing(false);
    }


    @Override
    public void onRefresh() {
        // The result arrives through the same bus handlers as the first load.
        new GetListStatuses(list_id, ACCOUNT_NO).execute();
    }

    getMoreStatuses getMore;

    /**
     * cancel(true) allows the running doInBackground to be interrupted; the null checks skip tasks
     * that were never started.
     */
    public void cancel() {
        if (getMore != null)
            getMore.cancel(true);
        if (getListStatuses != null)
            getListStatuses.cancel(true);
    }

    /**
     * Requests the next page when the last visible row comes within five rows of the end. For
     * example, 20 statuses plus the footer give a total of 21; with 8 rows visible, a first
     * position of 8 gives 21 - 8 = 13 <= 8 + 5, so getMoreStatuses starts.
     */
    private class scrollListener implements AbsListView.OnScrollListener {
        int oldFirstVisiblePosition;
        int prevTotalItemCount = 0;
        private boolean loading = true;
        private int currentPage = 0;

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Pause image loading only while flinging
            if (scrollState != SCROLL_STATE_IDLE && scrollState != SCROLL_STATE_TOUCH_SCROLL) {
                ImageLoader.getInstance().pause();
            } else {
                ImageLoader.getInstance().resume();
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisiblePosition, int visibleItemCount, int totalItemCount) {
            if (totalItemCount == 0) {
                loading = true;
            }
            // A smaller total means the adapter was replaced, so the page count and the baseline
            // restart from the new total.
            if (totalItemCount < prevTotalItemCount) {
                this.currentPage = 0;
                this.prevTotalItemCount = totalItemCount;
                if (totalItemCount == 0) {
                    this.loading = true;
                }
            }
            // A total above the baseline means a page arrived, and only then can another fetch
            // start. If a fetch fails or returns nothing, the total does not grow, so loading
            // stays true and this listener requests no further page.
            if (loading && (totalItemCount > prevTotalItemCount)) {
                loading = false;
                prevTotalItemCount = totalItemCount;
                currentPage++;
            }
            // A short list triggers this at once: with 5 rows all visible, 5 - 5 = 0 <= 0 + 5.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisiblePosition + 5)) {
                loading = true;
                getMore = new getMoreStatuses();
                getMore.execute();
            }
            oldFirstVisiblePosition = firstVisiblePosition;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Fetches up to 50 list statuses, older than the last shown row. They are
     * appended on the main thread.
     */
    private class getMoreStatuses extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Handler handler = new Handler(Looper.getMainLooper());
            final List<twitter4j.Status> statuses;
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
            // The client is used on this background thread; only the adapter work is posted to the
            // main looper.
            Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
            try {
                Paging paging = new Paging();
                if (adapter.getCount() > 0)
                    paging.setMaxId(adapter.getItemId(adapter.getCount() - 1) - 1);
                paging.setCount(50);
                statuses = twitter.getUserListStatuses(list_id, paging);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Statuses are appended in the order the API returned them.
                        for (int i = 0; i < statuses.size(); i++) {
                            adapter.addMoreStatus(statuses.get(i));
                            Log.i("twitter search", "added tweet");
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (TwitterException e) {
                e.printStackTrace();
            }
            return null;
        }
    }


}
