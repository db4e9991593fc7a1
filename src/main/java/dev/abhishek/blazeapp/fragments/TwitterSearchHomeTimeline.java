/*
 * Filters the account's cached home timeline by a query and shows the matching tweets. startSearch
 * loads the timeline from MyApp if it is not yet loaded, keeps tweets whose author, retweeted
 * author or text match, and binds them with TweetListAdapter and a StatusClickListener.
 * onCreateView only inflates the list, reloads the cached timeline and colours the background, so
 * no results appear until startSearch runs. The background helpers post to the main looper and
 * switch between the layout colour and the no-data or no-connection drawables.
 */
package dev.abhishek.blazeapp.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.StatusWrapper;
import dev.abhishek.blazeapp.adapters.TweetListAdapter;
import dev.abhishek.blazeapp.helpers.StatusClickListener;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Status;

public class TwitterSearchHomeTimeline extends Fragment {

    /**
     * Cached home timeline for ACCOUNT_NO; startSearch fills it on first use and onCreateView
     * reloads it each time the view is built.
     */
    List<StatusWrapper> list;
    ListView listView;
    Activity activity;
    int ACCOUNT_NO;

    public void setACCOUNT_NO(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

    public void startSearch(String query) {

        List<StatusWrapper> searchList = new ArrayList<>();

        Log.i("home timeLine search", "inside start a search");

        // startSearch can run before onCreateView, so the cache is also loaded here; a null
        // timeline becomes an empty list, which yields no matches.
        if (list == null) {
            if (MyApp.getInstance().getHomeList(ACCOUNT_NO) == null)
                list = new ArrayList<>();
            else
                list = MyApp.getInstance().getHomeList(ACCOUNT_NO);
        }

        for (StatusWrapper s : list) {
            Status status = s.getStatus();
            // For a query such as "@name" the tweet's own author is tried first; replace strips
            // every '@' and the match ignores case, so "@Bob" matches the screen name "bob".
            if (query.startsWith("@")) {
                if (status.getUser().getScreenName().equalsIgnoreCase(query.replace("@", ""))) {
                    searchList.add(s);
                    continue;
                }
            }
            // From here a retweet is judged by the original tweet: with "@bob", a retweet of bob's
            // tweet posted by alice is kept, and the text test below reads the original text.
            if (status.isRetweet()) status = status.getRetweetedStatus();
            if (query.startsWith("@")) {
                if (status.getUser().getScreenName().equalsIgnoreCase(query.replace("@", ""))) {
                    searchList.add(s);
                    continue;
                }
            }

            // Any tweet not matched by name falls through to a case-insensitive substring test, so
            // "@bob" also keeps tweets whose text contains "@bob".
            String text = status.getText().toLowerCase();
            if (text.contains(query.toLowerCase()))
                searchList.add(s);
        }

        // listView is only set in onCreateView, after onAttach. Without it no adapter is built, but
        // the no-data background is still posted.
        if (listView != null) {
            listView.setAdapter(new TweetListAdapter(searchList, activity, ACCOUNT_NO));
            listView.setOnItemClickListener(new StatusClickListener(activity, ACCOUNT_NO));
        }

        if (searchList.size() == 0)
            setListViewNodata();
    }

    public void restoreListviewBackground() {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                // Reads the preference through MyApp's context rather than the fragment's
                // activity.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
                int layout_no = Integer.parseInt(preferences.getString("tweet_layout", "0"));


                if (layout_no == 1 || layout_no == 3 || layout_no == 5 || layout_no == 7)
                    listView.setBackgroundColor(Color.parseColor("#000000"));
                else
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
                // The try catches the failure when listView is still null, as when startSearch
                // finds nothing before onCreateView has run.
                try {
                    listView.setBackgroundResource(R.drawable.no_data_background);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_twitter_search_home_timeline, container, false);
        listView = (ListView) view.findViewById(R.id.search_home_timeline_listview);

        // Replaces whatever startSearch had cached with a fresh read from MyApp.
        if (MyApp.getInstance().getHomeList(ACCOUNT_NO) == null)
            list = new ArrayList<>();
        else
            list = MyApp.getInstance().getHomeList(ACCOUNT_NO);


        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int layout_no = Integer.parseInt(preferences.getString("tweet_layout", "0"));


        if (layout_no == 1 || layout_no == 3 || layout_no == 5 || layout_no == 7)
            listView.setBackgroundColor(Color.parseColor("#000000"));
        else
            listView.setBackgroundColor(Color.parseColor("#ECECEC"));


        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

    }
}
