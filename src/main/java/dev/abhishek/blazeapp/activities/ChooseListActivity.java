/*
 * Lets the user pick one of an account's Twitter lists to add a given screen name to. onCreate
 * reads the account number and screen name from the intent, fills the list from stored lists, and
 * wires a floating button that opens AddListActivity. Tapping a row starts TwitterUserService to
 * add the user to that list's id and closes the screen. While registered on the bus, between
 * onCreate and onDestroy, it replaces the adapter when GotUserLists arrives for the account and
 * appends a list when a ListCreated event reports success for it.
 */
package dev.abhishek.blazeapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFloat;
import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.database.AskUserList;
import dev.abhishek.blazeapp.database.TwitterListHandler;
import dev.abhishek.blazeapp.helpers.ColorScheme;
import dev.abhishek.blazeapp.ottoEvents.GotUserLists;
import dev.abhishek.blazeapp.ottoEvents.ListCreated;
import dev.abhishek.blazeapp.services.TwitterUserService;

import java.util.List;

import twitter4j.UserList;

public class ChooseListActivity extends ActionBarActivity {
    /**
     * Kept for use inside anonymous listeners, where this would mean the listener.
     */
    Activity activity = this;
    ListView listView;
    /**
     * Read from the "account_no" extra, 0 when absent; each incoming event's account is compared
     * with it so events for other accounts are ignored.
     */
    int ACCOUNT_NO;
    adapter listAdapter;
    /**
     * Screen name of the user being added to a list; it reaches the service inside a one-element
     * array.
     */
    String screenName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide-right animation when entering; onBackPressed and the row click use the slide-left
        // pair when leaving.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        Integer.parseInt(pref.getString("tweet_layout", "0"));

