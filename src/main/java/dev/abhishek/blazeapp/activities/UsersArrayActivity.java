/*
 * Shows Twitter users in a ListView, loaded by the getUsers AsyncTask according to the TYPE extra,
 * with a SearchView that filters the users loaded so far by name or screen name. A fetch runs off
 * the main thread, stores the next cursor and posts a runnable to the main thread. That runnable
 * appends the new users both to userArrayList, the search source, and to the adapter.
 * scrollListener starts another getUsers near the bottom of the list. In picking modes the
 * adapter's checkboxes fill checkedUids, and Done posts them on the AskBus. The activity registers
 * on the bus in onCreate and unregisters in onDestroy, which also cancels the running task.
 */
package dev.abhishek.blazeapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.nispok.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.Constants;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.helpers.CheckConnection;
import dev.abhishek.blazeapp.helpers.ColorScheme;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.ottoEvents.ListOfUsersReceived;
import dev.abhishek.blazeapp.ottoEvents.NetworkChanged;

import java.util.ArrayList;
import java.util.List;

import twitter4j.IDs;
import twitter4j.PagableResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

/**
 * Lists Twitter users for the request kind in the TYPE extra. The picking types
 * (DELETE_LIST_MEMBERS, CREATE_LIST_MEMBERS_FOLLOWINGS, CREATE_LIST_MEMBERS_FOLLOWERS) add
 * checkboxes, and Done posts the picked user ids on the bus as a ListOfUsersReceived.
 */
public class UsersArrayActivity extends Activity {
    /**
     * The adapter for the full list. Search swaps in throwaway filtered adapters, and closing
     * search puts this one back.
     */
    TwitterUserAdapterOne adapter;
    @InjectView(R.id.user_array_listView)
    ListView listView;
    String screenName;
    /**
     * Meaning depends on TYPE: a user id for followers and friends, a list id for list members and
     * subscribers, and a tweet id for retweeters. It is 0 when the extra is missing.
     */
    long id;
    /**
     * Every user loaded so far, in load order. It is kept in step with the main adapter and is the
     * only data that search filters.
     */
    ArrayList<User> userArrayList = new ArrayList<User>();
    /**
     * Lets the anonymous listeners and runnables reach the activity without qualifying this.
     */
    Activity activity = this;
    /**
     * Picks the signed-in account through GetTwitter.get and is passed on to TwitterUserActivity.
     */
    int ACCOUNT_NO;
    @InjectView(R.id.user_array_progressbar)
    ProgressBarCircularIndeterminate progressBar;
    /**
     * Cursor of the next page for the cursored types. -1 requests the first page, and each paged
     * fetch replaces it with users.getNextCursor().
     */
    long nextPage = -1;
    /**
     * Separate cursor for the retweeter id pages of VIEW_RETWEETERS, which also starts at -1.
     */
    long retweetCursor = -1;
    /**
     * The most recently started fetch. scrollListener replaces it for every new page, and only
     * this one is cancelled on destroy or back.
     */
    getUsers gu;
    int TYPE;
    @InjectView(R.id.user_array_count)
    TextView count;
    @InjectView(R.id.user_array_done)
    Button done;
    /**
     * The last page fetched. The posted runnable and the search close listener read it to decide
     * whether paging stays on.
     */
    PagableResponseList<User> users;
    @InjectView(R.id.relativeLayout3)
    View donePaarent;

    /**
     * Only used by VIEW_LIST_SLUG_MEMBERS.
     */
    String slug;
    /**
     * Ids of the checked users. It lives in the activity, not in an adapter, so picks survive the
     * adapter swaps made by search.
     */
    List<Long> checkedUids = new ArrayList<Long>();
    boolean wantChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        setContentView(R.layout.activity_users_array);
        // Must follow setContentView, because the views are looked up in that layout; until then
        // the injected fields are null.
        ButterKnife.inject(this);

        screenName = getIntent().getStringExtra("screenName");
        id = getIntent().getLongExtra("id", 0l);
        ACCOUNT_NO = getIntent().getIntExtra("ACCOUNT_NO", 0);
        slug = getIntent().getStringExtra("slug");

        TYPE = getIntent().getIntExtra("TYPE", Constants.GET_FRIENDS);

        // These types let the user pick users with checkboxes
        if (TYPE == Constants.DELETE_LIST_MEMBERS || TYPE == Constants.CREATE_LIST_MEMBERS_FOLLOWINGS
                || TYPE == Constants.CREATE_LIST_MEMBERS_FOLLOWERS) {
            wantChecked = true;
            donePaarent.setVisibility(View.VISIBLE);
        }

