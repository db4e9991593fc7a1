/*
 * Lists the retweet mutes stored for one account, each row showing screen name, name, a remove
 * button and an enabled checkbox. The data is read synchronously from TwitterMuteHandler in
 * onCreateView, and clicks write straight back to that store before changing the adapter's list.
 * The hosting activity, captured in onAttach, is the adapter's inflation context. Public helpers
 * let other code switch the list background to a no-connection image or back to the color for the
 * current layout preference.
 */
package dev.abhishek.blazeapp.fragments;

import android.app.Activity;
import android.content.Context;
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

public class TwitterMuteRetweetFragment extends Fragment {
    View view;
    Activity activity;
    ListView listView;
    adapter listAdapter;
    /**
     * Must be set before onCreateView, which loads the mutes for this account.
     */
    int  ACCOUNT_NO;

    public void setACCOUNT_NO(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_twitter_mute_retweet, container, false);
        listView = (ListView) view.findViewById(R.id.twitter_user_mute_listView);
        List<UserMute> userMuteList = TwitterMuteHandler.getHandler().getAllUserRetweets(ACCOUNT_NO);
        // Odd layout values 1, 3, 5 and 7 give a black background and all others #ECECEC; parseInt
        // throws on a non-numeric preference.
        int layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("tweet_layout", "0"));
        if(layout_no==1 || layout_no==3 || layout_no==5 || layout_no==7) {
            listView.setBackgroundColor(Color.BLACK);
        }else {
            listView.setBackgroundColor(Color.parseColor("#ECECEC"));
        }

                // The no-data drawable is posted to the main looper, so it runs after the color
                // set above and replaces it.
                if (userMuteList.size() == 0) {
                    setListViewNodata();
                }
                // activity was stored in onAttach, which the framework calls before onCreateView.
                listAdapter = new adapter(userMuteList, activity);
                listView.setAdapter(listAdapter);

        return view;
    }
    public void restoreListviewBackground(){
        // Posting to the main looper lets this be called from any thread; it needs listView, so
        // only after onCreateView.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("tweet_layout", "0"));
                if(layout_no==1 || layout_no==3 || layout_no==5 || layout_no==7) {
                    listView.setBackgroundColor(Color.BLACK);
                }else {
                    listView.setBackgroundColor(Color.parseColor("#ECECEC"));
                }
            }
        });
    }
    public void setListViewConnErr(){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listView.setBackgroundResource(R.drawable.no_connection);
            }
        });
    }
    private void setListViewNodata(){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listView.setBackgroundResource(R.drawable.no_data_background);
            }
        });
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity=activity;
    }

    /**
     * Deletes the mute from the store, then drops position no from the adapter list, which also
     * refreshes the view.
     */
    private class RemoveClickListener implements View.OnClickListener{
        UserMute mute;
        /**
         * Row position taken when the row was bound; notifyDataSetChanged rebinds the visible
         * rows, so the remaining rows get listeners with their new positions.
         */
        int no;

        private RemoveClickListener(UserMute mute,int no) {
            this.mute = mute;
            this.no=no;
        }

        @Override
        public void onClick(View view) {
           TwitterMuteHandler.getHandler().removeUserRetweet(mute,ACCOUNT_NO);
            listAdapter.remove(no);
        }
    }
    private class EnabledClickListener implements View.OnClickListener{
        UserMute  mute;

        private EnabledClickListener(UserMute mute) {
            this.mute = mute;
        }

        @Override
        public void onClick(View view) {
            // The CheckBox has already toggled when onClick runs, so isChecked is the new state;
            // it is written to the shared UserMute object and then saved.
            if(((CheckBox) view).isChecked()) {
                mute.setEnabled(true);
            } else {
                mute.setEnabled(false);
            }
            TwitterMuteHandler.getHandler().updateUserRetweet(mute, ACCOUNT_NO);
        }
    }
    private class adapter extends BaseAdapter{
        List<UserMute> list;
        Context context;

        private adapter(List<UserMute> list, Context context) {
            this.list = list;
            this.context = context;
        }

        public void remove(int i) {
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
            return list.get(i).getId();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            final UserMute mute = list.get(i);
                // A new row is inflated on every call and convertView is ignored, so each bind
                // gets fresh views and fresh listeners.
                convertView = LayoutInflater.from(context).inflate(R.layout.twitter_mute_user, null);
                final TextView screenName = (TextView) convertView.findViewById(R.id.mute_user_screenName);
                final TextView name = (TextView) convertView.findViewById(R.id.mute_user_name);
                final Button remove_btn = (Button) convertView.findViewById(R.id.twitter_mute_remove);
                final CheckBox enabled = (CheckBox) convertView.findViewById(R.id.twitter_mute_enable);
            remove_btn.setOnClickListener(new RemoveClickListener(mute,i));
                screenName.setText("@" + mute.getScreenName());
                name.setText("" + mute.getName());
                   if(list.get(i).isEnabled()) {
                      enabled.setChecked(true);
                   }else {
                      enabled.setChecked(false);
                   }
            enabled.setOnClickListener(new EnabledClickListener(mute));
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }
}
