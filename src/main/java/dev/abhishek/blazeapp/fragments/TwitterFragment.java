/*
 * Shows one account's home timeline in a list with pull-to-refresh, a floating compose button and
 * a position counter. When the view is created, a background task loads the text, user, retweet
 * and block filter lists and up to 100 stored statuses into an adapter. Back on the main thread it
 * attaches the header, adapter and scroll and click listeners, restores the saved position, and
 * fetches newer tweets from the network unless the streaming service is running. Fetched and paged
 * tweets are written to the database and then pass through the shared checkIsMuted filter before
 * they reach the adapter, which bus events for new tweets, mutes, deletions, layout and settings
 * also update. The first visible row is saved to preferences under a per-account key on pause,
 * stop and destroy.
 */
package dev.abhishek.blazeapp.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import dev.abhishek.blazeapp.helpers.InterFragmentListener;
import dev.abhishek.blazeapp.helpers.ServiceInfo;
import dev.abhishek.blazeapp.helpers.StatusClickListener;
import dev.abhishek.blazeapp.ottoEvents.GotBetweenTweets;
import dev.abhishek.blazeapp.ottoEvents.IndicatorstyleChanged;
import dev.abhishek.blazeapp.ottoEvents.LoadMoreObject;
import dev.abhishek.blazeapp.ottoEvents.MinStatusId;
import dev.abhishek.blazeapp.ottoEvents.MuteEvent;
import dev.abhishek.blazeapp.ottoEvents.NetworkChanged;
import dev.abhishek.blazeapp.ottoEvents.NewTweetEvent;
import dev.abhishek.blazeapp.ottoEvents.OnLayoutChanged;
import dev.abhishek.blazeapp.ottoEvents.PleaseRefresh;
import dev.abhishek.blazeapp.ottoEvents.StreamSettingsChanged;
import dev.abhishek.blazeapp.ottoEvents.TabReselected;
import dev.abhishek.blazeapp.ottoEvents.TweetDeletedEvent;
import dev.abhishek.blazeapp.services.InAppService;
import dev.abhishek.blazeapp.services.TwitterService;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import twitter4j.Paging;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Serves one account. setACCOUNT_NO must be called before onCreate, because onCreate builds the
 * Twitter client from ACCOUNT_NO. The fragment is also its own pull-to-refresh listener.
 */
