/*
 * Lists the muted users stored for one account and lets each one be switched on or off or deleted.
 * The host sets the account with setACCOUNT_NO before the view is built. onCreateView then loads
 * that account's mutes from TwitterMuteHandler, colours the list from the "tweet_layout"
 * preference and binds an adapter over the loaded list. The two row listeners write each change
 * back through TwitterMuteHandler for the same account, and a removal also drops the entry from
 * the adapter's list so the row disappears at once.
 */
package dev.abhishek.blazeapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.database.TwitterMuteHandler;
import dev.abhishek.blazeapp.database.UserMute;

import java.util.List;

public class TwitterMuteUsersFragment extends Fragment {

    /**
     * Account whose mutes are loaded and updated; it stays 0 unless setACCOUNT_NO is called before
     * onCreateView.
     */
    int ACCOUNT_NO;

    ListView listView;
    View view;
    Activity activity;

    adapter muteAdapter;


    public void setACCOUNT_NO(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

    public TwitterMuteUsersFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_twitter_mute_users, container, false);
        listView = (ListView) view.findViewById(R.id.twitter_user_mute_listView);

        List<UserMute> userMuteList = TwitterMuteHandler.getHandler().getAllUserMutes(ACCOUNT_NO);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The preference is stored as a string, so a non-numeric value makes parseInt throw here,
        // and an unset preference parses "0".
        int layout_no = Integer.parseInt(preferences.getString("tweet_layout", "0"));

        // Only 1, 3, 5 and 7 get a black list; every other value, including the default 0, gets
        // #ECECEC.
        if (layout_no == 1 || layout_no == 3 || layout_no == 5 || layout_no == 7)
            listView.setBackgroundColor(Color.parseColor("#000000"));
        else
            listView.setBackgroundColor(Color.parseColor("#ECECEC"));

        // This is posted to the main looper, so the no-data drawable replaces the colour set above
        // after this method returns; the adapter is still attached even when the list is empty.
        if (userMuteList.size() == 0) setListViewNodata();

        // activity comes from onAttach, which runs before onCreateView, and is the context the
        // adapter inflates rows with.
        muteAdapter= new adapter(userMuteList, activity);
        listView.setAdapter(muteAdapter);
        return view;
    }

    public void restoreListviewBackground() {

        // Posting to the main looper lets this be called from any thread, but listView must
        // already be set by onCreateView when the runnable runs.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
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
                listView.setBackgroundResource(R.drawable.no_data_background);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

    }

    private class adapter extends BaseAdapter{
        List<UserMute> list;
        Context context;

        private adapter(List<UserMute> list, Context context) {
            this.list = list;
            this.context = context;
        }

        /**
         * Removes by position from the same list the fragment loaded, then notifies so the
         * ListView calls getView again; rows after i are rebound with their new positions, e.g.
         * removing 1 from [a, b, c] makes c's remove button use 1.
         */
        public void remove(int i){

            list.remove(i);
            notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the stored mute's id, so an id stays tied to its entry as positions shift.
            return list.get(i).getId();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            final UserMute mute = list.get(i);
            final int no = i;

            // The recycled view argument is not used, so each call inflates a fresh row and
            // attaches fresh listeners.
            View child = LayoutInflater.from(context).inflate(R.layout.twitter_mute_user, null);

            TextView screenName = (TextView) child.findViewById(R.id.mute_user_screenName);
            TextView name = (TextView) child.findViewById(R.id.mute_user_name);
            Button remove = (Button) child.findViewById(R.id.twitter_mute_remove);
            CheckBox enabledBox = (CheckBox) child.findViewById(R.id.twitter_mute_enable);

            remove.setOnClickListener(new RemoveClickListener(mute, no));

            screenName.setText("@"+mute.getScreenName());
            name.setText(""+mute.getName());

            // The checkbox shows the stored flag each time the row is bound.
            if (list.get(i).isEnabled()) enabledBox.setChecked(true);
            else enabledBox.setChecked(false);

            enabledBox.setOnClickListener(new EnabledClickListener(mute));


            return child;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Holds the same UserMute instance as the adapter's list, so the flag changed here is also
     * what the next getView shows.
     */
    private class EnabledClickListener implements View.OnClickListener{
        UserMute mute;
        private EnabledClickListener(UserMute mute) {
            this.mute = mute;
        }

        @Override
        public void onClick(View view) {
            CheckBox enabledBox = (CheckBox) view;

            // By the time onClick runs the CheckBox has already toggled, so isChecked gives the
            // new state.
            if (enabledBox.isChecked()) mute.setEnabled(true);
            else mute.setEnabled(false);

            TwitterMuteHandler.getHandler().updateUserMute(mute, ACCOUNT_NO);

        }
    }
    private class RemoveClickListener implements View.OnClickListener{

        UserMute mute;
        /**
         * Position captured when the row was bound; it stays valid because each removal triggers a
         * rebind of the visible rows.
         */
        int no;
        private RemoveClickListener(UserMute mute, int no) {
            this.mute = mute;
            this.no = no;
        }

        @Override
        public void onClick(View view) {

            // The stored mute is deleted first, then the entry and its row are removed from the
            // adapter.
            TwitterMuteHandler.getHandler().removeUserMute(mute, ACCOUNT_NO);
            muteAdapter.remove(no);
        }

    }


}