        // Starts empty; getUsers fills it through addMoreUser on the main thread.
        adapter = new TwitterUserAdapterOne(new ArrayList<User>(), activity, ACCOUNT_NO, wantChecked);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item from whichever adapter is showing, so a position in a filtered
                // list still gives the right user.
                User user = (User) parent.getAdapter().getItem(position);
                Intent intent = new Intent(activity, TwitterUserActivity.class);
                intent.putExtra("user", user);
                intent.putExtra("ACCOUNT_NO", ACCOUNT_NO);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);

            }
        });

        // The header row (rel) and the SearchView take turns on screen: the button opens search
        // and the close listener restores the header.
        final SearchView searchView = (SearchView) findViewById(R.id.searchView);
        final View rel = findViewById(R.id.hide);
        ImageButton button = (ImageButton) findViewById(R.id.imageButton3);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rel.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                searchView.setIconified(false);
                // Paging is switched off while searching, so scrolling the short filtered list
                // does not start page loads into the hidden full adapter.
                listView.setOnScrollListener(null);
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                rel.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.GONE);
                // Swaps back to the full adapter that the search replaced, and turns paging back
                // on where the last page loaded left it on.
                listView.setAdapter(adapter);
                // Uses the same threshold as the load runnable: more than 10 users on the last
                // page turns paging back on.
                if (users != null && users.size() > 10)
                    listView.setOnScrollListener(new scrollListener());

                return true;
            }
        });

        // First fetch, with both cursors still at -1.
        gu = new getUsers();
        gu.execute();

        // Needed for onNetworkChanged to receive NetworkChanged events.
        AskBus.getInstance().register(this);

        if (!CheckConnection.getInstance().check()) {
            Snackbar.with(this)
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .text("No Internet Connection")
                    .swipeToDismiss(false)
                    .show(this);
        }

        // tweet_layout is stored as a string. Only 1, 3, 5 and 7 give a black list; for example,
        // the default "0" gives #ECECEC.
        int layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(activity).getString("tweet_layout", "0"));
        if (layout_no == 1 || layout_no == 3 || layout_no == 5 || layout_no == 7) {
            listView.setBackgroundColor(Color.BLACK);
        } else {
            listView.setBackgroundColor(Color.parseColor("#ECECEC"));
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView, since filtering
                // already happens on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Matching ignores case and accepts a substring of either name. For example, "ab"
                // matches the screen name "Abhi". An empty query matches everyone, which shows the
                // full loaded list again.
                String s = newText.toLowerCase();
                List<User> users = userArrayList;
                List<User> ulist = new ArrayList<User>();
                for (User u : users) {
                    if (u.getName().toLowerCase().contains(s) || u.getScreenName().toLowerCase().contains(s)) {
                        ulist.add(u);
                    }
                }
                // A new adapter is built on every keystroke. Its checkboxes still show current
                // picks because they read checkedUids.
                listView.setAdapter(new TwitterUserAdapterOne(ulist, activity, ACCOUNT_NO, wantChecked));
                return true;
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked, Done does nothing. Otherwise it posts TYPE with the ids,
                // so the subscriber knows which list operation they are for, and closes.
                if (checkedUids.size() > 0) {
                    AskBus.getInstance().post(new ListOfUsersReceived(TYPE, checkedUids));
                    finish();
                }
            }
        });
    }

    /**
     * Posts to the main looper so getUsers can call it from its background thread. It undoes the
     * no-data and no-connection backgrounds, using the same color rule as onCreate.
     */
    public void restoreListviewBackground() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                int layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(activity).getString("tweet_layout", "0"));
                if (layout_no == 1 || layout_no == 3 || layout_no == 5 || layout_no == 7) {
                    listView.setBackgroundColor(Color.BLACK);
                } else {
                    listView.setBackgroundColor(Color.parseColor("#ECECEC"));
                }
            }
        });
    }

    /**
     * Shows the no-connection image; getUsers calls it after a TwitterException.
     */
    public void setListViewConnErr() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                listView.setBackgroundResource(R.drawable.no_connection);
            }
        });
    }

    /**
     * Shows the no-data image when the first loads bring no users at all.
     */
    private void setListViewNodata() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                listView.setBackgroundResource(R.drawable.no_data_background);
            }
        });
    }

    /**
     * Otto calls this for each NetworkChanged posted while the activity is registered. The
     * snackbar appears only when the check reports no connection.
     */
    @Subscribe
    public void onNetworkChanged(NetworkChanged nc) {
        if (!CheckConnection.getInstance().check()) {
            Snackbar.with(this)
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .text("No Internet Connection")
                    .swipeToDismiss(false)
                    .show(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the fetch, but runnables it has already posted can still run.
        if (gu != null)
            gu.cancel(true);

        AskBus.getInstance().unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity, and the exit animation is then set to
        // override the default one.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        if (gu != null)
            gu.cancel(true);
    }

    /**
     * An inner class, so its rows can read and update the activity's checkedUids and count label.
     */
    private class TwitterUserAdapterOne extends BaseAdapter {

        List<User> userList = new ArrayList<User>();
        /**
         * Profile pictures are cached in memory and on disk, stretched to the view, and drawn with
         * rounded corners of radius 7. Each view is cleared before loading.
         */
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .displayer(new RoundedBitmapDisplayer(7))
                .resetViewBeforeLoading(true)
                .build();
        boolean dark = false;
        Context context;
        private int ACCOUNT_NO;
        boolean checked;
        SharedPreferences preferences;
        int layoutStyle;

        /**
         * Any odd tweet_layout value gives dark rows; for example, "5" is dark and "4" is light.
         */
        public TwitterUserAdapterOne(List<User> userList, Context context, int ACCOUNT_NO, boolean checked) {
            this.userList = userList;
            this.context = context;
            this.ACCOUNT_NO = ACCOUNT_NO;
            this.checked = checked;
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            layoutStyle = Integer.valueOf(preferences.getString("tweet_layout", "0"));
            if (layoutStyle % 2 != 0) {
                dark = true;
            }
        }

        /**
         * Puts a user at the top; getUsers uses addMoreUser instead, which appends.
         */
        public void addUser(User tweet) {
            userList.add(0, tweet);
        }

        public void addMoreUser(User tweet) {
            userList.add(userList.size(), tweet);
        }

        @Override
        public int getCount() {
            return userList.size();
        }

        @Override
        public Object getItem(int position) {
            return userList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are Twitter user ids, not positions.
            return userList.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final User user = userList.get(position);

            // A fresh row is inflated every time instead of reusing convertView. Because
            // setChecked below runs before any listener is attached, restoring the state never
            // adds or removes ids.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.twitter_user, null);
            TextView screenName = (TextView) convertView.findViewById(R.id.twitter_user_screenName);
            TextView name = (TextView) convertView.findViewById(R.id.twitter_user_name);
            ImageView profilePic = (ImageView) convertView.findViewById(R.id.twitter_user_imageView);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.user_checkbox);

            if (checked) {
                checkBox.setVisibility(View.VISIBLE);
                // The primitive id is boxed to Long, and contains compares by value.
                if (checkedUids.contains(user.getId())) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            checkedUids.add(user.getId());
                        } else {
                            checkedUids.remove(user.getId());
                        }
                        // Shows the running total of picks, for example "Count:3" after three
                        // checks.
                        count.setText("Count:" + checkedUids.size());
                    }
                });
            } else {
                checkBox.setVisibility(View.GONE);
            }

            screenName.setText("@" + user.getScreenName());
            name.setText(user.getName());

            name.setTextColor(ColorScheme.getInstance().getColorScheme(context).getHeader());

            ImageLoader.getInstance().displayImage(user.getProfileImageURL(), profilePic, options);

            // Rows that are not dark keep the layout's own background.
            if (dark) {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.dark_background));
            }
            return convertView;
        }
    }

    /**
     * Each execute loads one batch for TYPE. It reads the shared cursors and advances them, so
     * successive runs walk through the pages.
     */
    private class getUsers extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs after doInBackground returns, on success or after a TwitterException, so the
            // spinner is always hidden.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Twitter twitter = GetTwitter.get(ACCOUNT_NO);
            try {
                // Followers and friends are those of id, list members and subscribers those of list
                // id. Picking friends or followers takes the signed-in account's own, ignoring the
                // id extra.
                if (TYPE == Constants.GET_FOLLOWERS) {
                    // Requests up to 5000 users per page, skipping their statuses and including
                    // entities.
                    users = twitter.getFollowersList(id, nextPage, 5000, true, true);
                } else if (TYPE == Constants.GET_FRIENDS) {
                    users = twitter.getFriendsList(id, nextPage, 5000, true, true);
                } else if (TYPE == Constants.GET_LIST_MEMBERS) {
                    users = twitter.getUserListMembers(id, nextPage);
                } else if (TYPE == Constants.GET_LIST_SUBSCRIBERS) {
                    users = twitter.getUserListSubscribers(id, nextPage);
                } else if (TYPE == Constants.DELETE_LIST_MEMBERS) {
                    users = twitter.getUserListMembers(id, nextPage);
                } else if (TYPE == Constants.CREATE_LIST_MEMBERS_FOLLOWINGS) {
                    users = twitter.getFriendsList(twitter.getId(), nextPage, 5000, true, true);
                } else if (TYPE == Constants.CREATE_LIST_MEMBERS_FOLLOWERS) {
                    users = twitter.getFollowersList(twitter.getId(), nextPage, 5000, true, true);
                } else if (TYPE == Constants.VIEW_LIST_SLUG_MEMBERS) {
                    // Suggested members for the category slug
                    final List<User> users = twitter.getMemberSuggestions(slug);
                    // Suggestions come in one response. No cursor is stored and no scroll listener
                    // is set, so this type never pages.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            for (User user : users) {
                                userArrayList.add(userArrayList.size(), user);
                                adapter.addMoreUser(user);
                            }
                            restoreListviewBackground();
                            adapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                    // The no-data image is shown only when this fetch returned nobody and nothing
                    // had been loaded before.
                    if (users.size() == 0 && userArrayList.size() == 0) {
                        setListViewNodata();
                    }

                    return null;
                } else if (TYPE == Constants.VIEW_RETWEETERS) {
                    // Retweeters of the tweet with the given id
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        // The title is set inside a try block because the activity may have no
                        // action bar.
                        @Override
                        public void run() {
                            try {
                                activity.getActionBar().setTitle("Retweeters");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    // Fetches up to 200 retweeter ids from retweetCursor, then lookupUsers turns
                    // the ids into full profiles.
                    IDs retweeterIDs = twitter.getRetweeterIds(id, 200, retweetCursor);
                    final List<User> users1 = twitter.lookupUsers(retweeterIDs.getIDs());

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            for (User user : users1) {
                                userArrayList.add(userArrayList.size(), user);
                                adapter.addMoreUser(user);
                            }
                            restoreListviewBackground();
                            adapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                    if (users1.size() == 0 && userArrayList.size() == 0) {
                        setListViewNodata();
                    }
                    // Stored for a later run; this branch sets no scroll listener itself.
                    retweetCursor = retweeterIDs.getNextCursor();
                    return null;
                }

                // Advances the cursor before posting, so a fetch started by scrolling asks for the
                // following page.
                nextPage = users.getNextCursor();
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        for (User user : users) {
                            userArrayList.add(userArrayList.size(), user);
                            adapter.addMoreUser(user);
                        }

                        restoreListviewBackground();
                        adapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                        // A page of more than 10 users turns paging on; for example, a page of 8
                        // removes the listener and loading stops.
                        if (users.size() > 10) {
                            listView.setOnScrollListener(new scrollListener());
                        } else {
                            listView.setOnScrollListener(null);
                        }
                    }
                });
                if (users.size() == 0 && userArrayList.size() == 0) {
                    setListViewNodata();
                }
            } catch (TwitterException e) {
                e.printStackTrace();
                setListViewConnErr();
            }
            return null;
        }
    }

    /**
     * Starts a new getUsers when the list is scrolled within 5 rows of its end. It waits for the
     * item count to grow before allowing another load.
     */
    private class scrollListener implements AbsListView.OnScrollListener {

        /**
         * prevTotalItemCount is the item count when the last load finished. The load check
         * compares against it.
         */
        int prevTotalItemCount = 0, oldFirstVisiblePosition;
        // Keep track of page loading state.
        private boolean loading = true;
        // Keep track of current page number.
        private int currentPage = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Image loading pauses during a fling and resumes when idle or under the finger, so
            // fast scrolling does not queue downloads.
            if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                ImageLoader.getInstance().resume();
            } else {
                ImageLoader.getInstance().pause();
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            /**************************************
             * 1st-do when there's no scrollbar. 2nd-do when the previous loading
             * has finished. Check for changes in 'size' of data so that it can
             * detect loading for new page has complete or not. If complete, then
             * change loading flag to false.
             **************************************/
            if (totalItemCount == 0)
                loading = true;

            // A list that shrank, for example after an adapter swap, starts the count over.
            if (totalItemCount < prevTotalItemCount) {
                this.currentPage = 0;
                this.prevTotalItemCount = totalItemCount;
                if (totalItemCount == 0) {
                    this.loading = true;
                }
            }
            // Growth means the awaited page arrived. For example, loading is true and prev is 0 at
            // the start, so the first call with 20 items clears loading and sets prev to 20.
            if (loading && (totalItemCount > prevTotalItemCount)) {
                loading = false;
                prevTotalItemCount = totalItemCount;
                currentPage++;
            }

            /**************************************
             * Check if scrolled to the bottom. If yes, then load more.
             **************************************/
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + 5)) {
                // Example: with 20 items, 8 visible and the first visible at 7, 20 - 8 = 12 <= 7 +
                // 5, so a load starts. If that page adds nobody, the count never grows, loading
                // stays true and no further loads start.
                loading = true;
                gu = new getUsers();
                gu.execute();
            }

            oldFirstVisiblePosition = firstVisibleItem;
        }
    }


}
