/*
 * Runs the search screen: a custom action bar with a text box, a result-type spinner and search
 * and save buttons sits above a four-page pager (timeline, saved searches, tweets, users). A term
 * from the text box, the search button, a hashtag link or a saved-search click is pushed to the
 * tweets, users and timeline pages through a delayed main-thread Handler. The activity is
 * registered on the Otto bus from onCreate until onDestroy, so it can show or dismiss a
 * no-connection snackbar and fill the autocomplete list with fetched searches. The account number
 * comes from an intent extra, or from an "account" query parameter when the activity is opened
 * through a URI.
 */
package dev.abhishek.blazeapp.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nispok.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.asyncTasks.FetchSearches;
import dev.abhishek.blazeapp.customviews.AskAutoCompleteTextView;
import dev.abhishek.blazeapp.database.SavedSearchHandler;
import dev.abhishek.blazeapp.fragments.TwitterSearchHomeTimeline;
import dev.abhishek.blazeapp.fragments.TwitterSearchSavedSearches;
import dev.abhishek.blazeapp.fragments.TwitterSearchTweets;
import dev.abhishek.blazeapp.fragments.TwitterSearchUsers;
import dev.abhishek.blazeapp.helpers.CheckConnection;
import dev.abhishek.blazeapp.helpers.ColorScheme;
import dev.abhishek.blazeapp.ottoEvents.GotSearchEvent;
import dev.abhishek.blazeapp.ottoEvents.NetworkChanged;
import dev.abhishek.blazeapp.services.TwitterUtilityService;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Query;

