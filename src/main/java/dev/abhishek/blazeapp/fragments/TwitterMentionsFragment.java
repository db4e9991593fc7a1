/*
 * Shows one account's Twitter mentions in a pull-to-refresh ListView and keeps that list in step
 * with the network, the local mention database and app-wide bus events. onCreateView starts
 * setListView, which loads the mute and block lists, builds the adapter from the list cached in
 * MyApp or from the database, then attaches it, restores the saved scroll position and, on the
 * first load, starts getTweets to fetch newer mentions. getTweets stores what it fetches in the
 * database and inserts the unmuted ones at the top while shifting the selection so the visible row
 * stays put. Bus subscribers react to new mentions, mutes, deletions, layout, indicator and
 * network changes; the scroll listener pages older mentions from the database and then from
 * Twitter. Lifecycle callbacks save the first visible position to preferences and hand the
 * adapter's rows to MyApp so the next view can reuse them.
 */
package dev.abhishek.blazeapp.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonFloat;
import com.nispok.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.Constants;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.StatusWrapper;
import dev.abhishek.blazeapp.adapters.TweetListAdapter;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import dev.abhishek.blazeapp.customviews.ScrollInterface;
import dev.abhishek.blazeapp.database.TextMute;
import dev.abhishek.blazeapp.database.TwitterDatabaseHandler;
import dev.abhishek.blazeapp.database.TwitterMuteHandler;
import dev.abhishek.blazeapp.database.UserMute;
import dev.abhishek.blazeapp.editors.TweetBuilder;
import dev.abhishek.blazeapp.helpers.AskTwitterUser;
import dev.abhishek.blazeapp.helpers.ColorScheme;
import dev.abhishek.blazeapp.helpers.DpUtils;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.helpers.StatusClickListener;
import dev.abhishek.blazeapp.ottoEvents.GotBetweenTweets;
import dev.abhishek.blazeapp.ottoEvents.IndicatorstyleChanged;
import dev.abhishek.blazeapp.ottoEvents.LoadMoreObject;
import dev.abhishek.blazeapp.ottoEvents.MinStatusId;
import dev.abhishek.blazeapp.ottoEvents.MuteEvent;
import dev.abhishek.blazeapp.ottoEvents.NetworkChanged;
import dev.abhishek.blazeapp.ottoEvents.NewEvent;
import dev.abhishek.blazeapp.ottoEvents.NewTweetEvent;
import dev.abhishek.blazeapp.ottoEvents.OnLayoutChanged;
import dev.abhishek.blazeapp.ottoEvents.PleaseRefresh;
import dev.abhishek.blazeapp.ottoEvents.TabReselected;
import dev.abhishek.blazeapp.ottoEvents.TweetDeletedEvent;
import dev.abhishek.blazeapp.services.TwitterService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import twitter4j.Paging;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TwitterMentionsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    View view;
    /**
     * Account index for this fragment: it picks the Twitter client in onCreate, keys the database
     * and preference reads, and filters bus events, which carry their own account number. Only 0,
     * 1 and 2 have a broadcast action in setListView.
     */
    int ACCOUNT_NO;
    TextView count;
    /**
     * Pixel height of 93dp, set in setListView's onPostExecute once attached; it stays 0 before
     * that. It is the offset used to keep the first tweet under the list header when rows are
     * prepended while the list is at position 0.
     */
    int headerHeight;
    Activity context;
    Twitter twitter;
    ButtonFloat newTweet;
    ListView list;
    TweetListAdapter adapter1;
    SwipeRefreshLayout refreshLayout;
    /**
     * Holds the response of the latest getTweets fetch, written on the background thread and then
     * handed to that task's statusList1.
     */
    ResponseList<twitter4j.Status> statusList;
    /**
     * Stays true until a getTweets run finishes, so setListView only starts its own network fetch
     * when no fetch has completed yet for this fragment instance.
     */
    boolean needsRefresh = true;
    boolean registeredNewTweet = false;
    boolean registeredFavorite = false;
    /**
     * True between onAttach and onDetach; guards the getResources call for headerHeight and the
     * tab color change after a fetch.
     */
    boolean attached = false;
    boolean count_visible = true;
    /**
     * While the fragment is stopped, prepended mentions move the row the user was on; cachedOffset
     * gathers that shifted position and topY its pixel offset, so onResume can reapply them.
     * Example: stopped at first visible 5 and 3 mentions arrive, so cachedOffset goes from 0 to 5
     * and then to 8.
     */
    int cachedOffset = 0;
    int topY;
    boolean stopped;
    /**
     * The four filter lists read by checkIsMuted. setListView loads them on a background thread
     * and onMute reloads them on the main thread; the first three must be loaded before any
     * checkIsMuted call, while a null blocks list is tolerated.
     */
    List<TextMute> textMutes;
    List<UserMute> userMutes;
    List<UserMute> reTweetMutes;
    List<AskTwitterUser> blocks;
    SharedPreferences preferences;
    /**
     * One editor shared by onPause, onStop and onDestroy to save the list position under a key
     * that ends with the account number.
     */
    SharedPreferences.Editor editor;
    View footer;
    /**
     * Read from the "stream_it_all" default preference in onCreateView; it only decides whether
     * onRefresh shows the stream snackbar.
     */
    boolean streamNeeded = false;

    /**
     * Must be called before the fragment's onCreate, which uses ACCOUNT_NO to get the Twitter
     * client.
     */
    public void setACCOUNT(int ACCOUNT) {
        this.ACCOUNT_NO = ACCOUNT;
    }

    /**
     * Adds the statuses from the intent's "status" extra in the same way newMention adds bus
     * mentions; pos counts only the unmuted ones that reach the adapter.
     */
    private synchronized void addTweet(Intent intent) {
        List<Status> s = (List<Status>) intent.getSerializableExtra("status");
        int pos = 0;
        for (Status status1 : s) {
            if (!checkIsMuted(status1)) {
                adapter1.addStatus(status1);
                pos++;
            }
        }
        // Position and pixel offset of the first visible row are read before notifyDataSetChanged
        // so the list can be put back over the same tweet after rows are prepended.
        int position = list.getFirstVisiblePosition();
        View v = list.getChildAt(0);
        int top = (v == null) ? 0 : (v.getTop());
        adapter1.notifyDataSetChanged();
        Log.i("onrecieve", " " + position + " " + top);
        // Position 0 is the header added by setListView, so the old first tweet now sits at pos +
        // 1. Example: 3 added with top 0 puts position 4 headerHeight pixels down, just under the
        // header. Otherwise the selection moves by pos, so first visible 6 with top -20 and 2
        // added becomes position 8 at -20.
        if (position == 0) {
            Log.i("onrecieve", "position is zero " + headerHeight);
            list.setSelectionFromTop(pos + 1, headerHeight + top);

        } else {
            Log.i("onrecieve", "position is " + position);
            list.setSelectionFromTop(position + pos, top);
            topY = top;
            if (stopped && cachedOffset == 0) {
                cachedOffset = position;
            }
            if (stopped && cachedOffset > 0) {
                cachedOffset += pos;
            }
        }
        // Tab index 1 is the same index onReseletion and the scroll listener use for this list;
        // the color marks that new items arrived.
        if (scroll != null) {
            scroll.toggleColor(1, ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getLinks());
        }
    }

    @Subscribe
    public void newMention(NewTweetEvent event) {
        // Only mention events (not home timeline ones) for this fragment's account are handled
        // here.
        if (!event.isHome()) {
            if (event.getACCOUNT_NO() == ACCOUNT_NO) {
                List<Status> s = event.getStatus();
                if (s.size() > 0) {
                    // The notification event uses the first status's text and is posted before
                    // mute filtering and even when no adapter exists yet.
                    AskBus.getInstance().post(new NewEvent(NewEvent.TYPE.MENTION, ACCOUNT_NO, s.get(0).getText()));
                }
                // Until the first load has built the adapter and the mute lists, the mention waits
                // in the database, which that load reads.
                if (adapter1 == null) return;
                // Same prepend-and-keep-position steps as addTweet: pos counts only unmuted
                // statuses, and the selection is shifted by that count so the on-screen row does
                // not jump.
                int pos = 0;
                for (Status status1 : s) {
                    if (!checkIsMuted(status1)) {
                        adapter1.addStatus(status1);
                        pos++;
                    }
                }
                int position = list.getFirstVisiblePosition();
                View v = list.getChildAt(0);
                int top = (v == null) ? 0 : (v.getTop());
                adapter1.notifyDataSetChanged();
                Log.i("onrecieve", " " + position + " " + top);
                if (position == 0) {
                    Log.i("onrecieve", "position is zero " + headerHeight);
                    list.setSelectionFromTop(pos + 1, headerHeight + top);

                } else {
                    Log.i("onrecieve", "position is " + position);
                    list.setSelectionFromTop(position + pos, top);
                    topY = top;
                    // Both checks run on the same event: the first records the current position,
                    // the second then adds this batch, so a stop at position 5 with 2 new mentions
                    // leaves cachedOffset at 7.
                    if (stopped && cachedOffset == 0) {
                        cachedOffset = position;
                    }
                    if (stopped && cachedOffset > 0) {
                        cachedOffset += pos;
                    }

                }
                if (scroll != null) {
                    scroll.toggleColor(1, ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getLinks());
                }

            }
        }
    }


    /**
     * Returns at the first match, checking retweet mutes, then user mutes, then text mutes, then
     * blocks. A retweet mute matches only the account that retweeted; user mutes and blocks match
     * either the retweeter or the original author. Example: user 5 retweets user 9, and userMutes
     * holds 9, so it is muted, while a retweet mute on 9 alone would not hide it.
     */
    public Boolean checkIsMuted(Status status) {
        Boolean b = false;

        for (int i = 0; i < reTweetMutes.size(); i++) {
            if (status.isRetweet()) {
                if (status.getUser().getId() == reTweetMutes.get(i).getId()) {
                    b = true;
                    return b;
                }
            }
        }
        for (int i = 0; i < userMutes.size(); i++) {
            if (status.isRetweet()) {
                if (status.getUser().getId() == userMutes.get(i).getId()) {
                    b = true;
                    return b;
                }
                if (status.getRetweetedStatus().getUser().getId() == userMutes.get(i).getId()) {
                    b = true;
                    return b;
                }
            } else {
                if (status.getUser().getId() == userMutes.get(i).getId()) {
                    b = true;
                    return b;
                }
            }

        }
        // Text mutes are case-sensitive substring tests on the original tweet's text for retweets
        // and on the status text otherwise.
        for (int i = 0; i < textMutes.size(); i++) {
            if (status.isRetweet()) {
                if (status.getRetweetedStatus().getText().contains(textMutes.get(i).getText())) {
                    b = true;
                    return b;
                }
            } else {
                if (status.getText().contains(textMutes.get(i).getText())) {
                    b = true;
                    return b;
                }
            }
        }
        // A null block list is logged and treated as no blocks, so the status can still pass.
        if (blocks != null) {
            for (int i = 0; i < blocks.size(); i++) {
                if (status.isRetweet()) {
                    if (status.getUser().getId() == blocks.get(i).getId()) {
                        b = true;
                        return b;
                    }
                    if (status.getRetweetedStatus().getUser().getId() == blocks.get(i).getId()) {
                        b = true;
                        return b;
                    }
                } else {
                    if (status.getUser().getId() == blocks.get(i).getId()) {
                        b = true;
                        return b;
                    }
                }
            }
        } else {
            Log.e("blocks null", "how");
        }
        return b;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so context is already set here, and ACCOUNT_NO must
        // already hold the account chosen through setACCOUNT.
        twitter = GetTwitter.get(ACCOUNT_NO);
        preferences = context.getSharedPreferences("twitter_preferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        streamNeeded = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).getBoolean("stream_it_all", false);
        view = LayoutInflater.from(context).inflate(R.layout.fragment_twitter_mentions, null);
        count = (TextView) view.findViewById(R.id.count_textView);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.twitter_mentions_refreshLayout);
        // Moves the refresh spinner between 50dp and 150dp so it shows below the list header
        // rather than behind the top of the screen.
        refreshLayout.setProgressViewOffset(false, DpUtils.dptoPx(50), DpUtils.dptoPx(150));
        refreshLayout.setColorSchemeColors(Color.RED, Color.CYAN, Color.BLUE, Color.BLACK);
        refreshLayout.setOnRefreshListener(this);
        count.setVisibility(View.GONE);
        list = (ListView) view.findViewById(R.id.twitter_mentions_listView);
        footer = LayoutInflater.from(context).inflate(R.layout.load_more_footer, null);
        // The footer is added here, before setListView ever calls setAdapter.
        list.addFooterView(footer);
        // Odd tweet_layout values get a black list background, the same parity test
        // onLayoutChanged applies; for example layout 3 turns black and layout 2 does not.
        int layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("tweet_layout", "0"));
        if (layout_no == 1 || layout_no == 3 || layout_no == 5 || layout_no == 7) {
            list.setBackgroundColor(Color.BLACK);
        }
        // setListView repeats the MyApp cache check itself in doInBackground; isFirst true makes
        // it add the header, animate the list and possibly start the first fetch.
        if (MyApp.getInstance().getMentionList(ACCOUNT_NO) != null) {
            new setListView(true, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new setListView(true, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
        // The spinner stays on until a getTweets run ends in onPostExecute.
        refreshLayout.setRefreshing(true);
        // Registered once per view; onDestroyView unregisters it.
        AskBus.getInstance().register(this);
        // adapter1 can already exist here only when this fragment instance built it for an earlier
        // view.
        if (adapter1 != null) {
            adapter1.notifyDataSetChanged();
        }

        newTweet = (ButtonFloat) view.findViewById(R.id.new_tweet);
        newTweet.setRippleSpeed(newTweet.getRippleSpeed() * 2f);
        newTweet.setBackgroundColor(ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getOverAll());
        newTweet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TweetBuilder.class);
                startActivity(intent);
            }
        });
        // The position counter is hidden for the invisible style and drawn with no background and
        // layout-dependent gray text for the translucent style; the bold style keeps the layout's
        // defaults.
        String indicator = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("counterstyle", Constants.POSITION_INDICATOR_BOLD);
        if (indicator.equals(Constants.POSITION_INDICATOR_INVISIBLE)) {
            count.setVisibility(View.INVISIBLE);
            count_visible = false;
        }
        if (indicator.equals(Constants.POSITION_INDICATOR_TRANSLUCENT)) {
            count.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (layout_no % 2 != 0) {
                count.setTextColor(Color.DKGRAY);
            } else {
                count.setTextColor(Color.LTGRAY);
            }
        }

        return view;
    }


    @Subscribe
    public void posindi(IndicatorstyleChanged event) {
        String indicator = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).getString("counterstyle", Constants.POSITION_INDICATOR_BOLD);
        if (indicator.equals(Constants.POSITION_INDICATOR_INVISIBLE)) {
            count.setVisibility(View.INVISIBLE);
            count_visible = false;
        }
        if (indicator.equals(Constants.POSITION_INDICATOR_TRANSLUCENT)) {
            count.setVisibility(View.VISIBLE);
            count.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).getString("tweet_layout", "0"));
            if (layout_no % 2 != 0) {
                count.setTextColor(Color.DKGRAY);
            } else {
                count.setTextColor(Color.LTGRAY);
            }
        }
        if (indicator.equals(Constants.POSITION_INDICATOR_BOLD)) {
            count.setVisibility(View.VISIBLE);
            count.setTextColor(Color.WHITE);
            count.setBackgroundDrawable(MyApp.getContext().getResources().getDrawable(R.drawable.count_background));
        }

    }

    @Subscribe
    public void onNetworkChanged(NetworkChanged event) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            if (activeNetInfo.isConnected()) {
                new getTweets().execute();
            }
        }
    }

    @Subscribe
    public void onMute(final MuteEvent event) {
        if (event.getACCOUNT_NO() == ACCOUNT_NO) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    textMutes = TwitterMuteHandler.getHandler().getEnabledTextMutes(ACCOUNT_NO);
                    userMutes = TwitterMuteHandler.getHandler().getEnabledUserMutes(ACCOUNT_NO);
                    reTweetMutes = TwitterMuteHandler.getHandler().getEnabledUserRetweets(ACCOUNT_NO);
                    blocks = TwitterMuteHandler.getHandler().getBlockList(ACCOUNT_NO);
                    // A complete refresh rebuilds rows from the database, so previously hidden
                    // statuses can come back; otherwise only the rows already shown are filtered
                    // again.
                    if (event.isCompleteRefresh()) {
                        setListview(true);
                    } else {
                        setListview(false);
                    }
                }
            });
        }

    }

    @Subscribe
    public void onBetweenTweets(GotBetweenTweets event) {
        Log.i("between", "got between tweets");
        if (event.getACCOUNT_NO() == ACCOUNT_NO) {
            if (event.isMention()) {
                if (event.getStatusList().size() == 0) {
                    long time = adapter1.removeLoadMore(event.getTime());
                    TwitterDatabaseHandler.getHandler().removeMention(time, ACCOUNT_NO);
                } else {
                    adapter1.addBetweenTweets(event);
                    Log.i("between", "got between tweets");
                }
            }

        }
    }

    @Subscribe
    public void onLayoutChanged(OnLayoutChanged event) {
        int r = 0;
        if (list.getAdapter() != null) {
            if (list.getChildAt(0) != null) {
                r = list.getFirstVisiblePosition();
            }
        }
        list.setAdapter(adapter1);
        // Even layouts use a transparent background and odd layouts black, matching the check in
        // onCreateView.
        if (event.getLayout() % 2 == 0) {
            list.setBackgroundColor(Color.parseColor("#00000000"));
        } else {
            list.setBackgroundColor(Color.BLACK);
        }
        list.setSelectionFromTop(r, 0);
        newTweet.setBackgroundColor(ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getOverAll());
    }

    @Subscribe
    public void onTweetDeleted(TweetDeletedEvent event) {
        if (adapter1 != null) {
            if (adapter1.getCount() > 0) {
                if (event.isSucceded()) {
                    long time = adapter1.deleteTweet(event.getId());
                    adapter1.notifyDataSetChanged();
                    if (time != -1) {
                        TwitterDatabaseHandler.getHandler().removeMention(time, ACCOUNT_NO);
                    }
                }
            }
        }
    }

    @Subscribe
    public void onReseletion(TabReselected event) {
        if (event.getACCOUNT_NO() == ACCOUNT_NO) {
            if (event.getTab_no() == 1) {
                if (list != null) {
                    if (adapter1 != null) {
                        if (adapter1.getCount() > 0) {
                            list.setSelectionFromTop(0, 0);
                        }
                    }
                }

            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (adapter1 != null) {
            // Hands the adapter the new display metrics after rotation or other configuration
            // changes.
            adapter1.setDm(getResources().getDisplayMetrics());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies a position gathered while stopped once, then clears it so a later resume does
        // not jump again.
        stopped = false;
        if (list != null) {
            if (adapter1 != null) {
                if (cachedOffset > 0) {
                    list.setSelectionFromTop(cachedOffset, topY);
                    cachedOffset = 0;
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (list.getAdapter() != null) {
            if (list.getChildAt(0) != null) {
                if (list.getChildAt(0).getTop() >= -100 && list.getChildAt(0) != null) {
                    editor.putInt("twitter_list_position_mention_1" + ACCOUNT_NO, list.getFirstVisiblePosition());
                } else {
                    editor.putInt("twitter_list_position_mention_1" + ACCOUNT_NO, list.getFirstVisiblePosition() + 1);
                }
                editor.commit();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (list.getAdapter() != null) {
            if (list.getChildAt(0) != null) {
                if (list.getChildAt(0).getTop() >= -100 && list.getChildAt(0) != null) {
                    editor.putInt("twitter_list_position_mention_1" + ACCOUNT_NO, list.getFirstVisiblePosition());
                } else {
                    editor.putInt("twitter_list_position_mention_1" + ACCOUNT_NO, list.getFirstVisiblePosition() + 1);
                }
                editor.commit();
            }
        }
        if (adapter1 != null) {
            MyApp.getInstance().setMentionList(adapter1.getAll(), ACCOUNT_NO);
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView registers on the bus and its first load registers the receiver.
        AskBus.getInstance().unregister(this);
        // The flag keeps the receiver from being unregistered when setListView never registered
        // it, since unregistering an unknown receiver throws.
        if (registeredFavorite) {
            context.unregisterReceiver(favoriteAndReTweetReceiver);
            registeredFavorite = false;
        }
    }

    @Override
    public void onStop() {
        stopped = true;
        super.onStop();
        if (list.getAdapter() != null) {
            if (list.getChildAt(0) != null) {
                if (list.getChildAt(0).getTop() >= -100 && list.getChildAt(0) != null) {
                    editor.putInt("twitter_list_position_mention_1" + ACCOUNT_NO, list.getFirstVisiblePosition());
                } else {
                    editor.putInt("twitter_list_position_mention_1" + ACCOUNT_NO, list.getFirstVisiblePosition() + 1);
                }
                editor.commit();
                MyApp.getInstance().setMentionList(adapter1.getAll(), ACCOUNT_NO);
            }
        }
    }


    @Override
    public void onRefresh() {
        new getTweets().execute();
        Intent intent = new Intent(context, TwitterService.class);
        intent.putExtra("ACCOUNT_NO", ACCOUNT_NO);
        if (getActivity() != null && streamNeeded) {
            Snackbar.with(getActivity())
                    .text("Stream Connected, manual refresh not needed")
                    .show(getActivity());
        }
    }

    @Subscribe
    public void pleaseRefresh(PleaseRefresh event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new getTweets().execute();
            }
        });

    }

    /**
     * Fetches mentions newer than the database's newest, stores them, and prepends the unmuted
     * ones; when the fetch does not reach the stored mentions it appends a load-more placeholder
     * that marks the gap.
     */
    public class getTweets extends AsyncTask<Void, Void, Void> {
        List<twitter4j.Status> statusList1 = new ArrayList<>();
        LoadMoreObject loadMoreObject = null;

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (statusList1.size() != 0) {
                // The response is newest first, so walking it from its end adds the oldest first;
                // muted statuses are skipped here but were already stored in the database.
                for (int i = statusList1.size(); i > 0; i--) {
                    if (!checkIsMuted(statusList1.get(i - 1))) adapter1.addStatus(statusList1.get(i - 1));
                }
                AskBus.getInstance().post(new NewEvent(NewEvent.TYPE.MENTION, ACCOUNT_NO, statusList1.get(0).getText()));


            }
            // amount is the whole fetched count in statusList1, and the position rules match
            // addTweet: at position 0 the old first tweet lands under the header, otherwise the
            // selection moves by amount.
            int position = list.getFirstVisiblePosition();
            int amount = 0;
            if (statusList1 != null) {
                amount = statusList1.size();
            }
            needsRefresh = false;
            View v = list.getChildAt(0);
            int top = (v == null) ? 0 : (v.getTop());
            adapter1.notifyDataSetChanged();
            if (position == 0) {
                list.setSelectionFromTop(amount + 1, headerHeight + top);

            } else {
                list.setSelectionFromTop(position + amount, top);
            }
            if (scroll != null && attached) {
                scroll.toggleColor(1, ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getLinks());
            }
            refreshLayout.setRefreshing(false);

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Spinner changes are posted to the main looper since this method runs on a worker
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                });
                MinStatusId minStatusId = TwitterDatabaseHandler.getHandler().getMinMentionId(ACCOUNT_NO);
                long id = minStatusId.getMin();
                long subMin = minStatusId.getSubMin();
                // A min id of -1 means no stored mentions, so only the first 25 are requested;
                // otherwise up to 100 are asked for that come after subMin.
                if (id == -1) {
                    statusList = twitter.getMentionsTimeline(new Paging(1, 25));
                } else {
                    statusList = twitter.getMentionsTimeline(new Paging(1, 100, subMin));
                }
                // A gap exists when the list already has rows, more than one mention came back,
                // and the oldest one is not the stored id, meaning the fetch did not reach back to
                // it. The placeholder spans the oldest fetched id to the stored id and takes the
                // adapter's first item's created-at time plus 100 ms. It is skipped when id equals
                // subMin.
                if (adapter1.getCount() > 0) {
                    if (statusList.size() > 1) {
                        if (statusList.get(statusList.size() - 1).getId() != id) {
                            long time = ((StatusWrapper) adapter1.getItem(0)).getStatus().getCreatedAt().getTime() + 100;
                            if (id != subMin) {
                                loadMoreObject = new LoadMoreObject(statusList.get(statusList.size() - 1).getId(), id, time);

                            }
                        }
                    }

                }
                // Since the query starts after subMin, the stored id itself can come back; it is
                // dropped so it is not added twice, whether it is the only item or the oldest one.
                if (statusList.size() == 1) {
                    if (statusList.get(0).getId() == id) {
                        statusList.remove(0);
                    }
                }
                if (statusList.size() > 0) {
                    if (statusList.get(statusList.size() - 1).getId() == id) {
                        statusList.remove(statusList.size() - 1);
                    }
                }
                if (loadMoreObject != null) {
                    // The placeholder goes at the end, the oldest slot, so it sits below the new
                    // mentions and above the older stored ones.
                    statusList.add(statusList.size(), loadMoreObject.getStatus());
                }

                statusList1 = statusList;
                // Everything fetched, placeholder included, is written to the database before
                // onPostExecute shows it.
                addTweetsToDatabase(statusList);
                Intent intent = new Intent(context, TwitterService.class);
                intent.putExtra("ACCOUNT_NO", ACCOUNT_NO);
                registeredNewTweet = true;

            } catch (TwitterException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    BroadcastReceiver favoriteAndReTweetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Favorite and retweet broadcasts both replace the old status with the new one in the
            // adapter; a toast reports when the adapter could not find it.
            if (intent.getStringExtra("typeof").contains("favorite")) {
                Log.i("receive", "is a favorite");
                boolean update = adapter1.updateStatus((Status) intent.getSerializableExtra("status"), (Status) intent.getSerializableExtra("newStatus"));
                adapter1.notifyDataSetChanged();
                if (!update) {
                    Toast.makeText(context, "favorite not updated", Toast.LENGTH_SHORT).show();
                }
            }

            if (intent.getStringExtra("typeof").contains("retweet")) {
                Log.i("receive", "is a retweet");
                boolean update = adapter1.updateStatus((Status) intent.getSerializableExtra("status"), (Status) intent.getSerializableExtra("newStatus"));
                adapter1.notifyDataSetChanged();
                if (!update) {
                    Toast.makeText(context, "retweet not updated", Toast.LENGTH_SHORT).show();
                }

            }


        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept because several methods use context instead of getActivity.
        this.context = activity;
        attached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    ScrollInterface scroll;

    /**
     * Optional; every use of scroll checks for null first.
     */
    public void setScrollListener(ScrollInterface scroll) {
        this.scroll = scroll;

    }

    /**
     * Loads the filter lists, builds the adapter on the main thread, then on the main thread
     * attaches it, restores the position, wires listeners and registers the favorite and retweet
     * receiver.
     */
    private class setListView extends AsyncTask<Void, Void, Void> {
        boolean isFirst = true;
        boolean refresh = false;

        private setListView(boolean isFirst, boolean refresh) {
            this.isFirst = isFirst;
            this.refresh = refresh;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The lists are loaded before the database statuses are filtered with checkIsMuted.
            textMutes = TwitterMuteHandler.getHandler().getEnabledTextMutes(ACCOUNT_NO);
            userMutes = TwitterMuteHandler.getHandler().getEnabledUserMutes(ACCOUNT_NO);
            reTweetMutes = TwitterMuteHandler.getHandler().getEnabledUserRetweets(ACCOUNT_NO);
            blocks = TwitterMuteHandler.getHandler().getBlockList(ACCOUNT_NO);
            // A list cached in MyApp is used as is; otherwise the 100 newest stored mentions are
            // read (count 100, offset 0, the same call the scroll listener makes with the adapter
            // count as offset) and filtered.
            if (MyApp.getInstance().getMentionList(ACCOUNT_NO) == null) {
                if (TwitterDatabaseHandler.getHandler().getAllMentions(ACCOUNT_NO) != null) {
                    List<twitter4j.Status> st = TwitterDatabaseHandler.getHandler().getAllMentionsAsList(100, 0, ACCOUNT_NO);
                    final List<StatusWrapper> st1 = new ArrayList<>();
                    for (twitter4j.Status status : st) {
                        Boolean muted = checkIsMuted(status);
                        if (!muted) {
                            st1.add(new StatusWrapper(status));
                        }
                    }
                    // The adapter is built through a main-looper post queued before onPostExecute
                    // is delivered, so adapter1 is set when onPostExecute runs.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            adapter1 = new TweetListAdapter(st1, context, ACCOUNT_NO);
                            adapter1.setMention(true);
                        }
                    });
                }
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        adapter1 = new TweetListAdapter(MyApp.getInstance().getMentionList(ACCOUNT_NO), context, ACCOUNT_NO);
                        adapter1.setMention(true);
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            FrameLayout header = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.header_90dp,null);
            // The header is added only on a first load so later runs do not stack headers.
            if (isFirst) {
                list.addHeaderView(header);
            }
            list.setAdapter(adapter1);
            adapter1.notifyDataSetChanged();

            // Restores the position saved by onPause, onStop or onDestroy, defaulting to 0.
            list.setSelectionFromTop(preferences.getInt("twitter_list_position_mention_1" + ACCOUNT_NO, 0), 0);
            list.setOnScrollListener(new scrollListener());
            list.setOnItemClickListener(new StatusClickListener(context, ACCOUNT_NO));
            if (count_visible) {
                count.setVisibility(View.VISIBLE);
            }
            count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list != null) {
                        if (adapter1 != null) {
                            if (adapter1.getCount() > 0) {
                                list.setSelectionFromTop(0, 0);
                            }
                        }
                    }
                }
            });
            // Slides the list in from two of its own heights below over 600 ms, only on a first
            // load.
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 2, Animation.RELATIVE_TO_SELF, 0);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(600);
            if (isFirst) {
                list.setAnimation(animation);
            }
            if (needsRefresh) {
                if (isFirst) {
                    new getTweets().execute();
                }
            }

            // Each account listens on its own action, and the receiver only takes broadcasts from
            // senders that hold MyApp.BROADCAST_PERMISSION.
            IntentFilter myFilter = null;
            switch (ACCOUNT_NO) {
                case 0:
                    myFilter = new IntentFilter("com.abhishek.broadcast.action.FROM_TWITTER_RETWEET_SERVICE_ZERO");
                    break;
                case 1:
                    myFilter = new IntentFilter("com.abhishek.broadcast.action.FROM_TWITTER_RETWEET_SERVICE_ONE");
                    break;
                case 2:
                    myFilter = new IntentFilter("com.abhishek.broadcast.action.FROM_TWITTER_RETWEET_SERVICE_TWO");
                    break;
            }
            context.registerReceiver(favoriteAndReTweetReceiver, myFilter, MyApp.BROADCAST_PERMISSION, null);
            registeredFavorite = true;
            if (attached) {
                headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 93, getResources()
                        .getDisplayMetrics());
            }
        }
    }

    /**
     * false refilters the adapter's current rows in place, so it can only hide rows; true rebuilds
     * from the 100 newest stored mentions, which also restores rows that are no longer muted.
     */
    public void setListview(boolean completeRefresh) {

        if (!completeRefresh) {
            if (adapter1 != null) {
                List<StatusWrapper> list1 = adapter1.getAll();
                List<StatusWrapper> r = new ArrayList<>();
                for (StatusWrapper s : list1) {
                    if (!checkIsMuted(s.getStatus())) {
                        r.add(s);
                    } else {
                        Log.e("mute", "userMutd");
                    }
                }
                adapter1.setAll(r);
            }
        } else {
            List<Status> list1 = TwitterDatabaseHandler.getHandler().
                    getAllMentionsAsList(100, 0, ACCOUNT_NO);
            List<StatusWrapper> wrappers = new ArrayList<>();
            for (Status s : list1) {
                if (!checkIsMuted(s)) {
                    wrappers.add(new StatusWrapper(s));
                }

            }
            adapter1.setAll(wrappers);

        }
    }

    /**
     * Watches scrolling to report direction and top state to scroll, show the position counter,
     * and load older mentions when the end is near.
     */
    private class scrollListener implements AbsListView.OnScrollListener {

        private int currentPage = 1;
        private boolean loading = true;
        // Total item count seen when the last page finished loading.
        private int prevTotalItemCount = 0;

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
            // Image loading is paused during flings and resumed when touching or idle.
            if (i == SCROLL_STATE_TOUCH_SCROLL || i == SCROLL_STATE_IDLE) {

                ImageLoader.getInstance().resume();
            } else {
                ImageLoader.getInstance().pause();
            }
        }

        int oldFirstVisiblePosition;
        int oldTop;
        View viewAb;

        @Override
        public void onScroll(AbsListView absListView, int firstVisiblePosition, int visibleItemCount, int totalItemCount) {
            if (scroll != null) {
                viewAb = list.getChildAt(0);
                int top = viewAb == null ? 0 : viewAb.getTop();
                // Within the same first row, a growing top means scrolling up; across rows, the
                // change in first visible position gives the direction.
                if (firstVisiblePosition == oldFirstVisiblePosition) {
                    if (top > oldTop) {
                        scroll.scrollUp();
                    } else if (top < oldTop) {
                        scroll.scrollDown();
                    }
                } else {
                    // The counter shows the first visible position, where 0 is the header.
                    count.setText("" + firstVisiblePosition);
                    if (firstVisiblePosition < oldFirstVisiblePosition) {
                        scroll.scrollUp();
                    } else if (firstVisiblePosition > oldFirstVisiblePosition) {
                        scroll.scrollDown();
                    }
                }

                if (firstVisiblePosition == 0) {
                    scroll.isOnTop(1, true);
                } else {
                    scroll.isOnTop(1, false);
                }
                oldTop = top;
            }


            // A shrunk count, such as after setAll, resets the baseline so the next growth is seen
            // as a finished load.
            if (totalItemCount < prevTotalItemCount) {
                currentPage = 0;
                prevTotalItemCount = totalItemCount;
                if (totalItemCount == 0) {
                    loading = true;
                }
            }
            // The item count grew, so the previous load has finished.
            if (loading && (totalItemCount > prevTotalItemCount)) {
                loading = false;
                prevTotalItemCount = totalItemCount;
            }

            // Loads when the visible window ends within 10 rows of the last item. Example: total
            // 60, 8 visible and first 42 gives 52 <= 52, so a page is requested.
            if (!loading && ((totalItemCount - visibleItemCount) <= (firstVisiblePosition + 10))) {
                loading = true;
                new AsyncTask<Void, Void, Void>() {
                    List<twitter4j.Status> statuses = new ArrayList<>();

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        for (twitter4j.Status status : statuses) {
                            adapter1.addMoreStatus(status);
                        }

                        adapter1.notifyDataSetChanged();
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        Log.e("asking new page", "cu" + currentPage + "1");
                        // Older pages come from the database first, offset by the rows already
                        // shown.
                        List<twitter4j.Status> st = TwitterDatabaseHandler.getHandler().getAllMentionsAsList(50, adapter1.getCount(), ACCOUNT_NO);
                        currentPage++;
                        if (st.size() == 0) {
                            try {
                                // When the database is exhausted, Twitter is asked for up to 100
                                // mentions up to the last row's id; max_id is inclusive, so the
                                // first returned, already shown, is dropped before storing.
                                if (adapter1.getCount() > 0) {
                                    Paging paging = new Paging();
                                    paging.setMaxId(adapter1.getItemId(adapter1.getCount() - 1));
                                    paging.setCount(100);
                                    st = twitter.getMentionsTimeline(paging);
                                    if (st.size() != 0) {
                                        st.remove(0);
                                    }
                                    addTweetsToDatabase(st);
                                }
                            } catch (TwitterException e) {
                                e.printStackTrace();
                            }
                        }
                        for (twitter4j.Status status : st) {
                            Boolean muted = checkIsMuted(status);
                            if (!muted) {
                                statuses.add(status);
                            }
                        }

                        return null;
                    }
                }.execute();
            }
            oldFirstVisiblePosition = firstVisiblePosition;
        }

    }

    /**
     * Shows a Crouton message on the context; run on the UI thread from addTweetsToDatabase.
     */
    private class showCrouton implements Runnable {
        String msg;
        Style style;

        private showCrouton(String msg, Style style) {
            this.msg = msg;
            this.style = style;
        }

        @Override
        public void run() {
            Crouton.makeText(context, msg + " ", style).show();
        }
    }

    /**
     * Stores each status separately, so one IOException is shown as an alert and the rest are
     * still stored; this runs from background tasks, hence runOnUiThread.
     */
    public void addTweetsToDatabase(List<twitter4j.Status> list) {
        for (int i = 0; i < list.size(); i++) {
            twitter4j.Status status = list.get(i);
            try {
                TwitterDatabaseHandler.getHandler().addMention(status, ACCOUNT_NO);
            } catch (IOException e) {
                e.printStackTrace();
                context.runOnUiThread(new showCrouton(e.toString(), Style.ALERT));
            }
        }
    }
}
