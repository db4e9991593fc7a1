/*
 * Builds the search screen the way the app reaches it. MainActivity is opened for Alice and its
 * Search option tapped; main is then paused and stopped, and the started intent builds
 * TwitterSearchActivity. The tests type terms and search, then check the tweets, users and cached
 * home-timeline pages, paging at the end of the list, and saving or deleting searches both through
 * the API and in the SavedSearchHandler cache. Further tests cover hashtag deep links and the
 * saved-searches page's refresh spinner and error background. searchFor is the shared step: set
 * the text, click, run one second of main-looper work, then settle.
 */
package dev.abhishek.blazeapp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.TestSupport;
import dev.abhishek.blazeapp.database.SavedSearchHandler;
import dev.abhishek.blazeapp.fragments.TwitterSearchSavedSearches;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.helpers.TwitterHelper;
import twitter4j.SavedSearch;
import twitter4j.User;
import twitter4j.auth.AccessToken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// J60-J63: searching tweets, users and the cached home timeline, and the saved searches.
@RunWith(RobolectricTestRunner.class)
public class TwitterSearchActivityTest {

    /**
     * The screen built in setUp, with one saved search, "#android", already loaded.
     */
    private TwitterSearchActivity search;

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        TestSupport.signIn(0, "alice");
        // The options panel's Search opens the screen over the timelines, which cache the home list on the way out.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle();
        main.get().findViewById(R.id.options_search).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Main is stopped only after its intent is taken, so the home list it caches exists before
        // the search screen is built.
        main.pause().stop();
        search = Robolectric.buildActivity(TwitterSearchActivity.class, intent).setup().get();
        TestSupport.settle();
    }

    private int count(int listId) {
        ListView list = (ListView) search.findViewById(listId);
        // A list with no adapter yet counts as empty, so a screen where no search has run gives 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private void type(String term) {
        ((TextView) search.findViewById(R.id.twitter_searchBar_search_autoCompleteTextView)).setText(term);
    }

    private void searchFor(String term) {
        type(term);
        search.findViewById(R.id.twitter_searchBar_search_button).performClick();
        // One second of looper time covers work posted with a delay after the click.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        TestSupport.settle();
    }

    @Test
    public void searchFillsTweetsUsersAndTimelinePages() {
        searchFor("@bob");
        // A real search switches the pager to page 2; blank ones leave it on page 1.
        assertEquals(2, ((ViewPager) search.findViewById(R.id.twitter_search_viewPager)).getCurrentItem());
        assertEquals(2, count(R.id.twitter_search_tweets_listView)); // the tweets that mention @bob
        ListView users = (ListView) search.findViewById(R.id.twitter_search_users_listView);
        assertEquals(1, users.getAdapter().getCount());
        assertEquals("bob", ((User) users.getAdapter().getItem(0)).getScreenName());
        // The cached home timeline has five matches: Bob's tweets and those naming him.
        assertEquals(5, count(R.id.search_home_timeline_listview)); // bob's tweets and those naming him
        // The term searched is also kept as a saved search for account 0.
        assertTrue(SavedSearchHandler.getHandler().getAllSearch(0).contains("@bob"));
    }

    @Test
    public void searchWithNoTweetsShowsNoData() {
        searchFor("#nothinghere");
        ListView tweets = (ListView) search.findViewById(R.id.twitter_search_tweets_listView);
        assertEquals(0, tweets.getAdapter().getCount());
        // An empty result swaps the list background to the no-data drawable.
        assertEquals(R.drawable.no_data_background, shadowOf(tweets.getBackground()).getCreatedFromResId());
    }

    @Test
    public void blankTermsAreIgnored() {
        // Both the empty string and a single space are searched; neither may move the pager, fill
        // the list or be stored.
        for (String blank : new String[]{"", " "}) searchFor(blank);
        assertEquals(1, ((ViewPager) search.findViewById(R.id.twitter_search_viewPager)).getCurrentItem());
        assertEquals(0, count(R.id.twitter_search_tweets_listView));
        assertFalse(SavedSearchHandler.getHandler().getAllSearch(0).contains(" "));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // 55 matching tweets are posted; the first page shows 50, and selecting row 49, the last,
        // must load the other 5 for 55.
        for (int i = 0; i < 55; i++) GetTwitter.get(0).updateStatus("note " + i + " #paging");
        searchFor("#paging");
        ListView tweets = (ListView) search.findViewById(R.id.twitter_search_tweets_listView);
        assertEquals(50, tweets.getAdapter().getCount());
        tweets.setSelection(49);
        // idle() runs the scroll callbacks the selection sets off before the next page is settled.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.settle();
        assertEquals(55, tweets.getAdapter().getCount());
    }

    @Test
    public void savesTheTypedSearch() throws Exception {
        type("#coffee");
        search.findViewById(R.id.twitter_searchBar_saveSearch).performClick();
        // The toast appears at once; the API only gets the search once the started service runs.
        assertEquals("saving...", ShadowToast.getTextOfLatestToast());
        TestSupport.runStartedServices();
        List<String> saved = new ArrayList<>();
        for (SavedSearch s : GetTwitter.get(0).getSavedSearches()) saved.add(s.getQuery());
        assertTrue(saved.contains("#coffee"));
        // Pull-to-refresh on the saved searches page brings it in, and into the cache.
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            // onRefresh is called on the saved-searches page directly in place of a pull gesture.
            if (f instanceof TwitterSearchSavedSearches) ((TwitterSearchSavedSearches) f).onRefresh();
        }
        TestSupport.settle();
        assertEquals(2, count(R.id.twitter_search_saved_searches_listView));
        // The cache holds "#android" at index 0 and the new "#coffee" at index 1.
        assertEquals("#coffee", SavedSearchHandler.getHandler().getSavedSearchList(0).get(1).getQuery());
    }

    @Test
    public void savedSearchesAreFetchedUsedAndDeleted() throws Exception {
        ListView saved = (ListView) search.findViewById(R.id.twitter_search_saved_searches_listView);
        assertEquals(1, saved.getAdapter().getCount());
        assertEquals("#android", SavedSearchHandler.getHandler().getSavedSearchList(0).get(0).getQuery());

        // A finger on the row's text runs the search.
        View row = saved.getChildAt(0), text = row.findViewById(R.id.saved_search_text);
        // The centre of the text view in list coordinates: row offset plus the text's offset in
        // the row plus half its size, e.g. row left 0, text left 16, width 200 gives x = 116.
        float x = row.getLeft() + text.getLeft() + text.getWidth() / 2f, y = row.getTop() + text.getTop() + text.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        saved.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart form a tap that goes through the row's own
        // touch handling on the text, not an item click.
        saved.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        TestSupport.settle();
        assertEquals("#android", ((TextView) search.findViewById(R.id.twitter_searchBar_search_autoCompleteTextView)).getText().toString());
        // Running "#android" fills the search box and finds three tweets.
        assertEquals(3, count(R.id.twitter_search_tweets_listView));

        row = saved.getAdapter().getView(0, null, saved);
        row.findViewById(R.id.imageButton2).performClick();
        // The adapter drops the row at once, while the API delete only happens once the started
        // service runs.
        assertEquals(0, saved.getAdapter().getCount());
        TestSupport.runStartedServices();
        assertTrue(GetTwitter.get(0).getSavedSearches().isEmpty());
    }

    @Test
    public void hashtagLinkWithoutAccountSearchesAndTheScreenLeavesTheBusWhenDestroyed() {
        ActivityController<TwitterSearchActivity> linked = Robolectric.buildActivity(TwitterSearchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("blazeapp-twitter-hashtag:///?hashtag=%23android"))).setup();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        TestSupport.settle();
        assertEquals(3, ((ListView) linked.get().findViewById(R.id.twitter_search_tweets_listView)).getAdapter().getCount());
        linked.pause().stop().destroy(); // as a rotation or the system would, not the back key
        // Destroy already unregistered the activity, so unregistering it a second time is expected
        // to throw.
        assertThrows(IllegalArgumentException.class, () -> AskBus.getInstance().unregister(linked.get()));
    }

    @Test
    public void savedSearchRefreshStopsItsSpinnerAndAFailedOneShowsTheConnectionError() {
        TwitterSearchSavedSearches page = null;
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (f instanceof TwitterSearchSavedSearches) page = (TwitterSearchSavedSearches) f;
        }
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) page.getView().findViewById(R.id.refresh);
        ListView saved = (ListView) search.findViewById(R.id.twitter_search_saved_searches_listView);
        refresh.setRefreshing(true); // as a pull does before it calls onRefresh
        page.onRefresh();
        TestSupport.settle();
        // A successful refresh clears the spinner set before it.
        assertFalse(refresh.isRefreshing());

        // The account's token no longer works, so the fetch fails.
        TwitterHelper.getNewInstance().saveAccessToken(MyApp.getContext(), new AccessToken("1001-expired", "secret"), 0);
        refresh.setRefreshing(true);
        page.onRefresh();
        // The fetch now fails, and the spinner must still be cleared.
        TestSupport.settle();
        assertFalse(refresh.isRefreshing());
        assertEquals(1, saved.getAdapter().getCount());
        // The list keeps its one cached row and shows the no-connection background.
        assertEquals(R.drawable.no_connection, shadowOf(saved.getBackground()).getCreatedFromResId());
    }
}
