/*
 * Shows tweet search results in a pull-to-refresh list, running each twitter4j search on a
 * background AsyncTask and posting every view change to the main thread. A caller sets the account
 * with setSearchTermAndAccount and then starts doASearch with an Activity context and a Query.
 * doSearch fills statusList, builds a fresh adapter and attaches a new scrollListener. Near the
 * end of the list, that listener uses the shared result field's nextQuery to append the next page.
 * The list background switches between a layout-dependent colour, a no-data drawable and a
 * no-connection drawable.
 */
package dev.abhishek.blazeapp.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.StatusWrapper;
import dev.abhishek.blazeapp.adapters.TweetListAdapter;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.helpers.StatusClickListener;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TwitterSearchTweets extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    ListView listView;
    SwipeRefreshLayout refreshLayout;
    View v;
    TweetListAdapter adapter;
    List<StatusWrapper> statusList = new ArrayList<>();
    Query query;
    Context c;
    int ACCOUNT_NO;
    Activity activity;

    /**
     * On a broadcast whose "typeof" extra contains "favorite", swaps the old status for the new
     * one in the adapter and redraws the list; a toast reports when updateStatus returns false.
     */
    private BroadcastReceiver favoriteAndReTweetReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getStringExtra("typeof").contains("favorite")) {
                        Log.i("receive", "is a favorite");
                        boolean result = adapter.updateStatus((twitter4j.Status) intent.getSerializableExtra("status"), (twitter4j.Status) intent.getSerializableExtra("newStatus"));
                        adapter.notifyDataSetChanged();
                        if (!result)
                            Toast.makeText(context, "favorite not updated", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "not a favorite", Toast.LENGTH_SHORT).show();
                    }
                }
            };


    /**
     * Must run before onCreateView, because the click listener built there copies ACCOUNT_NO's
     * value at that moment.
     */
    public void setSearchTermAndAccount(String query, int no) {
        ACCOUNT_NO = no;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_twitter_search_tweets, container, false);
        listView = (ListView) v.findViewById(R.id.twitter_search_tweets_listView);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.twitter_search_tweets_refreshLayout);
        refreshLayout.setProgressViewOffset(false, 10, 100);
        refreshLayout.setColorSchemeColors(0xffff0000, 0xffff00ff, 0xff00ffff, 0xff0000ff, 0xff000000);
        // The preference string is parsed as an int, and the odd layouts 1, 3, 5 and 7 get a black
        // list background; with no preference set, "0" is used and the default background stays.
        int layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).getString("tweet_layout", "0"));
        if (layout_no == 1 || layout_no == 3 || layout_no == 5 || layout_no == 7) {
            listView.setBackgroundColor(0xff000000);
        }

        listView.setOnItemClickListener(new StatusClickListener(activity, ACCOUNT_NO));
        return v;
    }

    /**
     * Posted to the main looper so it can be called from doSearch's worker thread; it also undoes
     * an earlier no-data or no-connection drawable.
     */
    public void restoreListviewBackground() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).getString("tweet_layout", "0"));
                if (!(layout_no == 1 || layout_no == 3 || layout_no == 5 || layout_no == 7)) {
                    listView.setBackgroundColor(Color.parseColor("#ECECEC"));
                } else
                    listView.setBackgroundColor(0xff000000);
            }
        });
    }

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
    public void onStop() {
        super.onStop();
    }

    /**
     * The context is cast to Activity inside the task, so it must be one; the query is kept so
     * that onRefresh can repeat it.
     */
    public void doASearch(Context context, Query query) {
        this.query = query;
        this.c = context;
        search = new doSearch();
        search.execute(query);
    }

    QueryResult result;

    /**
     * cancel(true) interrupts the worker thread and makes AsyncTask skip onPostExecute.
     */
    public void cancelSearch() {
        if (search != null) {
            search.cancel(true);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // Pulling to refresh repeats the last query; before any search, the spinner is stopped at
        // once so it does not spin forever.
        if (query != null)
            new doSearch().execute(query);
        else
            refreshLayout.setRefreshing(false);

    }

    doSearch search;

    private class doSearch extends AsyncTask<Query, Void, Void> {


        @Override
        protected Void doInBackground(Query... params) {
            Query query = params[0];
            // This sets 50 tweets per page on the caller's Query object, so later refreshes and
            // nextQuery pages keep that size.
            query.count(50);
            ((Activity) c).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });

            Twitter twitter = GetTwitter.get(ACCOUNT_NO);

            try {
                // The response is stored in the shared result field, which scrollListener later
                // reads for hasNext and nextQuery.
                result = twitter.search(query);
                Log.i("search", result.toString());
                List<twitter4j.Status> l = result.getTweets();
                // The list is cleared and refilled so that a refresh replaces the results instead
                // of adding to them.
                statusList.clear();
                for (int i = 0; i < l.size(); i++) {
                    statusList.add(i, new StatusWrapper(l.get(i)));
                }
                Log.i("search", statusList.toString() + " ");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A new adapter and a new scrollListener are installed for every search,
                        // so paging state starts again from zero.
                        adapter = new TweetListAdapter(statusList, activity, ACCOUNT_NO);
                        restoreListviewBackground();
                        listView.setAdapter(adapter);
                        refreshLayout.setRefreshing(false);
                        listView.setOnScrollListener(new scrollListener());
                        // Posted after the restore above, so the no-data background stays.
                        if (l.size() == 0)
                            setListViewNodata();
                    }
                });
            } catch (TwitterException e) {
                // A failed request shows the no-connection background and stops the spinner; the
                // list keeps its old adapter.
                setListViewConnErr();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Decides when to load the next page from the item counts that onScroll reports.
     */
    private class scrollListener implements AbsListView.OnScrollListener {

        int oldFirstVisiblePosition;
        int prevTotalItemCount = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // image loading is paused only while flinging
            if (scrollState != SCROLL_STATE_IDLE && scrollState != SCROLL_STATE_TOUCH_SCROLL)
                ImageLoader.getInstance().pause();
            else
                ImageLoader.getInstance().resume();
        }

        private boolean loading = true;
        private int currentPage = 0;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // The item count falls when a new, shorter adapter is installed, so the baseline is
            // reset; at zero items the listener waits until items appear.
            if (totalItemCount < prevTotalItemCount) {
                currentPage = 0;
                prevTotalItemCount = totalItemCount;
                if (totalItemCount == 0) {
                    loading = true;
                }
            }

            // A growing item count means the last load has arrived: for example, going from 50 to
            // 100 items clears loading and records 100 as the new baseline.
            if (loading && (totalItemCount > prevTotalItemCount)) {
                loading = false;
                prevTotalItemCount = totalItemCount;
                currentPage++;
            }

            // near the end of the list: fetch the next page of results
            if (!loading
                    && (totalItemCount - visibleItemCount) <= (firstVisibleItem + 5)) {
                // loading is set before the request, so later scroll events don't start a second
                // fetch until the item count grows again; when there is no next page, it stays set
                // and paging stops.
                loading = true;
                // Another page is requested only if the last page had tweets and the response
                // reports more.
                if (result.getTweets().size() > 0 && result.hasNext())
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            // Runs after both success and TwitterException, so the spinner never
                            // stays on after a page load.
                            refreshLayout.setRefreshing(false);
                        }

                        @Override
                        protected Void doInBackground(Void... params) {

                            ((Activity) c).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });

                            Query nextQuery = result.nextQuery();
                            Twitter twitter = GetTwitter.get(ACCOUNT_NO);

                            try {
                                ((Activity) c).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshLayout.setRefreshing(true);
                                    }
                                });
                                result = twitter.search(nextQuery);
                                Log.i("search", result.toString());
                                final List<twitter4j.Status> l = result.getTweets();

                                // Tweets are appended on the main thread because the adapter backs
                                // the visible ListView.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (int i = 0; i < l.size(); i++) {
                                            adapter.addMoreStatus(l.get(i));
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
                    }.execute();
            }
            oldFirstVisiblePosition = firstVisibleItem;
        }
    }
}