public class TwitterFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    TextView count;
    /**
     * Selects the account for the Twitter client, database rows, filter lists and preference keys.
     * It also decides which bus events apply and, for values 0, 1 and 2, which broadcast action
     * the favorite/retweet receiver listens on.
     */
    int ACCOUNT_NO;
    SwipeRefreshLayout refreshLayout;
    ProgressBar progressBar;
    /**
     * Set to false when the counter style is invisible. The first load then leaves the counter
     * hidden instead of showing it.
     */
    boolean count_visible = true;
    ListView list;
    ButtonFloat newTweet;
    boolean needsRefresh = true;
    /**
     * Number shown on the new-tweets button. It increases by one each time a fade-in animation
     * ends.
     */
    int n = 1;
    boolean registeredNewTweet = false;
    /**
     * Records whether favoriteAndReTweetReceiver is registered, so onDestroyView only unregisters
     * a receiver that setListView actually registered.
     */
    boolean registeredFavorite = false;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    /**
     * These four lists are what checkIsMuted reads. They stay null until setListView's background
     * step or a MuteEvent fills them, so no status can be filtered before the first load has run.
     */
    List<AskTwitterUser> blocks;
    List<UserMute> userMutes;
    List<TextMute> textMutes;
    List<UserMute> reTweetMutes;
    /**
     * True between onAttach and onDetach. It guards the getResources call that measures the header
     * height.
     */
    boolean attached = false;
    Button newTweetsAvailable;
    /**
     * Host activity saved in onAttach. onCreate, onCreateView and every task rely on it already
     * being set.
     */
    Activity context;
    /**
     * Pixel size of 93dp, computed at the end of the first load. When new tweets arrive while the
     * list sits at position zero, it is used as the top offset.
     */
    int headerHeight;
    /**
     * Built only in setListView's background step, so it is null until the first load finishes.
     * newTweet, onTweetDeleted and onReseletion check it before using it.
     */
    TweetListAdapter adapter1;
    Twitter twitter;
    /**
     * Most recent home timeline page fetched by getTweets. It is trimmed of its overlap with
     * stored tweets, extended with any gap entry, and then handed to statusList1.
     */
    ResponseList<twitter4j.Status> statusList;
    /**
     * Row to jump to in onResume after tweets arrived while the fragment was stopped. A value of 0
     * means there is nothing to restore.
     */
    int cachedOffset = 0;
    /**
     * Pixel offset of the first visible child, recorded together with cachedOffset for the restore
     * in onResume.
     */
    int topY;
    /**
     * Mirrors the stream_it_all preference. When it is true, a finished fetch stops InAppService
     * and starts TwitterService; when false, it starts InAppService.
     */
    private boolean streamNeeded = false;
    boolean started = false;
    View view;
    /**
     * True from onPause or onStop until onResume. While it is set, newTweet accumulates
     * cachedOffset instead of relying only on the live selection.
     */
    boolean stopped;
    /**
     * Must run before onCreate, which builds the Twitter client for this account number.
     */
    public void setACCOUNT_NO(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

    InterFragmentListener interFragmentListener;
    public void setInterFragmentListener(InterFragmentListener interFragmentListener) {
        this.interFragmentListener = interFragmentListener;
    }

    /**
     * Decides whether a status stays hidden, checking four lists in order and returning true at
     * the first match. A retweet mute matches only the retweeter of a retweet. User mutes and
     * blocks match the author, or for a retweet either the retweeter or the original author. Text
     * mutes match a substring of the original text for retweets and of the status text otherwise.
     * Example: a retweet by user 5 of a tweet by user 9 is hidden when 9 is user-muted, but a
     * retweet mute of 9 alone does not hide it. The method is synchronized, and background tasks
     * and main-thread handlers both call it.
     */
    public synchronized Boolean checkIsMuted(twitter4j.Status status) {
        // The isRetweet test sits inside the loop, so an ordinary tweet passes through this whole
        // list without matching.
        for (int i = 0; i < reTweetMutes.size(); i++) {
            if (status.isRetweet()) {
                if (status.getUser().getId() == reTweetMutes.get(i).getId()) {
                    return true;
                }
            }
        }

        for (int i = 0; i < userMutes.size(); i++) {
            if (status.isRetweet()) {
                if (status.getUser().getId() == userMutes.get(i).getId()) {
                    return true;
                }
                // Only reached for retweets, where getRetweetedStatus holds the original tweet and
                // its author.
                if (status.getRetweetedStatus().getUser().getId() == userMutes.get(i).getId()) {
                    return true;
                }
            } else {
                if (status.getUser().getId() == userMutes.get(i).getId()) return true;
            }

        }

        for (int i = 0; i < textMutes.size(); i++) {
            if (status.isRetweet()) {
                // Matching uses String.contains, so it is case-sensitive and also matches inside
                // longer words.
                if (status.getRetweetedStatus().getText().contains(textMutes.get(i).getText())) {
                    return true;
                }
            } else {
                if (status.getText().contains(textMutes.get(i).getText())) return true;
            }
        }

        for (int i = 0; i < blocks.size(); i++) {
            if (status.isRetweet()) {
                if(status.getUser().getId()==blocks.get(i).getId()){
                    return true;
                }
                if(status.getRetweetedStatus().getUser().getId()==blocks.get(i).getId()){
                        return true;
                    }
                } else {
                if (status.getUser().getId() == blocks.get(i).getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Bus handler for streamed tweets. Only home-timeline events for this account are handled, and
     * only once the first load has built the adapter. Each status that passes checkIsMuted goes to
     * adapter1.addStatus, and pos counts the additions so the view can shift down by exactly that
     * many rows and keep the reader on the same tweet.
     */
    @Subscribe
    public void newTweet(final NewTweetEvent event) {
        // Until the first load has built the adapter and the mute lists, the tweet waits in the
        // database, which that load reads.
        if (event.isHome() && event.getACCOUNT_NO() == ACCOUNT_NO && adapter1 != null) {
            Log.e("on new Tweet", "true");
            List<twitter4j.Status> s = event.getStatus();
            int pos = 0;
            boolean isMuted;
            for (twitter4j.Status status : s) {
                isMuted = checkIsMuted(status);
                if (!isMuted) {
                    adapter1.addStatus(status);
                    pos++;
                }

            }
            // Position and pixel top are read before notifyDataSetChanged, so they describe the
            // rows as they were before the new tweets went in.
            int position = list.getFirstVisiblePosition();
            int top;
            View v = list.getChildAt(0);
            if(v==null){
                top=0;
            }else{
                top=v.getTop();
            }
            adapter1.notifyDataSetChanged();
            Log.i("onrecieve", " " + position + " " + top);
            // At position zero the header is the first row, so selecting pos + 1 and adding the
            // header height keeps the old top tweet in place. Example: 3 new tweets with top 0
            // select row 4, placed headerHeight pixels down.
            if (position == 0) {
                Log.i("onrecieve", "position is zero " + headerHeight);
                list.setSelectionFromTop(pos + 1, headerHeight + top);

            } else {
                Log.i("onrecieve", "position is " + position);
                // Away from the top, the same tweet is kept in view by moving the selection down
                // by the number of rows added. Example: row 10 with 2 new tweets selects row 12 at
                // the same top.
                list.setSelectionFromTop(position + pos, top);
                topY=top;
                // While stopped, the target is kept for onResume. The first batch stores the
                // current row and then adds its own count. Example: stopped at row 10 with 2 new
                // tweets gives 10 and then 12 in the same call, and a later batch of 3 raises it
                // to 15.
                if(stopped&&cachedOffset==0){
                    cachedOffset=position;
                }
                if(stopped&&cachedOffset>0){
                    cachedOffset+=pos;
                }
            }


            // Passes the color scheme's link color to the scroll listener through toggleColor.
            if (scroll != null) {
                scroll.toggleColor(0, ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getLinks());
            }
        }
    }


    /**
     * Builds the Twitter client for ACCOUNT_NO and opens the private twitter_preferences file,
     * where list positions are saved. It depends on onAttach having already set context.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        twitter = GetTwitter.get(ACCOUNT_NO);
        preferences = context.getSharedPreferences("twitter_preferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here and again on StreamSettingsChanged. The value decides which service a finished
        // fetch starts.
        streamNeeded = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).getBoolean("stream_it_all", false);
        view = LayoutInflater.from(context).inflate(R.layout.fragment_twitter, null);
        progressBar = (ProgressBar) view.findViewById(R.id.twitter_fragment_progress);
        count = (TextView) view.findViewById(R.id.count_textView);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.twitter_fragment_refresh_layout);
        // The refresh spinner appears 50dp down and can be pulled to 150dp, below the header area.
        refreshLayout.setProgressViewOffset(false, DpUtils.dptoPx(50), DpUtils.dptoPx(150));
        refreshLayout.setColorSchemeColors(Color.RED, Color.CYAN, Color.BLUE, Color.BLACK);
        refreshLayout.setOnRefreshListener(this);
        count.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        list = (ListView) view.findViewById(R.id.twitter_fragment_listView);
        // The footer is added before any adapter is set, in line with ListView's rule on older
        // platforms that header and footer views come before setAdapter.
        list.addFooterView(LayoutInflater.from(context).inflate(R.layout.load_more_footer, null));
        // tweet_layout is stored as a string. The odd layouts 1, 3, 5 and 7 get a black list
        // background, in line with the odd/even test in onLayoutChanged.
        int layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("tweet_layout", "0"));
        if (layout_no == 1 || layout_no == 3 || layout_no == 5 || layout_no == 7) {
            list.setBackgroundColor(Color.BLACK);
        }
        newTweetsAvailable = (Button) view.findViewById(R.id.twitter_fragment_newTweet_button);
        // Runs on the thread pool instead of the serial default executor, so the first load does
        // not queue behind other AsyncTasks started with execute.
        new setListView(true,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        refreshLayout.setRefreshing(true);
        newTweetsAvailable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                list.smoothScrollToPosition(0);
            }
        });
        // Bus events can arrive before the first load finishes, which is why several handlers skip
        // their work while adapter1 is null.
        AskBus.getInstance().register(this);
        // Non-null only when an earlier load on this same fragment instance built the adapter.
        if (adapter1 != null) {
            adapter1.notifyDataSetChanged();
        }
        newTweet = (ButtonFloat) view.findViewById(R.id.new_tweet);
        newTweet.setRippleSpeed(newTweet.getRippleSpeed() * 2);
        newTweet.setRippleColor(Color.BLUE);
        newTweet.setBackgroundColor(ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getOverAll());
        newTweet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TweetBuilder.class);
                startActivity(intent);
            }
        });
        // Only the invisible and translucent styles change the counter here. Translucent uses dark
        // gray text on odd layouts, which have a black background, and light gray on even ones.
        String indicator = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("counterstyle", Constants.POSITION_INDICATOR_BOLD);
        if (indicator.equals(Constants.POSITION_INDICATOR_INVISIBLE)) {//no thanks
            count.setVisibility(View.INVISIBLE);
            count_visible = false;
        }
        if (indicator.equals(Constants.POSITION_INDICATOR_TRANSLUCENT)) {//transparent background
            count.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (layout_no % 2 != 0) {
                count.setTextColor(Color.DKGRAY);

            } else {
                count.setTextColor(Color.LTGRAY);
            }
        }


        return view;
    }

    /**
     * Reapplies the counter style after it changes. Unlike onCreateView, it sets the visibility
     * for each style, and the bold style restores white text on the count_background drawable. An
     * IllegalStateException is caught and logged.
     */
    @Subscribe
    public void posindi(IndicatorstyleChanged event) {

        try {
            String indicator = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).getString("counterstyle", Constants.POSITION_INDICATOR_BOLD);
            if (indicator.equals(Constants.POSITION_INDICATOR_INVISIBLE)) {//no thanks
                count.setVisibility(View.INVISIBLE);
                count_visible = false;
            }
            if (indicator.equals(Constants.POSITION_INDICATOR_TRANSLUCENT)) {//transparent background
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
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * When a connection is active again and streaming is on, fetches missed tweets using the
     * serial default executor.
     */
    @Subscribe
    public void onNetworkChanged(NetworkChanged event) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = conMgr.getActiveNetworkInfo();
        if (net != null && net.isConnected() && streamNeeded) {
            new getTweets().execute();
        }
    }

    /**
     * For this account, reloads all four filter lists and then filters again. A complete refresh
     * rebuilds from stored statuses, while otherwise only the adapter's current rows are filtered.
     * The work is posted to the main looper, so the database reads and the adapter change both run
     * on the main thread.
     */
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
                    Log.i("mute count", "text:" + textMutes.size() + " user:" + userMutes.size() + " blocks:" + blocks.size());
                    if (event.isCompleteRefresh()) {
                    setListview(true);
                    }else
                    setListview(false);
                }
            });
        }
    }

    /**
     * Switches between the two services. With streaming on, InAppService is stopped and a fetch
     * runs, and that fetch starts TwitterService when it succeeds. With streaming off,
     * TwitterService is stopped if it is running and InAppService is started with the start extra
     * set to true.
     */
    @Subscribe
    public void onStreamChanged(StreamSettingsChanged event) {
        streamNeeded = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).getBoolean("stream_it_all", false);
        if (streamNeeded) {
            context.stopService(new Intent(context, InAppService.class));
            new getTweets().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if (ServiceInfo.getInstance().isServiceRunning(TwitterService.class)) {
                context.stopService(new Intent(context, TwitterService.class));//stop only when service is running
            }
            Intent intent = new Intent(context, InAppService.class);
            intent.putExtra("start", true);
            context.startService(intent);
        }
    }

    /**
     * Handles the result of a gap fetch for this account's home list; mention results are ignored.
     * An empty result asks the adapter to remove the load-more entry for the event's time and
     * deletes the returned id from the database. Otherwise the adapter inserts the tweets.
     */
    @Subscribe
    public void onBetweenTweets(GotBetweenTweets event) {
        Log.i("between", "got between tweets");
        if (event.getACCOUNT_NO() == ACCOUNT_NO && !event.isMention()) {
            if (event.getStatusList().size() == 0) {
                long id = adapter1.removeLoadMore(event.getTime());
                TwitterDatabaseHandler.getHandler().removeStatus(id, ACCOUNT_NO);
            } else {
                adapter1.addBetweenTweets(event);
                Log.i("between", "got between tweets");
            }
        }
    }

    /**
     * Setting the same adapter again makes the ListView rebuild every row with the new layout. The
     * first visible row is read beforehand and restored at offset 0 afterwards. Even layouts get a
     * transparent background and odd ones black, and the compose button takes the current scheme
     * color.
     */
    @Subscribe

    public void onLayoutChanged(OnLayoutChanged event) {
        int r = 0;
        if (list.getAdapter() != null && list.getChildAt(0) != null) {
            r = list.getFirstVisiblePosition();
        }
        list.setAdapter(adapter1);
        if (event.getLayout() % 2 == 0) {
            list.setBackgroundColor(Color.parseColor("#00000000"));
        } else {
            list.setBackgroundColor(Color.BLACK);
        }
        list.setSelectionFromTop(r, 0);
        newTweet.setBackgroundColor(ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getOverAll());
    }
    /**
     * Acts only after a successful delete on a non-empty adapter. The adapter drops the tweet and
     * returns an id, and a return of -1 skips the database removal.
     */
    @Subscribe
    public void onTweetDeleted(TweetDeletedEvent event){
        if(adapter1!=null&&adapter1.getCount()>0&&event.isSucceded()){
            long id= adapter1.deleteTweet(event.getId());
            adapter1.notifyDataSetChanged();
            if(id!=-1){
                TwitterDatabaseHandler.getHandler().removeStatus(id, ACCOUNT_NO);
            }

        }
    }
    /**
     * Reselecting tab 0 of this account jumps to the top, the same as tapping the counter.
     */
    @Subscribe
    public void onReseletion(TabReselected event) {
        if (event.getACCOUNT_NO() == ACCOUNT_NO&&event.getTab_no()==0) {
            if (list != null) {
                if (adapter1 != null && adapter1.getCount() > 0) {
                    list.setSelectionFromTop(0, 0);
                }

            }
        }
    }
    /**
     * Gives the adapter the new display metrics after a configuration change such as rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (adapter1 != null) {
            adapter1.setDm(getResources().getDisplayMetrics());
        }

    }


    //Receives favorite and retweet updates made outside this fragment
    BroadcastReceiver favoriteAndReTweetReceiver = new BroadcastReceiver() {
        // typeof can contain favorite, retweet or both. Each match replaces status with newStatus
        // in the adapter and shows a toast when the adapter reports that nothing was updated. The
        // receiver is registered only after adapter1 has been built.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("typeof").contains("favorite")) {
                Log.i("receive", "is a favorite");
                boolean update = adapter1.updateStatus((twitter4j.Status) intent.getSerializableExtra("status"), (twitter4j.Status) intent.getSerializableExtra("newStatus"));
                adapter1.notifyDataSetChanged();
                if (!update) {
                    Toast.makeText(context, "favorite not updated", Toast.LENGTH_SHORT).show();
                }
            }
            if (intent.getStringExtra("typeof").contains("retweet")) {
                Log.i("receive", "is a retweet");
                boolean update = adapter1.updateStatus((twitter4j.Status) intent.getSerializableExtra("status"), (twitter4j.Status) intent.getSerializableExtra("newStatus"));
                adapter1.notifyDataSetChanged();
                if (!update) {
                    Toast.makeText(context, "retweet not updated", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


    /**
     * Applies the row recorded by newTweet while the fragment was stopped, at its saved pixel
     * offset. It then clears the value so the jump happens only once.
     */
    @Override
    public void onResume() {
        super.onResume();
        stopped=false;
        if (list != null && adapter1 != null) {
            if (cachedOffset > 0) {
                list.setSelectionFromTop(cachedOffset, topY);
                cachedOffset = 0;
            }
        }

    }

    /**
     * Saves the first visible row under twitter_list_position_status_1 followed by the account
     * number. If that row is scrolled more than 100px above the top, the next row is saved
     * instead, because setListView restores at offset 0. Example: row 7 at top -150 saves 8.
     */
    @Override
    public void onPause() {
        stopped=true;
        super.onPause();
        if (list.getAdapter() != null && list.getChildAt(0) != null) {
            if (list.getChildAt(0).getTop() < -100 || list.getChildAt(0) == null) {
                editor.putInt("twitter_list_position_status_" + 1 + "" + ACCOUNT_NO, list.getFirstVisiblePosition() + 1);

            } else {

                editor.putInt("twitter_list_position_status_" + 1 + "" + ACCOUNT_NO, list.getFirstVisiblePosition());
            }

            editor.commit();
        }

    }


    /**
     * Saves the position the same way as onPause, then hands the adapter's rows to MyApp for this
     * account.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (list.getAdapter() != null && list.getChildAt(0) != null) {
            if (list.getChildAt(0).getTop() < -100 || list.getChildAt(0) == null) {
                editor.putInt("twitter_list_position_status_" + 1 + "" + ACCOUNT_NO, list.getFirstVisiblePosition() + 1);
            } else {

                editor.putInt("twitter_list_position_status_" + 1 + "" + ACCOUNT_NO, list.getFirstVisiblePosition());
            }
            editor.commit();

        }
        if (adapter1 != null) {
            MyApp.getInstance().setHomeList(adapter1.getAll(), ACCOUNT_NO);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView registers on the bus and its first load registers the receiver.
        AskBus.getInstance().unregister(this);
        // Unregistering a receiver that was never registered throws, so the flag set in
        // setListView is checked first.
        if (registeredFavorite) {
            context.unregisterReceiver(favoriteAndReTweetReceiver);
            registeredFavorite = false;
        }
    }

    /**
     * Saves the position the same way as onPause and hands the rows to MyApp. Both happen only
     * while the list has an adapter and a visible child.
     */
    @Override
    public void onStop() {
        stopped=true;
        super.onStop();
        if (list.getAdapter() != null && list.getChildAt(0) != null) {
            if (list.getChildAt(0).getTop() < -100 || list.getChildAt(0) == null) {
                editor.putInt("twitter_list_position_status_" + 1 + "" + ACCOUNT_NO, list.getFirstVisiblePosition() + 1);
            } else {

                editor.putInt("twitter_list_position_status_" + 1 + "" + ACCOUNT_NO, list.getFirstVisiblePosition());
            }
            editor.commit();
            MyApp.getInstance().setHomeList(adapter1.getAll(), ACCOUNT_NO);
        }

    }

    /**
     * Fades the new-tweets button to full alpha over one second. It makes the button visible when
     * the animation starts and writes the label when it ends, and each run raises n, so successive
     * labels read 1, 2, 3.
     */
    private void animateNewTweetButton() {

        ObjectAnimator anim = ObjectAnimator.ofFloat(newTweetsAvailable, "alpha", 1);
        anim.setDuration(1000);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

                newTweetsAvailable.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                newTweetsAvailable.setText("New Tweets Available(" + n + ")");
                n++;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.start();
    }

    /**
     * Pull-to-refresh. While TwitterService is running, no fetch is made: a Stream Connected
     * snackbar appears and the spinner stops. Otherwise a fetch runs on the thread pool.
     */
    @Override
    public void onRefresh() {

        if (ServiceInfo.getInstance().isServiceRunning(TwitterService.class)) {
            Snackbar.with(context).text("Stream Connected").show(getActivity());
            refreshLayout.setRefreshing(false);
        } else {
            new getTweets().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }


    /**
     * The work is posted to the main looper, so the AsyncTask is created and started on the main
     * thread. After the fetch, TwitterService is started for this account, but only while
     * streaming is on and an activity is still attached.
     */
    @Subscribe
    public void pleaseRefresh(PleaseRefresh event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new getTweets().execute();
                Intent intent = new Intent(context, TwitterService.class);
                intent.putExtra("ACCOUNT_NO", ACCOUNT_NO);
                if (getActivity() != null&&streamNeeded)
                    getActivity().startService(intent);
            }
        });

    }

    /**
     * Runnable that shows msg in a snackbar on the host activity. addTweetsToDatabase posts it
     * with runOnUiThread from background threads.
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
            Snackbar.with(MyApp.getContext()).text(msg).show(getActivity());
        }
    }

    /**
     * Stores the activity that onCreate, onCreateView and the tasks later use as their context.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        attached = true;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    public void setScrollListener(ScrollInterface listener) {
        scroll = listener;
    }

    ScrollInterface scroll;


    /**
     * Drives the direction callbacks to the scroll listener, the position counter, pausing of the
     * image loader and endless paging from the database or the network.
     */
    private class scrollListener implements AbsListView.OnScrollListener {
        int oldTop;
        int oldFirstVisiblePosition;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Image loading pauses only during a fling and resumes when scrolling is idle or
            // following a finger.
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                ImageLoader.getInstance().pause();
            } else {
                ImageLoader.getInstance().resume();

            }
        }

        /**
         * Paging state. prevTotalItemCount is the item count when the last page arrived, and
         * loading is true while a page is pending or the list has just emptied.
         */
        int prevTotalItemCount = 0;
        private int currentPage = 1;
        private boolean loading = true;
        View viewAb;

        @Override
        public void onScroll(AbsListView view, int firstVisiblePosition, int visibleItemCount, int totalItemCount) {
            fvp = firstVisiblePosition;
            if (scroll != null) {
                int top;
                viewAb = list.getChildAt(0);
                if(viewAb==null){
                    top=0;
                }else{
                    top=viewAb.getTop();
                }
                // Within the same first row, direction comes from the pixel top: a larger top
                // means the user scrolled up. When the first row changes, the row index decides,
                // and the counter shows the new first position.
                if (firstVisiblePosition == oldFirstVisiblePosition) {
                    if (top > oldTop) {
                        scroll.scrollUp();
                    } else if (top < oldTop) {
                        scroll.scrollDown();
                    }
                } else {
                    count.setText(firstVisiblePosition + "");
                    if (firstVisiblePosition < oldFirstVisiblePosition) {
                        scroll.scrollUp();
                    } else {
                        scroll.scrollDown();
                    }
                }
                if (firstVisiblePosition == 0) {
                        scroll.isOnTop(0, true);
                } else {

                        scroll.isOnTop(0, false);
                }
            oldTop = top;
            }
            // When the list shrinks, the baseline resets to the smaller count, and an empty list
            // waits for items before it allows paging again.
            if (totalItemCount < prevTotalItemCount) {
                currentPage = 0;
                prevTotalItemCount = totalItemCount;
                if (totalItemCount == 0) {
                    loading = true;
                }
            }

            // Growth means the pending page arrived, so loading ends and the new count becomes the
            // baseline.
            if (loading && (totalItemCount > prevTotalItemCount)) {
                loading = false;
                prevTotalItemCount = totalItemCount;
            }

            // Fires when ten or fewer rows remain beyond the visible ones. Example: 120 items, 8
            // visible and first visible 102 give 112 <= 112, so a page is requested.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisiblePosition + 10)) {
                // Ending has been reached
                loading = true;

                // The page is read in the background and appended in onPostExecute. loading stays
                // true until totalItemCount grows again.
                new AsyncTask<Void, Void, Void>() {
                    List<twitter4j.Status> statuses = new ArrayList<twitter4j.Status>();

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
                        Log.e("asking new page", "cu" + currentPage + 1);
                        // Reads the next 50 stored statuses, offset by the adapter's current row
                        // count.
                        List<twitter4j.Status> st = TwitterDatabaseHandler.getHandler().getAllStatusesAsResponseList(50, adapter1.getCount(), ACCOUNT_NO);
                        currentPage++;
                        // The network is asked only when the database has no more stored statuses.
                        // The request fetches up to 100 home tweets at or below the id of the
                        // adapter's last row. Because max_id is inclusive, the first result is
                        // dropped, and the rest are stored for this account.
                        if (st.size() == 0) {
                            try {
                                if (adapter1.getCount() > 0) {
                                    Paging paging = new Paging();
                                    paging.setMaxId(adapter1.getItemId(adapter1.getCount() - 1));
                                    paging.setCount(100);
                                    st = twitter.getHomeTimeline(paging);
                                    if (st.size() != 0) {
                                        st.remove(0);
                                    }
                                    addTweetsToDatabase(st);
                                }

                            } catch (TwitterException e1) {
                                e1.printStackTrace();
                            }


                        }
                        // Stored statuses that are muted remain in the database and are simply not
                        // shown.
                        Boolean muted;
                        for (twitter4j.Status status : st) {
                            muted = checkIsMuted(status);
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

    int fvp = 0;

    /**
     * Fetches newer home tweets, stores them, adds them on top while keeping the reader's row in
     * place, and on success starts the streaming or in-app service.
     */
    public class getTweets extends AsyncTask<Void, Void, Void> {
        List<twitter4j.Status> statusList1 = new ArrayList<twitter4j.Status>();

        /**
         * Set when the fetched page's oldest tweet is not the stored tweet id, so a load-more
         * entry spans the two.
         */
        LoadMoreObject loadMoreObject=null;
        boolean completed = false;
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Walks from the last element to the first, so the oldest fetched status reaches
            // addStatus first and the newest last.
            if (statusList1.size() != 0) {
                for (int i = statusList1.size(); i > 0; i--) {
                    if (!checkIsMuted(statusList1.get(i - 1))) adapter1.addStatus(statusList1.get(i - 1));

                }

            }
            int position = list.getFirstVisiblePosition();
            int top;
            // amount counts every fetched status, including muted ones and any load-more entry,
            // and it sets how far the selection moves.
            int amount=0;
            if(statusList1!=null){
                amount=statusList1.size();
            }else{
                amount=0;
            }
            needsRefresh = false;
            View v = list.getChildAt(0);
            if(v==null){
                top=0;
            }else{
                top=v.getTop();
            }
            adapter1.notifyDataSetChanged();
            Log.i("onrecieve", " " + position + " " + top);
            // Same keep-in-place rule as newTweet: at row zero, jump past the header by amount +
            // 1; otherwise move down by amount.
            if (position == 0) {
                Log.i("onrecieve", "position is zero " + headerHeight);
                list.setSelectionFromTop(amount + 1, headerHeight + top);

            } else {

                list.setSelectionFromTop(position + amount, top);
            }

            if (scroll != null&&attached) {
            }
            if(scroll != null){
            scroll.toggleColor(0, Color.YELLOW);
            }

            refreshLayout.setRefreshing(false);
            Intent intent = new Intent(context, TwitterService.class);
            intent.putExtra("ACCOUNT_NO", ACCOUNT_NO);
            // Services start only after a fetch that threw no TwitterException.
            if (completed) {
                if (streamNeeded) {
                    context.stopService(new Intent(context, InAppService.class));
                    context.startService(intent);
                } else {

                    Intent intent11 = new Intent(context, InAppService.class);
                    intent11.putExtra("start", true);
                    context.startService(intent11);
                }
            }
            registeredNewTweet = true;

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Views cannot be touched from the background thread, so turning the spinner on is
                // posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                });
                // min and subMin come from the database. A min of -1 leads to a first page of 25
                // tweets; otherwise page 1 of up to 100 tweets with since_id subMin is requested.
                MinStatusId minStatusId = TwitterDatabaseHandler.getHandler().getMinStatusId(ACCOUNT_NO);
                long id = minStatusId.getMin();
                long subMin = minStatusId.getSubMin();
                if (id == -1) {
                    statusList = twitter.getHomeTimeline(new Paging(1, 25));
                } else
                    statusList = twitter.getHomeTimeline(new Paging(1, 100, subMin));

                //----------need to insert Load more--------//
                if (adapter1.getCount() > 0 && statusList.size() > 1) {
                    // With rows already shown and more than one tweet fetched, an oldest fetched
                    // id different from id creates a load-more entry between the two ids. Its time
                    // is 100 ms after the creation time of the adapter's first row.
                    if (statusList.get(statusList.size() - 1).getId() != id)
                        loadMoreObject = new LoadMoreObject(statusList.get(statusList.size() - 1).getId(), id, ((StatusWrapper) adapter1.getItem(0)).getStatus().getCreatedAt().getTime() + 100);
                }
                // A single result equal to id is only the stored tweet again, so nothing new is
                // left.
                if (statusList.size() == 1) {
                    if (statusList.get(0).getId() == id) {
                        statusList.remove(0);
                    }
                }
                // Removes the stored tweet id from the end of the page so it is neither stored nor
                // added a second time.
                if (statusList.size() > 0) {
                    if (statusList.get(statusList.size() - 1).getId() == id) {
                        statusList.remove(statusList.size() - 1);
                    }
                }
                // The load-more entry's status goes last, after the oldest fetched tweet.
                if (loadMoreObject != null)
                    statusList.add(statusList.size(), loadMoreObject.getStatus());
                statusList1 = statusList;

                // Stores the whole page, load-more entry included. addTweetsToDatabase handles its
                // own errors, so completed is still set afterwards.
                addTweetsToDatabase(statusList);
                completed = true;

            } catch (TwitterException e) {

                // A failed request leaves statusList1 empty and completed false, so onPostExecute
                // adds no tweets and starts no service.
                e.printStackTrace();
            }
            return null;
        }

    }

    private synchronized void addTweet(Intent intent){

    }

    /**
     * First load. It reads the filter lists and stored statuses off the main thread, then builds
     * the list UI in onPostExecute. isFirst decides whether the header and the entry animation are
     * applied.
     */
    private class setListView extends AsyncTask<Void, Void, Void> {
        boolean isFirst=true;
        boolean refresh;
        private setListView(boolean isFirst,boolean refresh) {
            this.isFirst=isFirst;
            this.refresh = refresh;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The header is inflated every time but added only when isFirst is set.
            FrameLayout header = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.header_90dp, null);
            if(isFirst)
            list.addHeaderView(header);
            list.setAdapter(adapter1);
            adapter1.notifyDataSetChanged();
            // Restores the row saved on pause, stop or destroy, at offset 0.
            list.setSelectionFromTop(preferences.getInt("twitter_list_position_status_" + 1 + "" + ACCOUNT_NO, 0), 0);
            list.setOnScrollListener(new scrollListener());
            list.setOnItemClickListener(new StatusClickListener(context, ACCOUNT_NO));
            if (count_visible) {
                count.setVisibility(View.VISIBLE);
            }
            count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (list != null) {
                        if (adapter1 != null && adapter1.getCount() > 0) {
                            list.setSelectionFromTop(0, 0);
                        }

                    }
                }
            });
            // The entry animation slides the list up from twice its own height over 600 ms,
            // slowing down as it arrives.
            progressBar.setVisibility(View.INVISIBLE);
            Animation animation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 2f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(600);
            if(isFirst)
            list.setAnimation(animation);
            // Fetches newer tweets unless the streaming service is already running.
            if (!ServiceInfo.getInstance().isServiceRunning(TwitterService.class))
                new getTweets().execute();
            // Accounts 0, 1 and 2 each listen on their own favorite/retweet broadcast action.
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
            // Registered with MyApp.BROADCAST_PERMISSION, so only senders holding that permission
            // are delivered.
            context.registerReceiver(favoriteAndReTweetReceiver, myFilter, MyApp.BROADCAST_PERMISSION, null);
            registeredFavorite = true;
            // Converts 93dp to pixels. getResources needs an attached fragment, hence the attached
            // check.
            if (attached)
                headerHeight = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 93,
                        getResources().getDisplayMetrics());

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The filter lists are loaded first, because checkIsMuted reads them while the stored
            // statuses are wrapped below.
            textMutes = TwitterMuteHandler.getHandler().getEnabledTextMutes(ACCOUNT_NO);
            userMutes = TwitterMuteHandler.getHandler().getEnabledUserMutes(ACCOUNT_NO);
            reTweetMutes = TwitterMuteHandler.getHandler().getEnabledUserRetweets(ACCOUNT_NO);
            blocks = TwitterMuteHandler.getHandler().getBlockList(ACCOUNT_NO);
            // adapter1 is built only when getAllStatuses returns non-null. The first 100 stored
            // statuses at offset 0 are wrapped, except muted ones.
            if (TwitterDatabaseHandler.getHandler().getAllStatuses(ACCOUNT_NO) != null) {
                List<twitter4j.Status> st = TwitterDatabaseHandler.getHandler().getAllStatusesAsResponseList(100, 0, ACCOUNT_NO);
                boolean isMuted;
                List<StatusWrapper> st1 = new ArrayList<>();
                for (twitter4j.Status status : st) {
                    isMuted = checkIsMuted(status);
                    if (!isMuted) {
                        st1.add(new StatusWrapper(status));
                    }
                }
                adapter1 = new TweetListAdapter(st1, context,ACCOUNT_NO);
            }
            return null;
        }


    }
    /**
     * Filters again after the filter lists change. A partial run keeps only the adapter's current
     * rows that pass checkIsMuted, so tweets that were just unmuted do not return. A complete run
     * rebuilds from the first 100 stored statuses, which brings unmuted tweets back but leaves out
     * rows paged in beyond those 100.
     */
    public void setListview(boolean completeRefresh){
        if(!completeRefresh){
            if(adapter1!=null){
                List<StatusWrapper> list1=adapter1.getAll();
                List<StatusWrapper> r=new ArrayList<StatusWrapper>();
                for(StatusWrapper s:list1){
                    if(!checkIsMuted(s.getStatus())){
                        r.add(s);
                    }else{
                        Log.e("mute","userMutd");
                    }
                }
                adapter1.setAll(r);
            }
        }else{
            List<twitter4j.Status> list1 = TwitterDatabaseHandler.getHandler().getAllStatusesAsResponseList(100, 0, ACCOUNT_NO);
            List<StatusWrapper> wrappers = new ArrayList<StatusWrapper>();
            for (twitter4j.Status s:list1){
                if(!checkIsMuted(s))
                    wrappers.add(new StatusWrapper(s));
            }
            adapter1.setAll(wrappers);
        }

    }
    /**
     * Stores each status for this account in turn. An IOException or SQLException on one status is
     * logged and shown in a snackbar through runOnUiThread, and the loop carries on with the rest.
     * The method is called from background tasks.
     */
    public void addTweetsToDatabase(List<twitter4j.Status> list1){

        for (int i = 0; i < list1.size(); i++) {
            final twitter4j.Status status = list1.get(i);
            try {
                TwitterDatabaseHandler.getHandler().addStatus(status, ACCOUNT_NO);
            } catch (IOException e) {

                e.printStackTrace();

                            context.runOnUiThread(new showCrouton(e.toString(), Style.ALERT));

            } catch (SQLException e) {

                e.printStackTrace();
                context.runOnUiThread(new showCrouton(e.toString() + " " + ACCOUNT_NO, Style.ALERT));

            }
        }
    }
}
