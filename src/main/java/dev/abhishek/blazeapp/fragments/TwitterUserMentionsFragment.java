/*
 * Shows replies addressed to one user, found by searching "to:@" plus the user's screen name, in a
 * swipe-to-refresh ListView, and loads older replies while the user scrolls. getStatuses runs the
 * first search, of up to 100 tweets, on a background thread and posts a rebuilt adapter to the
 * main thread. start, setPostUser, onRefresh and onCreateView (when a user is already set) launch
 * it. After each load, a scrollListener starts getMoreStatuses near the bottom; that task searches
 * below the last row and appends the results. Both tasks share the query field and the adapter,
 * and background work reaches the list only through posts to the main looper.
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

import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.adapters.TweetListAdapter;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.helpers.StatusClickListener;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

public class TwitterUserMentionsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    View view;
    ListView listView;
    /**
     * Stays null until setUser or setPostUser sets it; both search tasks read its screen name.
     */
    User user = null;
    SwipeRefreshLayout refreshLayout;
    /**
     * The current first-load task, which start and onRefresh cancel and replace.
     */
    getStatuses get;
    getMoreStatuses getMore;
    TweetListAdapter adapter;
    /**
     * Written by both search tasks; each one builds a new Query before searching.
     */
    Query query;
    Activity activity;

    /**
     * Selects the Twitter client and is passed to the adapter and the click listener, so
     * setACCOUNT must be called before onCreateView.
     */
    int ACCOUNT_NO;

    public void setUser(User user) {
        this.user = user;
    }

    public void setACCOUNT(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_twitter_user_mentions, container, false);
        listView = (ListView) view.findViewById(R.id.pull_to_refresh_listView);
        // activity comes from onAttach, which runs before this method.
        listView.setOnItemClickListener(new StatusClickListener(activity, ACCOUNT_NO));
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.user_tweets_swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.MAGENTA, Color.BLUE);
        // The spinner scales in and travels from offset 0 to 100 pixels.
        refreshLayout.setProgressViewOffset(true, 0, 100);
        listView.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.load_more_footer, null));
        // Uses the same rule as restoreListviewBackground: layout values 1, 3, 5 and 7 get a black
        // background.
        int layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).getString("tweet_layout", "0"));
        if (layout_no == 1 || layout_no == 3 || layout_no == 5 || layout_no == 7) {
            listView.setBackgroundColor(Color.BLACK);
        }
        // Without a user the list stays empty until setPostUser starts a search.
        if (user != null) {
            get = new getStatuses();
            get.execute();
            refreshLayout.setRefreshing(true);
        }
        return view;
    }

    public void cancel() {
        if (get != null)
            get.cancel(true);
        if (getMore != null)
            getMore.cancel(true);
    }

    public void setPostUser(User user) {
        this.user = user;
        // The catch covers a call made before onCreateView, when refreshLayout is still null; by
        // that point the task has already started.
        try {
            get = new getStatuses();
            get.execute();
            refreshLayout.setRefreshing(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posted to the main looper so it can run from any thread; a layout value of 1, 3, 5 or 7
     * gives black, and any other value gives #ECECEC.
     */
    public void restoreListviewBackground() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                int layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).getString("tweet_layout", "0"));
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

    /**
     * Posted so that getStatuses can call it from its background thread after a failed search.
     */
    public void setNoConnection() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listView.setBackgroundResource(R.drawable.no_connection);
            }
        });

    }

    /**
     * Any running first-load task is cancelled before a new one starts; after that, both branches
     * start the search and show the spinner.
     */
    public void start() {
        if (get == null) {
            get = new getStatuses();
            get.execute();
            refreshLayout.setRefreshing(true);
        } else {
            get.cancel(true);
            get = new getStatuses();
            get.execute();
            refreshLayout.setRefreshing(true);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // With no user yet there is nothing to fetch, so only the spinner is stopped.
        if (user == null) {
            refreshLayout.setRefreshing(false);
            return;
        }
        if (get != null)
            get.cancel(true);
        get = new getStatuses();
        get.execute();
    }

    private class getStatuses extends AsyncTask<Void, Void, Void> {
        /**
         * Starts empty and is replaced by the search result; the posted runnable reads it later on
         * the main thread.
         */
        List<twitter4j.Status> statusList = new ArrayList<>();

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Also clears the spinner when the search threw, because the posted runnable runs only
            // on success.
            refreshLayout.setRefreshing(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.i("twitter user tweets", "fetching tweets for user");
            Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
            try {
                // Builds a search for tweets addressed to the user, capped at 100 results.
                query = new Query("to:@" + user.getScreenName());
                query.setCount(100);
                QueryResult result = twitter.search(query);
                statusList = result.getTweets();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A new adapter is built every time, so a refresh drops pages appended
                        // earlier; tweets go to addStatus from the last index to the first.
                        adapter = new TweetListAdapter(new ArrayList<dev.abhishek.blazeapp.StatusWrapper>(), activity, ACCOUNT_NO);
                        restoreListviewBackground();
                        listView.setAdapter(adapter);
                        for (int i = statusList.size() - 1; i >= 0; i--) {
                            adapter.addStatus(statusList.get(i));
                        }
                        adapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                        // A fresh listener restarts the paging state for the new list.
                        listView.setOnScrollListener(new scrollListener());
                        Log.i("twitter user tweets", "fetching tweets for user on post execute");
                        // Posted after the restore above, so the no-data background stays.
                        if (statusList.size() == 0) {
                            setListViewNodata();
                        }
                    }
                });
            } catch (TwitterException e) {
                e.printStackTrace();
                // On failure the current adapter is kept and only the background changes.
                setNoConnection();
            }
            return null;
        }
    }

    /**
     * Fetches up to 50 older replies for paging. The search starts below the last shown row, and
     * the results are appended on the main thread.
     */
    private class getMoreStatuses extends AsyncTask<Void, Void, Void> {
        /**
         * Counts searches by this task that returned no tweets; the fetch runs only while the
         * count is below 3.
         */
        int emptyPages = 0;

        @Override
        protected Void doInBackground(Void... params) {
            if (emptyPages < 3) {
                Handler handler = new Handler(Looper.getMainLooper());
                final List<twitter4j.Status> tweets;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
                try {
                    // Replaces the shared query field that getStatuses also writes.
                    query = new Query("to:@" + user.getScreenName());
                    query.setCount(50);
                    // maxId is inclusive, so one below the last shown row. With no rows yet, no
                    // maxId is set, so the search starts from the newest replies.
                    if (adapter != null && adapter.getCount() > 0)
                        query.setMaxId(adapter.getItemId(adapter.getCount() - 1) - 1);
                    QueryResult result = twitter.search(query);
                    tweets = result.getTweets();
                    if (tweets.size() == 0) {
                        emptyPages++;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Tweets are appended in the order the search returned them.
                            for (int i = 0; i < tweets.size(); i++) {
                                adapter.addMoreStatus(tweets.get(i));
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (TwitterException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Loads the next page when the last visible row is within five rows of the end. For example, a
     * first search returning 3 tweets gives 4 rows with the footer. If all 4 fit on screen, the
     * first onScroll sees the total rise above 0 and clears loading. Then 4 - 4 = 0 <= 0 + 5, so
     * getMoreStatuses starts at once.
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
            // A drop in the total means a new adapter was set, so the baseline follows it down.
            if (totalItemCount < prevTotalItemCount) {
                this.currentPage = 0;
                this.prevTotalItemCount = totalItemCount;
                if (totalItemCount == 0) {
                    this.loading = true;
                }
            }
            // Growth past the baseline marks a finished page and allows the next request.
            if (loading && (totalItemCount > prevTotalItemCount)) {
                loading = false;
                prevTotalItemCount = totalItemCount;
                currentPage++;
            }
            // loading is set before the task starts, so further scroll events do not start more
            // tasks. It is cleared only when the total grows, so an empty or failed page stops
            // further requests from this listener.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisiblePosition + 5)) {
                loading = true;
                getMore = new getMoreStatuses();
                getMore.execute();
            }
            oldFirstVisiblePosition = firstVisiblePosition;
        }
    }
}
