/*
 * Shows the saved searches of one account and reports the chosen search's query to the host.
 * onCreateView binds the searches kept in SavedSearchHandler and, only if there are none, starts a
 * getSavedSearchesFromNetwork task; a swipe refresh cancels any running task and starts a new one.
 * The task fetches the searches from Twitter in the background and stores them through
 * SavedSearchHandler. On the main thread it then replaces the adapter and background, or shows the
 * no-connection drawable on failure. Row clicks go to the SavedSearchClickedListener set by the
 * host, which must be set before any row is tapped.
 */
package dev.abhishek.blazeapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.adapters.SavedSearchAdapter;
import dev.abhishek.blazeapp.database.AskSavedSearch;
import dev.abhishek.blazeapp.database.SavedSearchHandler;
import dev.abhishek.blazeapp.helpers.ColorSchemes;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.services.TwitterUtilityService;

import java.util.ArrayList;
import java.util.List;

import twitter4j.SavedSearch;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TwitterSearchSavedSearches extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    ListView listView;
    /**
     * Written by the background task with the fetched searches, then read back in onPostExecute
     * and by the click listener it installs; it starts empty.
     */
    List<SavedSearch> savedSearchList = new ArrayList<>();
    View view;
    /**
     * The running or last task, kept so cancelSearch and onRefresh can cancel it.
     */
    getSavedSearchesFromNetwork search;
    SavedSearchClickedListener savedSearchClickedListener;
    int ACCOUNT_NO;
    Activity activity;
    SwipeRefreshLayout refreshLayout;

    /**
     * Must be called before onCreateView, since the account decides which stored searches load and
     * which account the task fetches for.
     */
    public void setACCOUNT(int ACCOUNT) {
        this.ACCOUNT_NO = ACCOUNT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_twitter_search_saved_searches, container, false);


        listView = (ListView) view.findViewById(R.id.twitter_search_saved_searches_listView);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.BLACK, Color.BLUE, Color.RED, Color.GREEN);

        List<AskSavedSearch> savedSearches = SavedSearchHandler.getHandler().getSavedSearchList(ACCOUNT_NO);

        // Fetching only when the local store is empty means stored searches show without a network
        // call until the user pulls to refresh.
        if (savedSearches.size() == 0) {
            search = new getSavedSearchesFromNetwork();
            search.execute();
        }

        // The stored list is shown at once, even while the fetch runs; onPostExecute later swaps
        // in a new adapter.
        listView.setAdapter(new SavedSearchAdapter(savedSearches, getActivity(), ACCOUNT_NO));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads from whichever adapter is current, so this still finds the right search
                // after a refresh has replaced the adapter.
                savedSearchClickedListener.OnSavedSearchClicked(((AskSavedSearch) listView.getAdapter().getItem(i)).getQuery());
            }
        });
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int layout_no = Integer.parseInt(preferences.getString("tweet_layout", "0"));


        if (layout_no == 1 || layout_no == 3 || layout_no == 5 || layout_no == 7)
            listView.setBackgroundColor(Color.parseColor("#000000"));
        else
            listView.setBackgroundColor(Color.parseColor("#ECECEC"));

        // An empty store shows the no-data drawable until a fetch result replaces it.
        if (savedSearches.size() == 0) setListViewNodata();

        return view;
    }

    public void restoreListviewBackground() {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                int layout_no = Integer.parseInt(preferences.getString("tweet_layout", "0"));


                if (layout_no == 1 || layout_no == 3 || layout_no == 5 || layout_no == 7) {
                    listView.setBackgroundColor(Color.parseColor("#000000"));
                    // Only this method sets the black divider; onCreateView sets the colour alone.
                    listView.setDivider(new ColorDrawable(Color.BLACK));
                } else
                    listView.setBackgroundColor(Color.parseColor("#ECECEC"));

            }
        });

    }

    public void setListViewConnErr() {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                listView.setBackgroundResource(R.drawable.no_connection);
            }
        });
    }

    private void setListViewNodata() {

        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                listView.setBackgroundResource(R.drawable.no_data_background);
            }
        });
    }

    public void cancelSearch() {
        // cancel(true) may interrupt the background fetch, and a cancelled AsyncTask does not get
        // onPostExecute, so its results never replace the list.
        if (search != null)
            search.cancel(true);
    }

    public void setSavedSearchClickedListener(SavedSearchClickedListener savedSearchClickedListener) {
        this.savedSearchClickedListener = savedSearchClickedListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

    }

    @Override
    public void onRefresh() {
        // Cancelling first means only the newest task reaches onPostExecute and updates the list.
        if (search != null)
            search.cancel(true);

        search = new getSavedSearchesFromNetwork();
        search.execute();
    }

    private class adapter extends BaseAdapter {
        List<AskSavedSearch> savedSearchList = new ArrayList<>();
        Context context;

        private adapter(List<AskSavedSearch> savedSearchList, Context context) {
            this.savedSearchList = savedSearchList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return savedSearchList.size();
        }

        @Override
        public Object getItem(int i) {
            return savedSearchList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return savedSearchList.get(i).getId();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            final AskSavedSearch savedSearch = savedSearchList.get(i);

            View child = LayoutInflater.from(context).inflate(R.layout.saved_search_layout, null);

            TextView text = (TextView) child.findViewById(R.id.saved_search_text);
            text.setText(savedSearch.getName());
            text.setTextColor(ColorSchemes.line.getHeader());
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    savedSearchClickedListener.OnSavedSearchClicked(savedSearch.getQuery());
                }
            });

            ImageView delete = (ImageView) child.findViewById(R.id.imageButton2);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TwitterUtilityService.startActionDeleteSearch(context, savedSearch, ACCOUNT_NO);
                }
            });

            return child;
        }
    }

    /**
     * Fetches the account's saved searches off the main thread; doInBackground fills
     * savedSearchList and failed, and onPostExecute turns them into rows on the main thread.
     */
    private class getSavedSearchesFromNetwork extends AsyncTask<Void, Void, Void> {

        boolean failed = false;

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Stops the swipe spinner whether the fetch succeeded or failed.
            refreshLayout.setRefreshing(false);

            // A failed request keeps the list as shown and shows the connection error.
            if (failed) {
                setListViewConnErr();
                return;
            }

            List<AskSavedSearch> savedSearchItems = new ArrayList<>();

            // savedSearchList is the field written in doInBackground, and AsyncTask makes that
            // write visible here.
            for (SavedSearch s : savedSearchList) {
                // Converts each twitter4j SavedSearch into the stored AskSavedSearch form, with
                // the creation date as epoch milliseconds.
                savedSearchItems.add(new AskSavedSearch(s.getName(), s.getQuery(), s.getId(), s.getCreatedAt().getTime()));
            }

            // The colour set by restoreListviewBackground replaces any no-data or no-connection
            // drawable left from earlier.
            if (savedSearchItems.size() == 0)
                setListViewNodata();
            else
                restoreListviewBackground();

            // A new adapter built from the fresh items replaces the one from onCreateView, and the
            // click listener is replaced with it.
            listView.setAdapter(new SavedSearchAdapter(savedSearchItems, getActivity(), ACCOUNT_NO));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Uses savedSearchList rather than the adapter; the indexes agree because
                    // savedSearchItems was built from it in the same order.
                    savedSearchClickedListener.OnSavedSearchClicked(savedSearchList.get(i).getQuery());
                }
            });
        }

        @Override
        protected Void doInBackground(Void... voids) {

            Twitter mTwitter = GetTwitter.get(ACCOUNT_NO);
            try {
                Log.i("saved search", "getting saved serach");
                // getSavedSearches performs the network request, so this call must stay off the
                // main thread.
                savedSearchList = mTwitter.getSavedSearches();
                // Replaces the stored searches for the account, so the next onCreateView shows
                // them without fetching.
                SavedSearchHandler.getHandler().renewSavedSearchList(savedSearchList, ACCOUNT_NO);
            } catch (TwitterException e) {
                e.printStackTrace();
                failed = true;
            }


            return null;
        }
    }

    /**
     * Implemented by the host to receive the query string of the tapped saved search from the row
     * click handlers here.
     */
    public  interface SavedSearchClickedListener{
        void OnSavedSearchClicked(String s);
    }
}
