/*
 * Shows a user's profile description as the only row of a list inside a scroll-tab page.
 * onCreateView builds the list with a placeholder header at position 0 and the description row at
 * position 1. It blackens the list for tweet_layout values 1, 3, 5 and 7. adjustScroll lines the
 * list up with the shared header by scrolling row 1 to a given offset. onScroll reports list
 * scrolling to mScrollTabHolder as page 1.
 */
package dev.abhishek.blazeapp.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.helpers.GetTwitter;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.User;

public class TweetUserDetailsFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener {

    View view;
    ListView listView;
    List<String> lst = new ArrayList<>();
    User user;
    Twitter twitter;
    /**
     * Lets the Runnable below pass the fragment itself, since this inside the anonymous class
     * means the Runnable.
     */
    TweetUserDetailsFragment fragment = this;
    Runnable run = new Runnable() {
        @Override
        public void run() {
            listView.setOnScrollListener(fragment);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list outlives the view, so a view made again must not add a second row.
        lst.clear();
        lst.add(0,"desc");
        view = inflater.inflate(R.layout.fragment_tweet_user_details, container, false);
        listView = (ListView) view.findViewById(R.id.twitter_user_details_listView);
        int layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("tweet_layout","0"));
        // Only these four values blacken the background; 0, 2 or 9, for example, keep the layout's
        // own colour.
        if (layout_no==1||layout_no==3||layout_no==5||layout_no==7){
            listView.setBackgroundColor(Color.BLACK);
        }
        // The placeholder header takes list position 0, which is why adjustScroll targets position
        // 1.
        listView.addHeaderView(inflater.inflate(R.layout.view_header_placeholder,null,false));
        listView.setAdapter(new adapter(lst,getActivity()));

        twitter = GetTwitter.get(0);

        return view;
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // With a target offset of 0 and the header already off screen, nothing moves. Otherwise
        // row 1 glides to scrollHeight pixels from the top over 300 ms, and run reattaches the
        // listener after 500 ms, once the animation has ended.
        if (scrollHeight == 0 && listView.getFirstVisiblePosition() >= 1) {
            return;
        }
        // Detach the scroll listener while scrolling programmatically, reattach it afterwards
        listView.setOnScrollListener(null);
        listView.smoothScrollToPositionFromTop(1, scrollHeight, 300);
        Handler handler = new Handler();
        handler.postDelayed(run, 500);

    }

    @Override
    public void onScroll(int y, int pagePosition) {

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {
        // Forwards the raw list scroll with page index 1 when a holder is set.
        if (mScrollTabHolder != null)
            mScrollTabHolder.onScroll(absListView, i, i2, i3, 1);
    }

    private class adapter extends BaseAdapter {
        List<String> list;
        Context context;

        private adapter(List<String> list,Context context) {
            this.list = list;
            this.context = context;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int i) {
            return list.get(i);
        }

        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            View v = null;
            // Only the "desc" entry produces a row; any other entry returns null. The row is
            // inflated fresh on every call, without reusing convertView.
            if (list.get(i) == "desc") {
                v = LayoutInflater.from(context).inflate(R.layout.twitter_user_details_desc, null);
                TextView textView = (TextView) v.findViewById(R.id.twitter_user_details_desc_textView);
                // With no user set, the row stays empty.
                if (user != null)
                    textView.setText(user.getDescription());
            }
            return v;
        }
    }
}
