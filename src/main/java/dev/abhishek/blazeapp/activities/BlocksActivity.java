/*
 * Shows the blocked users of one account and opens a user's mention screen when a row is tapped.
 * onCreate fills the list from the stored block list for the ACCOUNT_NO extra and registers on the
 * event bus. The refresh menu item asks TwitterUtilityService for a fresh block list. The
 * GotBlocks event that follows is handled in gotBlock, which swaps in a new adapter on the main
 * thread. Registering in onCreate is paired with unregistering in onDestroy, so events stop once
 * the screen is gone.
 */
package dev.abhishek.blazeapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nispok.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.database.TwitterMuteHandler;
import dev.abhishek.blazeapp.helpers.AskTwitterUser;
import dev.abhishek.blazeapp.helpers.CheckConnection;
import dev.abhishek.blazeapp.ottoEvents.GotBlocks;
import dev.abhishek.blazeapp.services.TwitterUtilityService;

import java.util.ArrayList;
import java.util.List;

import twitter4j.User;

public class BlocksActivity extends ActionBarActivity {
    Activity activity = this;
    ListView listView;
    /**
     * Account index from the intent, 0 when absent; it tags the refresh request and filters
     * incoming GotBlocks events.
     */
    int ACCOUNT_NO;
    /**
     * gotBlock replaces this wholesale, so the click listener reads it through the field instead
     * of keeping the first adapter.
     */
    adapter blockAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocks);
        getSupportActionBar().show();
        ACCOUNT_NO = getIntent().getIntExtra("ACCOUNT_NO", 0);

        listView = (ListView) findViewById(R.id.blocks_listView);
        List<AskTwitterUser> users = TwitterMuteHandler.getHandler().getBlockList(ACCOUNT_NO);
        blockAdapter = new adapter(users);
        listView.setAdapter(blockAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns the AskTwitterUser behind the tapped row, so the screen name in
                // the URI matches what the row shows.
                AskTwitterUser user = (AskTwitterUser) blockAdapter.getItem(position);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Account index and screen name travel as query parameters; for account 1 and
                // screen name "bob" the URI ends in "?account=1&mention=bob".
                intent.setData(Uri.parse("example-twitter-mention:///" + "?account=" + ACCOUNT_NO + "&mention=" + user.getScreenName()));
                startActivity(intent);
            }
        });

        // Registered after the adapter and listView are set, so an event arriving at once finds
        // them ready.
        AskBus.getInstance().register(this);
        //snackbar
        if (!CheckConnection.getInstance().check()) {
            Snackbar.with(this)
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .text("No Internet Connection")
                    .show(this);

        }
    }

    @Override
    protected void onDestroy() {
        overridePendingTransition(R.anim.slide_down_in, R.anim.slide_down_out);
        AskBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void gotBlock(final GotBlocks event) {
        // Bus events may be posted from a worker thread and views may only be touched on the main
        // thread, so the work is posted to the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Without this check, a refresh for another account would overwrite this account's
                // list.
                if (event.getACCOUNT_NO() == ACCOUNT_NO) {
                    List<AskTwitterUser> blockList = new ArrayList<AskTwitterUser>();
                    for (User u : event.getUsers()) {
                        // Only the screen name, name, id and larger profile image URL are kept
                        // from each twitter4j User.
                        blockList.add(new AskTwitterUser(u.getScreenName(), u.getName(), u.getId(), u.getBiggerProfileImageURL()));
                    }
                    blockAdapter = new adapter(blockList);
                    listView.setAdapter(blockAdapter);
                    blockAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.blocks, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // refreshes the block list
        if (id == R.id.action_settings) {
            // Nothing comes back here; the result arrives later as a GotBlocks event handled by
            // gotBlock.
            TwitterUtilityService.startActionGetBlockList(this, ACCOUNT_NO);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rows show name and screen name, and item ids are the users' Twitter ids.
     */
    private class adapter extends BaseAdapter {
        List<AskTwitterUser> users;

        private adapter(List<AskTwitterUser> users) {
            this.users = users;
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return users.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row from block_user_layout; convertView is not consulted.
            View row = LayoutInflater.from(activity).inflate(R.layout.block_user_layout, null);

            TextView Name = (TextView) row.findViewById(R.id.textView);
            TextView screenName = (TextView) row.findViewById(R.id.textView2);
            Name.setText(users.get(position).getName());
            screenName.setText(users.get(position).getScreenName());
            return row;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }
}