public class TwitterSearchActivity extends FragmentActivity
        implements TwitterSearchSavedSearches.SavedSearchClickedListener {


    Spinner searchOptions;
    PagerTitleStrip strip;
    ViewPager pager;

    AskAutoCompleteTextView searchTextView;
    ImageButton searchButton, saveSearch;

    List<Fragment> fragments;
    TwitterSearchTweets tweetsPage;
    TwitterSearchUsers usersPage;
    TwitterSearchSavedSearches savedSearchesPage;
    TwitterSearchHomeTimeline timelinePage;

    Boolean isHashSearch;
    String hash;

    View bar;

    int ACCOUNT_NO = 0;

    /**
     * Holds this activity so the anonymous Runnables and listeners can pass it to the pages, where
     * plain "this" would mean the inner object.
     */
    Activity activity;

    /**
     * Set from the spinner and applied to searches from the text box, the search button and
     * saved-search clicks; hashtag searches always use mixed instead.
     */
    Query.ResultType resultType;

    /**
     * True when the activity was opened with a data URI; onBackPressed then uses the slide-left
     * exit instead of slide-down.
     */
    boolean otherAnim;

    int layout_no;

    boolean stopped;

    Snackbar snackbar;

    /**
     * Sets defaults before onCreate runs, including the mixed result type used until the spinner
     * reports a selection.
     */
    public TwitterSearchActivity() {
        stopped = false;
        fragments = new ArrayList<Fragment>();
        isHashSearch = false;
        activity = this;
        resultType = Query.ResultType.mixed;
        otherAnim = false;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        ACCOUNT_NO = getIntent().getIntExtra("ACCOUNT_NO", 0);

        String hashTag = "";

        // A data URI means the activity was opened from a link, so it uses a slide-right entry and
        // reads the hashtag and account from the URI's query parameters.
        if(getIntent().getData() != null) {

            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            otherAnim = true;
            hashTag = getIntent().getData().getQueryParameter("hashtag");

            Log.e("account no", "" + getIntent().getData().getQueryParameter("account"));
            // A numeric account parameter overrides the ACCOUNT_NO extra; a missing or non-numeric
            // one leaves it.
            String s = getIntent().getData().getQueryParameter("account");
            try {
                ACCOUNT_NO = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }

        setContentView(R.layout.activity_twitter_search);

        // The preference is stored as a string and parsed, so a non-numeric value throws here; an
        // odd value such as "1" gives the strip and bar the scheme's overall colour and the pager
        // a black background.
        layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("tweet_layout", "0"));

        isHashSearch = getIntent().getBooleanExtra("isHashSearch", false);
        hash = getIntent().getStringExtra("hash");

        tweetsPage = new TwitterSearchTweets();
        tweetsPage.setSearchTermAndAccount("example", ACCOUNT_NO );

        usersPage = new TwitterSearchUsers();
        usersPage.setAccount("ask", ACCOUNT_NO);

        savedSearchesPage = new TwitterSearchSavedSearches();
        savedSearchesPage.setACCOUNT(ACCOUNT_NO);
        savedSearchesPage.setSavedSearchClickedListener(this);

        timelinePage = new TwitterSearchHomeTimeline();
        timelinePage.setACCOUNT_NO(ACCOUNT_NO);

        // Positions are fixed as 0 timeline, 1 saved searches, 2 tweets and 3 users; the literal
        // indices 1 and 2 used elsewhere, and the adapter's pageTitles, rely on this order.
        fragments.add(0, timelinePage);
        fragments.add(1, savedSearchesPage);
        fragments.add(2, tweetsPage);
        fragments.add(3, usersPage);

        ActionBar actionBar = getActionBar();

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        bar = getLayoutInflater().inflate(R.layout.actionbar_twitter_search, null);

        actionBar.setCustomView(bar);
        actionBar.setBackgroundDrawable(new ColorDrawable(ColorScheme.getInstance().getColorScheme(this).getOverAll()));
        actionBar.setDisplayShowCustomEnabled(true);
        pager = (ViewPager) findViewById(R.id.twitter_search_viewPager);
        strip = (PagerTitleStrip) findViewById(R.id.twitter_search_titleStrip);
        strip.setTextColor(getResources().getColor(R.color.tumblr_light));
        if(layout_no %2 != 0) {
            strip.setBackgroundColor(ColorScheme.getInstance().getColorScheme(this).getOverAll());
            bar.setBackgroundColor(ColorScheme.getInstance().getColorScheme(this).getOverAll());
            pager.setBackgroundColor(Color.BLACK);
        }

        pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager() , fragments));

        // A limit of 4 covers all three pages other than the current one, so no page is torn down
        // while the user swipes and the fragments held in fields stay attached.
        this.pager.setOffscreenPageLimit(4);
        // Opens on the saved searches page.
        this.pager.setCurrentItem(1);
        searchButton = (ImageButton) bar.findViewById(R.id.twitter_searchBar_search_button);

        searchButton.setOnClickListener(new searchButtonClickListener());

        searchTextView = (AskAutoCompleteTextView) bar.findViewById(R.id.twitter_searchBar_search_autoCompleteTextView);
        searchTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                final String searchTerm = searchTextView.getText().toString();
                // Only the empty string and exactly one space are rejected; "  " (two spaces)
                // still runs a search.
                if (!searchTerm.equals("") && !searchTerm.equals(" ")) {
                    final Query query = new Query(searchTerm);
                    query.setResultType(resultType);
                    Log.i("result", resultType.toString());
                    Handler handler = new Handler(Looper.getMainLooper());
                    // The three pages receive the query after 500 ms, so the page switch and
                    // keyboard hiding below take effect first.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            tweetsPage.doASearch(activity, query);
                            usersPage.doASearch(activity, searchTerm);
                            timelinePage.startSearch(searchTerm);
                        }
                    }, 500);
                    // Moves to the tweets page only when the saved searches page is showing; on
                    // any other page the user stays where they are.
                    if(pager.getCurrentItem() == 1) {
                        pager.setCurrentItem(2, true);
                    }
                    // Every accepted term is recorded for the current account, whether or not it
                    // returns results.
                    SavedSearchHandler.getHandler().addSearch(searchTerm, ACCOUNT_NO);
                    InputMethodManager imm = (InputMethodManager)getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchTextView.getWindowToken(), 0);
                }

                // Returns true for every editor action, including a rejected blank term, so the
                // action is always consumed here.
                return true;
            }
        });

        if(layout_no %2 != 0) {

            searchTextView.setTextColor(Color.WHITE);
            searchTextView.setCursorVisible(true);
        }

        searchOptions = (Spinner) bar.findViewById(R.id.twitter_searchBar_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.twitterSearch,
                R.layout.twitter_search_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        searchOptions.setAdapter(adapter);


        searchOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner positions follow the R.array.twitterSearch order: 0 popular, 1 recent
                // and 2 mixed; any other position leaves resultType unchanged.
                switch (i) {
                    case 0:
                        resultType = Query.ResultType.popular;
                        break;
                    case 1:
                        resultType = Query.ResultType.recent;
                        break;
                    case 2:
                        resultType = Query.ResultType.mixed;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        saveSearch = (ImageButton) bar.findViewById(R.id.twitter_searchBar_saveSearch);

        saveSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSearch(searchTextView.getText().toString());
            }
        });

        if (hashTag != "") {
            pager.setCurrentItem(2);
            searchHashTag(hashTag);
        }


        // Registering before FetchSearches runs lets onGotSearch receive the fetched searches. The
        // unregister is in onDestroy.
        AskBus.getInstance().register(this);

        new FetchSearches(this, ACCOUNT_NO).execute();

        // One Snackbar is built here and reused, so onNetworkChanged can dismiss the same instance
        // it showed.
        snackbar = Snackbar.with(this);
        if (!CheckConnection.getInstance().check()) {

            snackbar.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .text("No Internet Connection")
                    .swipeToDismiss(false)
                    .show(this);
        }

    }

    @Subscribe
    public void onNetworkChanged(NetworkChanged networkChanged) {
        // Connectivity is checked again on each event rather than trusting the event itself; when
        // connected, any snackbar that is showing is dismissed.
        if (!CheckConnection.getInstance().check()) {
            snackbar.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .text("No Internet Connection")
                    .swipeToDismiss(false)
                    .show(this);
        }
        else {
            snackbar.dismiss();
        }
    }

    @Subscribe
    public void onGotSearch(GotSearchEvent event) {
        // An empty result keeps whatever suggestion adapter the text box already has.
        if (event.getSearches().size() > 0) {
            searchTextView.setAdapter(new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, event.getSearches()));
        }
    }

    /**
     * Fills the text box with the tag and, after 500 ms, sends it with the mixed result type
     * whatever the spinner shows; the Handler binds to the calling thread's looper, and onCreate
     * has already moved to the tweets page.
     */
    private void searchHashTag(final String hash) {
        searchTextView.setText(hash);
        final Query query = new Query(hash);
        query.setResultType(Query.ResultType.mixed);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tweetsPage.doASearch(activity, query);
                usersPage.doASearch(activity, hash);
                timelinePage.startSearch(hash);
            }
        }, 500);
        SavedSearchHandler.getHandler().addSearch(hash, ACCOUNT_NO);
    }

    /**
     * Hands the term to TwitterUtilityService for the current account; the "saving..." toast
     * appears right after the call, not when saving completes.
     */
    public void saveSearch(String searchTerm) {
        if (searchTerm != null) {
            TwitterUtilityService.startActionSaveSearch(this, searchTerm, ACCOUNT_NO);
            Toast.makeText(activity, "saving...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("on new intent", intent.getDataString() + " ");
        String hashTag = intent.getData().getQueryParameter("hashtag");
        Log.i("on new intent", " " + hashTag);

    }

    /**
     * Fills the box with the clicked term, moves the cursor to its end and closes the suggestion
     * list. It switches to the tweets page only when the slide-up animation ends, and it searches
     * with the current result type after 500 ms. Unlike typed searches, the term is not recorded
     * through SavedSearchHandler.
     */
    @Override
    public void OnSavedSearchClicked(final String savedSearch) {
        searchTextView.setText(savedSearch);
        searchTextView.setSelection(searchTextView.getText().length());
        searchTextView.dismissDropDown();

        Animation anim = AnimationUtils.loadAnimation(this,R.anim.slide_up_in);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pager.setCurrentItem(2, true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        searchTextView.startAnimation(anim);

        final Query query = new Query(savedSearch);
        query.setResultType(resultType);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                tweetsPage.doASearch(activity, query);
                usersPage.doASearch(activity, savedSearch);
                timelinePage.startSearch(savedSearch);
            }
        }, 500);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancels work on the tweets, users and saved searches pages before finishing; the
        // timeline page gets no cancel call.
        tweetsPage.cancelSearch();
        usersPage.cancelSearch();
        savedSearchesPage.cancelSearch();

        finish();

        if(!otherAnim){
            overridePendingTransition(R.anim.slide_down_in, R.anim.slide_down_out);
        }
        else {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AskBus.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with MyApp while it is in the foreground; onPause clears the
        // registration to null.
        MyApp.getInstance().setActivity(this);

        stopped = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApp.getInstance().setActivity(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Keeps the soft keyboard hidden each time the activity starts, even though the search box
        // is in the action bar.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * FragmentStatePagerAdapter over the shared fragments list, with titles looked up by position
     * in the same order as onCreate fills the list; a fifth fragment would have no title and would
     * throw on lookup.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter{

        List<Fragment> fragments;
        String[] pageTitles = {"timeline","saved searches" ,"tweets", "users"};

        private ViewPagerAdapter(FragmentManager manager, List<Fragment> fragments) {
            super(manager);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Same steps as the editor action, but the Runnable is posted with a 0 ms delay. It still runs
     * on a later pass of the main loop, after this click handler has switched pages and hidden the
     * keyboard.
     */
    private class searchButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            final String searchTerm = searchTextView.getText().toString();
            // The same blank check as the text box: only "" and a single space are ignored.
            if(!searchTerm.equals("") && !searchTerm.equals(" ")) {
                final Query query = new Query(searchTerm);
                query.setResultType(resultType);
                Log.i("result",resultType.toString());
                Handler handler = new Handler(Looper.getMainLooper() );
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tweetsPage.doASearch(activity, query);
                        usersPage.doASearch(activity, searchTerm);
                        timelinePage.startSearch(searchTerm);
                    }
                }, 0);
                if(pager.getCurrentItem() == 1) {
                    pager.setCurrentItem(2, true);
                }
                SavedSearchHandler.getHandler().addSearch(searchTerm, ACCOUNT_NO);
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchTextView.getWindowToken(), 0);
            }
        }
    }
}