        getSupportActionBar().show();
        setContentView(R.layout.activity_choose_list);
        ACCOUNT_NO = getIntent().getIntExtra("account_no", 0);
        screenName = getIntent().getStringExtra("screen_name");
        listView = (ListView) findViewById(R.id.choose_list_listView);
        AskBus.getInstance().register(this);
        ButtonFloat newList = (ButtonFloat) findViewById(R.id.new_list);
        newList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent create_list = new Intent(activity, AddListActivity.class);
                // The extra key here is "ACCOUNT", which differs from the "account_no" key this
                // screen reads for itself.
                create_list.putExtra("ACCOUNT", ACCOUNT_NO);
                activity.startActivity(create_list);
            }
        });
        List<AskUserList> lists = TwitterListHandler.getHandler().getAllUserLists(ACCOUNT_NO);
        listAdapter = new adapter(this, lists);
        listView.setAdapter(listAdapter);
        // The service takes an array of screen names, and this screen sends only one; the final
        // array lets the anonymous listener capture it.
        final String strings[] = new String[1];
        strings[0] = screenName;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //add user to list
                Log.i("userList", "item clicked0");
                // getItemId returns the list's Twitter id, so the service receives the chosen
                // list, not the row position.
                TwitterUserService.startActionAddUserToList(activity, ACCOUNT_NO, strings, listView.getAdapter().getItemId(position));
                Log.i("userList", "item clicked1");
                // The screen closes right after starting the service, so the outcome of the add is
                // not shown here.
                activity.finish();
                activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });
    }

    @Subscribe
    public void userListAdded(final ListCreated event) {
        //add to current list
        Log.e("userlist ", "list added");
        // Bus events may come from a worker thread; posting to the main looper keeps the adapter
        // change and redraw on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Failed creations and lists created for other accounts are both ignored.
                if (event.isSuccessful()) {
                    if (event.getACCOUNT_NO() == ACCOUNT_NO) {
                        UserList u = event.getList();
                        // The AskUserList is built from the UserList's full name, slug, id, member
                        // and subscriber counts, visibility, description and owner screen name.
                        listAdapter.add(new AskUserList(u.getFullName(), u.getSlug(), u.getId(), u.getMemberCount(), u.getSubscriberCount(), u.isPublic(), u.getDescription(), u.getUser().getScreenName()));
                        // add only changes the backing list; this call makes the ListView redraw
                        // with the new row.
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Subscribe
    public void onGetLists(GotUserLists event) {
        // Lists fetched for another account are not this screen's.
        if (event.getACCOUNT_NO() != ACCOUNT_NO)
            return;
        List<AskUserList> lists = event.getUserLists();
        // Fetched lists replace the whole adapter, which lists created later are added to, and the
        // click handler is set again in the same way as in onCreate.
        listAdapter = new adapter(this, lists);
        listView.setAdapter(listAdapter);
        //add user to list on click
        final String strings[] = new String[1];
        strings[0] = screenName;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //add user to list
                Log.i("userList", "item clicked0");
                TwitterUserService.startActionAddUserToList(activity, ACCOUNT_NO, strings, listView.getAdapter().getItemId(position));
                Log.i("userList", "item clicked1");
                activity.finish();
                activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AskBus.getInstance().unregister(this);
    }

    /**
     * add appends to the same list object that was passed to the constructor, so the caller's list
     * grows too.
     */
    private class adapter extends BaseAdapter {
        Context context;
        List<AskUserList> lists;

        private adapter(Context context, List<AskUserList> lists) {
            this.context = context;
            this.lists = lists;
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int i) {
            return lists.get(i);
        }

        @Override
        public long getItemId(int i) {
            return lists.get(i).getId();
        }

        public void add(AskUserList u) {
            lists.add(u);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            viewholder holder = new viewholder();
            View row = convertView;
            if (convertView == null) {
                // The "tweet_layout" preference picks one of four row layouts; it is read only
                // when a new row is inflated, and a non-numeric value makes Integer.valueOf throw
                // NumberFormatException.
                int style = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).getString("tweet_layout", "0"));
                // Even values take the light layouts and odd values the dark ones; 0 and 1 use the
                // plain layouts and higher values the "falt" ones, so 2 gives userlist_layout_falt
                // and 3 gives userlist_layout_falt_dark.
                if (style % 2 == 0) {
                    if (style == 0 || style == 1) {
                        row = LayoutInflater.from(context).inflate(R.layout.userlist_layout, null);
                    } else {
                        row = LayoutInflater.from(context).inflate(R.layout.userlist_layout_falt, null);
                    }
                } else {
                    if (style == 0 || style == 1) {
                        row = LayoutInflater.from(context).inflate(R.layout.userlist_layout_dark, null);
                    } else {
                        row = LayoutInflater.from(context).inflate(R.layout.userlist_layout_falt_dark, null);
                    }
                }
                holder.fullName = (TextView) row.findViewById(R.id.full_name);
                holder.sub_count = (TextView) row.findViewById(R.id.subscriber_count);
                holder.isPublic = row.findViewById(R.id.list_is_public);
                holder.member_count = (TextView) row.findViewById(R.id.members_count);
                // Storing the holder on the row lets a recycled convertView skip the findViewById
                // lookups.
                row.setTag(holder);
            } else {
                holder = (viewholder) row.getTag();
            }
            // Header colour, marker and texts are set on every call because a recycled row still
            // carries the previous item's values.
            holder.fullName.setTextColor(ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getHeader());
            // The marker is visible only for lists that are not public.
            holder.isPublic.setVisibility(lists.get(i).isPublic() ? View.GONE : View.VISIBLE);
            holder.fullName.setText(lists.get(i).getFullName());
            holder.sub_count.setText("subscribers: " + lists.get(i).getSubscriberCount());
            holder.member_count.setText("members: " + lists.get(i).getMemberCount());
            return row;
        }

        /**
         * Caches the child views of one row so they are looked up once per inflated row.
         */
        private class viewholder {
            TextView fullName;
            TextView sub_count;
            View isPublic;
            TextView member_count;
        }
    }
}
