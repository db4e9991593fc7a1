/*
 * Robolectric tests of MainActivity's home and mentions timelines, fed by tweets posted through
 * TestSupport.client. They check both the rows shown and the statuses kept in
 * TwitterDatabaseHandler's cache. Background loads are awaited by polling with TestSupport.until,
 * and settle drains pending work. Timeline fragments are found by searching the child fragments of
 * each top-level fragment. The tests cover paging and refresh, the counter bubble, the load-more
 * gap row, tab switching and the options panel, rebuilding and tearing down the account page, and
 * stream events that arrive before the first load.
 */
package dev.abhishek.blazeapp.fragments;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.TestSupport;
import dev.abhishek.blazeapp.activities.MainActivity;
import dev.abhishek.blazeapp.activities.TwitterSearchActivity;
import dev.abhishek.blazeapp.database.TwitterDatabaseHandler;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.ottoEvents.NewTweetEvent;
import twitter4j.Status;
import twitter4j.Twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// J8-J11: the home and mentions timelines of MainActivity, the load-more gap row, the tab strip and the options panel.
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    /**
     * Set by each test; list and page read their views and fragments from it.
     */
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        TestSupport.signIn(0, "alice");
    }

    static List<String> texts(List<Status> statuses) {
        List<String> texts = new ArrayList<>();
        for (Status s : statuses) texts.add(s.getText());
        return texts;
    }

    private ListView list(int id) {
        return (ListView) activity.findViewById(id);
    }

    /**
     * Row texts as TestSupport.tweets reads them. The load-more row is among them, and its text
     * starts with appuser-twitter-loadmore.
     */
    private List<String> rows(int id) {
        return TestSupport.tweets(list(id));
    }

    private TwitterFragment home() {
        return page(TwitterFragment.class);
    }

    /**
     * Searches only one level down, the children of each top-level fragment, and returns the first
     * match. If there is none it throws an AssertionError that names the page.
     */
    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            for (Fragment c : f.getChildFragmentManager().getFragments())
                if (type.isInstance(c)) return type.cast(c);
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * Texts of account 0's cached home statuses in the order the handler returns them; tests
     * compare this with the list's order.
     */
    private List<String> storedHome() {
        return texts(TwitterDatabaseHandler.getHandler().getAllStatusesAsResponseList(500, 0, 0));
    }

    @Test
    public void homeLoadsPagesOlderTweetsAndRefreshes() throws Exception {
        Twitter bob = TestSupport.client(1002, "bob");
        for (int i = 1; i <= 20; i++) bob.updateStatus("older " + i);
        activity = TestSupport.openMain();
        // 20 new tweets plus the 9 already in the timeline give 29 rows; until polls because the
        // load runs in the background.
        TestSupport.until(() -> rows(R.id.twitter_fragment_listView).size() == 29);
        List<String> shown = rows(R.id.twitter_fragment_listView);
        // Newest first: the last of bob's tweets is at the top, and the oldest timeline tweet is
        // at index 28.
        assertEquals("older 20", shown.get(0));
        assertEquals("Morning everyone! Starting the week with #coffee", shown.get(28));
        TestSupport.until(() -> storedHome().size() == 29);
        assertEquals(shown, storedHome());

        Thread.sleep(1000); // tweet times are whole seconds, and the cache sorts by them: "fresh" must be newer than "older 20"
        bob.updateStatus("fresh from bob");
        // Calls the refresh handler directly instead of a swipe.
        home().onRefresh();
        // 29 + 1 = 30 in both the list and the cache; waiting for both avoids reading a cache that
        // is still being written.
        TestSupport.until(() -> rows(R.id.twitter_fragment_listView).size() == 30 && storedHome().size() == 30);
        assertEquals("fresh from bob", rows(R.id.twitter_fragment_listView).get(0));
        assertEquals("fresh from bob", storedHome().get(0));

        list(R.id.twitter_fragment_listView).setSelection(12);
        TestSupport.settle();
        // After the list is moved so that position 12 is selected, the counter bubble reads 12.
        assertEquals("12", ((TextView) activity.findViewById(R.id.count_textView)).getText().toString());
    }

    @Test
    public void counterBubbleHiddenByCounterstyle() {
        // Committed before the activity is created, so the setting is already in place when the
        // counter bubble is set up.
        PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).edit().putString("counterstyle", "95458").commit();
        activity = TestSupport.openMain();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.count_textView).getVisibility());
    }

    @Test
    public void loadMoreRowFillsTheGapAndGoesWhenItIsEmpty() throws Exception {
        activity = TestSupport.openMain();
        Twitter bob = TestSupport.client(1002, "bob");
        // 101 new tweets are more than one refresh brings in, so a gap is left between them and
        // the older tweets.
        for (int i = 1; i <= 101; i++) bob.updateStatus("burst " + i);
        home().onRefresh();
        // 100 burst tweets (burst 101 down to burst 2), one gap row and the 9 older tweets make
        // 110. The cache holds the gap row too.
        TestSupport.until(() -> storedHome().size() == 110 && rows(R.id.twitter_fragment_listView).size() == 110);
        List<String> shown = rows(R.id.twitter_fragment_listView);
        assertEquals("burst 2", shown.get(99));
        assertTrue(shown.get(100).startsWith("appuser-twitter-loadmore:///?"));
        assertTrue(storedHome().contains(shown.get(100)));

        ListView l = list(R.id.twitter_fragment_listView);
        // List index 100 is adapter position 101 because of the header.
        l.getAdapter().getView(101, null, l).performClick(); // the header is row 0
        assertEquals("Loading...", ShadowToast.getTextOfLatestToast());
        // Filling the gap loads burst 1 into index 100, but the gap row stays at 101, so there are
        // now 111 rows.
        TestSupport.until(() -> rows(R.id.twitter_fragment_listView).size() == 111);
        shown = rows(R.id.twitter_fragment_listView);
        assertEquals("burst 1", shown.get(100));
        assertTrue(shown.get(101).startsWith("appuser-twitter-loadmore"));
        TestSupport.until(() -> storedHome().size() == 111);

        // The gap row is now at adapter position 102. This time the load finds nothing, the gap
        // row goes, and 110 rows remain: 101 bursts plus 9 older tweets.
        l.getAdapter().getView(102, null, l).performClick();
        TestSupport.until(() -> rows(R.id.twitter_fragment_listView).size() == 110 && storedHome().size() == 110);
        shown = rows(R.id.twitter_fragment_listView);
        assertEquals("Weekend plans: #hiking with @bob", shown.get(101));
        assertEquals(shown, storedHome());
    }

    @Test
    public void tabsMentionsAndOptionsPanel() throws Exception {
        activity = TestSupport.openMain();
        // The tabs are the children of the first child of the tab strip container.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.container_fragment_tab_strip)).getChildAt(0);
        // Tab 1 switches the pager to page 1, the mentions timeline.
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.askViewPager)).getCurrentItem());
        assertEquals(List.of("@alice did you see the new trail map?", "@alice see you at noon", "@alice great news! #android"),
                rows(R.id.twitter_mentions_listView));
        assertEquals(rows(R.id.twitter_mentions_listView), texts(TwitterDatabaseHandler.getHandler().getAllMentionsAsList(50, 0, 0)));

        tabs.getChildAt(0).performClick();
        ListView l = list(R.id.twitter_fragment_listView);
        l.setSelection(6);
        TestSupport.settle();
        // A second tap on the tab that is already open scrolls its list back to the top.
        tabs.getChildAt(0).performClick();
        TestSupport.settle();
        assertEquals(0, l.getFirstVisiblePosition());

        activity.getActionBar().getCustomView().findViewById(R.id.action_bar_tweet_button).performClick();
        // Advances the main looper by a second so that the panel's animation finishes before its
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        View dim = activity.findViewById(R.id.container_fragment_dim);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_fragment_options).getVisibility());
        // Tapping the dim layer closes the panel and sets the layer to GONE.
        dim.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, dim.getVisibility());

        // The panel is opened again because the dim tap closed it, and options_search is inside
        // it.
        activity.getActionBar().getCustomView().findViewById(R.id.action_bar_tweet_button).performClick();
        activity.findViewById(R.id.options_search).performClick();
        assertEquals(TwitterSearchActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountPageMadeAgainKeepsItsFivePagesAndClosedPagesLetGo() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        TestSupport.settle();
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment container = fm.getFragments().get(0);
        // Detaching and re-attaching the container rebuilds its view. The asserts then show the
        // pager still has five pages and both lists fill again with 9 and 3 rows.
        fm.beginTransaction().detach(container).commitNow();
        fm.beginTransaction().attach(container).commitNow();
        TestSupport.settle();
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.askViewPager)).getAdapter().getCount());
        assertEquals(9, rows(R.id.twitter_fragment_listView).size());
        assertEquals(3, rows(R.id.twitter_mentions_listView).size());

        TwitterFragment home = home();
        TwitterMentionsFragment mentions = page(TwitterMentionsFragment.class);
        // After the activity is destroyed, neither timeline fragment is still on the bus, and no
        // receiver is left for the retweet broadcast.
        main.pause().stop().destroy();
        assertFalse(TestSupport.onBus(home));
        assertFalse(TestSupport.onBus(mentions));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("com.abhishek.broadcast.action.FROM_TWITTER_RETWEET_SERVICE_ZERO")).isEmpty());
    }

    @Test
    public void streamedTweetBeforeTheFirstLoadShowsOnceLoaded() throws Exception {
        // AsyncTask work waits in this executor until runAll, so the stream events below are
        // posted before the first load has run.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Called only so that it throws if the home page was not created.
        home();
        Status streamed = TestSupport.client(1002, "bob").updateStatus("@alice streamed early");
        // As the stream does: stored first, then posted.
        TwitterDatabaseHandler.getHandler().addStatus(GetTwitter.get(0).showStatus(streamed.getId()), 0);
        TwitterDatabaseHandler.getHandler().addMention(GetTwitter.get(0).showStatus(streamed.getId()), 0);
        // Posted once with each flag value, so the event goes to both timelines.
        AskBus.getInstance().post(new NewTweetEvent(true, List.of(streamed), 0));
        AskBus.getInstance().post(new NewTweetEvent(false, List.of(streamed), 0));
        while (background.runAll() > 0) TestSupport.settle();
        // 9 + 1 in home and 3 + 1 in mentions: the tweet appears once and at the top, even though
        // it is both in the cache and in the event.
        assertEquals(10, rows(R.id.twitter_fragment_listView).size());
        assertEquals("@alice streamed early", rows(R.id.twitter_fragment_listView).get(0));
        assertEquals(4, rows(R.id.twitter_mentions_listView).size());
        assertEquals("@alice streamed early", rows(R.id.twitter_mentions_listView).get(0));
    }
}
