/*
 * Lists Twitter users matching a text query and opens a user's profile activity when a row is
 * tapped. doASearch runs doSearch, which fetches the first page of searchUsers on a worker thread
 * and replaces the users list. onPostExecute then wraps that list in a new adapter and hides the
 * progress bar. The context given to doASearch must be an Activity, because both the task and the
 * click listener cast it. Background changes follow the same layout-parity rule as the tweet
 * search list, with no-data and no-connection drawables.
 */
package dev.abhishek.blazeapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.activities.TwitterUserActivity;
import dev.abhishek.blazeapp.adapters.TwitterUserAdapter;
import dev.abhishek.blazeapp.helpers.GetTwitter;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

public class TwitterSearchUsers extends Fragment {

    View view;
    ListView listView;
    List<User> users;
    Context context;
    String query;
    TwitterUserAdapter adapter;
    ProgressBar pb;
    int ACCOUNT_NO;

    /**
     * ACCOUNT_NO is read when the search runs and again when a row is tapped, so the value set
     * last is the one used.
     */
    public void setAccount(String query, int accountNo) {
        ACCOUNT_NO = accountNo;
    }

    public void doASearch(Context context, String query) {
        this.query = query;
        this.context = context;
        search = new doSearch();
        search.execute(query);
    }

    doSearch search;

    public void cancelSearch() {
        if (search != null) {
            search.cancel(true);
        }
    }

    public TwitterSearchUsers() {
        users = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_twitter_search_users, container, false);
        listView = (ListView) view.findViewById(R.id.twitter_search_users_listView);
        listView.setOnScrollListener(new scrollListener());
        pb = (ProgressBar) view.findViewById(R.id.twitter_search_users_progressBar);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's item comes from the adapter, and it is passed in the intent together
                // with the account number.
                User u = (User) parent.getAdapter().getItem(position);

                Intent i = new Intent(context, TwitterUserActivity.class);
                i.putExtra("user", u);
                i.putExtra("ACCOUNT_NO", ACCOUNT_NO);
                context.startActivity(i);
                ((Activity) context).overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
            }
        });
        // Odd tweet_layout values 1, 3, 5 and 7 give a black background; every other value,
        // including the default "0", gives light grey.
        int layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("tweet_layout", "0"));
        if (layout_no == 1 || layout_no == 3 || layout_no == 5 || layout_no == 7)
            listView.setBackgroundColor(0xff000000);
        else
            listView.setBackgroundColor(Color.parseColor("#ECECEC"));
        return view;
    }

    public void restoreListviewBackground() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Skipped once the fragment is detached, since the background depends on the
                // current layout preference.
                if (getActivity() != null) {
                    int layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).getString("tweet_layout", "0"));
                    if (!(layout_no == 1 || layout_no == 3 || layout_no == 5 || layout_no == 7)) {
                        listView.setBackgroundColor(Color.parseColor("#ECECEC"));
                    } else
                        listView.setBackgroundColor(0xff000000);
                }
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

    private class scrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        int oldFirstVisiblePosition;
        /**
         * This uses the same counting as the tweet list: loading clears when the item count grows
         * past the baseline and sets again within five rows of the end.
         */
        private boolean loading = true;

        private int currentPage = 0;
        int prevTotalItemCount = 0;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (totalItemCount < prevTotalItemCount) {
                currentPage = 0;
                prevTotalItemCount = totalItemCount;
                if (totalItemCount == 0) {
                    loading = true;
                }
            }

            if (loading && (totalItemCount > prevTotalItemCount)) {
                loading = false;
                prevTotalItemCount = totalItemCount;
                currentPage++;
            }

            if (!loading
                    && (totalItemCount - visibleItemCount) <= (firstVisibleItem + 5)) {
                loading = true;
            }
            oldFirstVisiblePosition = firstVisibleItem;
        }
    }

    private class doSearch extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            adapter = new TwitterUserAdapter(users, context, ACCOUNT_NO);
            listView.setAdapter(adapter);
            pb.setVisibility(View.GONE);
            // When the list is empty, the background is not restored, so the no-data drawable
            // posted from doInBackground stays visible.
            if (users.size() != 0) restoreListviewBackground();
        }

        @Override
        protected Void doInBackground(String... params) {

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pb.setVisibility(View.VISIBLE);
                }
            });

            String query1 = params[0];

            Twitter twitter = GetTwitter.get(ACCOUNT_NO);
            try {
                // Only page 1 is fetched; assigning a new list to users means onPostExecute hands
                // the fresh results to the new adapter.
                users = twitter.searchUsers(query1, 1);
                if (users.size() != 0)
                    restoreListviewBackground();
                else setListViewNodata();
            } catch (TwitterException e) {
                e.printStackTrace();
                // On failure the no-connection background is shown, but onPostExecute still runs
                // and builds an adapter from the previous users list.
                setListViewConnErr();
            }

            return null;
        }
    }
}
