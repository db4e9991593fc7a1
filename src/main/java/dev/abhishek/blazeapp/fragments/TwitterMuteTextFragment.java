/*
 * Lists the text mutes stored for one account, each row showing the muted text, a delete button
 * and an enabled checkbox. onCreateView loads them synchronously from TwitterMuteHandler. Delete
 * and checkbox clicks write back to that store and then change the adapter's list. The hosting
 * activity from onAttach serves as the inflation context.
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
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.database.TextMute;
import dev.abhishek.blazeapp.database.TwitterMuteHandler;

import java.util.List;

public class TwitterMuteTextFragment extends Fragment {
    View view;
    Activity activity;
    ListView listView;
    adapter listAdapter;
    /**
     * Must be set before onCreateView, which loads the text mutes for this account.
     */
    int  ACCOUNT_NO;

    public void setACCOUNT_NO(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_twitter_mute_text, container, false);
        listView = (ListView) view.findViewById(R.id.twitter_text_mute_listView);

        // Odd layout values 1, 3, 5 and 7 give a black background and all others #ECECEC; parseInt
        // throws on a non-numeric preference.
        int layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("tweet_layout", "0"));
        if(layout_no==1 || layout_no==3 || layout_no==5 || layout_no==7) {
            listView.setBackgroundColor(Color.BLACK);
        }else {
            listView.setBackgroundColor(Color.parseColor("#ECECEC"));
        }
        List<TextMute> textMuteList = TwitterMuteHandler.getHandler().getAllTextMutes(ACCOUNT_NO);
        // An empty list posts the no-data drawable to the main looper, so it runs after the color
        // above and replaces it.
        if (textMuteList.size() == 0) {
            setListViewNodata();
        }
        // activity was stored in onAttach, which the framework calls before onCreateView.
        listAdapter = new adapter(textMuteList, activity);
        listView.setAdapter(listAdapter);

        return view;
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

    private class RemoveClickListener implements View.OnClickListener{
        TextMute mute;
        int no;

        private RemoveClickListener(TextMute mute,int no) {
            this.mute = mute;
            this.no=no;
        }

        @Override
        public void onClick(View view) {
           // Store first, then adapter: remove(no) drops the entry at the bound position and calls
           // notifyDataSetChanged, so the visible rows are rebound with new positions.
           TwitterMuteHandler.getHandler().removeTextMute(mute, ACCOUNT_NO);
            listAdapter.remove(no);
        }
    }
    private class EnabledClickListener implements View.OnClickListener{
        TextMute mute;

        private EnabledClickListener(TextMute mute) {
            this.mute = mute;
        }

        @Override
        public void onClick(View view) {
            // The CheckBox has already toggled when onClick runs, so isChecked gives the new
            // state, which is set on the shared TextMute and then saved.
            if(((CheckBox) view).isChecked()) {
                mute.setEnabled(true);
            } else {
                mute.setEnabled(false);
            }
            TwitterMuteHandler.getHandler().updateTextMute(this.mute, ACCOUNT_NO);
        }
    }
    private class adapter extends BaseAdapter{
        List<TextMute> muteList;
        Context context;

        private adapter(List<TextMute> muteList, Context context) {
            this.muteList = muteList;
            this.context = context;
        }
        public void remove(int i) {
            muteList.remove(i);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return muteList.size();
        }

        @Override
        public Object getItem(int i) {
            return muteList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            final TextMute mute = muteList.get(i);
                // A fresh row is inflated on every call and convertView is ignored, so each bind
                // gets new views and new listeners.
                convertView = LayoutInflater.from(context).inflate(R.layout.text_mute, null);
                final TextView textView = (TextView) convertView.findViewById(R.id.text_mute_textView);
                ImageButton delete = (ImageButton) convertView.findViewById(R.id.text_mute_delete);
                final CheckBox enabledCheckBox = (CheckBox) convertView.findViewById(R.id.text_mute_enabled);
                textView.setText(mute.getText());
            delete.setOnClickListener(new RemoveClickListener(mute,i));
                if(muteList.get(i).isEnabled()) {
                    enabledCheckBox.setChecked(true);
                } else {
                    enabledCheckBox.setChecked(false);
                }
            enabledCheckBox.setOnClickListener(new EnabledClickListener(mute));
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }
}
