/*
 * Robolectric tests that set up mutes and blocks for account 0 and check which tweet ids the home
 * and mentions lists still show. Before each test, setUp resets state with TestSupport.fresh(),
 * signs in alice and takes the TwitterMuteHandler singleton. The tests then check that handler's
 * stored state against what the screens show. The timelines are opened through openMain, which
 * also runs the services that opening starts, so the first fetch has landed before any assertion.
 * Mutes are added from a tweet's option popup, straight through the handler, or changed on the
 * three-page mutes screen; refilter makes the open timelines re-read the cache.
 */
package dev.abhishek.blazeapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.StatusWrapper;
import dev.abhishek.blazeapp.TestSupport;
import dev.abhishek.blazeapp.activities.BlocksActivity;
import dev.abhishek.blazeapp.activities.TwitterMuteAcivity;
import dev.abhishek.blazeapp.database.TextMute;
import dev.abhishek.blazeapp.database.TwitterMuteHandler;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.ottoEvents.MuteEvent;
import twitter4j.Twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// J64-J66: local mutes from a tweet's options, the mutes screen, the block list; and the rules the timelines filter by.
@RunWith(RobolectricTestRunner.class)
public class LocalFilteringTest {

    /**
     * Taken in setUp after TestSupport.fresh(), so each test starts from that reset handler.
     */
    private TwitterMuteHandler mutes;
    /**
     * Set only by openMain; shown reads lists from it, so a test must call openMain before using
     * shown.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        TestSupport.signIn(0, "alice");
        mutes = TwitterMuteHandler.getHandler();
    }

    private void openMain() throws Exception {
        main = TestSupport.openMain();
        // Runs the services the main screen started, so the first timeline fetch finishes before
        // the test goes on.
        TestSupport.runStartedServices();
    }

    /**
     * Returns ids as a set, so row order and duplicates do not matter; adapter items that are not
     * a StatusWrapper are skipped.
     */
    private Set<Long> shown(int listId) {
        ListAdapter a = ((ListView) main.findViewById(listId)).getAdapter();
        Set<Long> ids = new HashSet<>();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof StatusWrapper) ids.add(((StatusWrapper) a.getItem(i)).getStatus().getId());
        }
        return ids;
    }

    // The timelines re-filter from the cache on a MuteEvent, as after the mutes screen
    private void refilter() {
        AskBus.getInstance().post(new MuteEvent(0, true));
        TestSupport.settle();
    }

    /**
     * Picks the fragment by its index in the fragment manager's list, so it relies on that order
     * matching the pager pages and on the page's view already existing.
     */
    private static ListView page(TwitterMuteAcivity screen, int position, int listId) {
        return (ListView) screen.getSupportFragmentManager().getFragments().get(position).getView().findViewById(listId);
    }

    /**
     * Builds a fresh row through the adapter's getView with no recycled view, so clicks on it
     * reach the listeners the adapter sets.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void muteHashtagFromRowHidesItFromHomeAndMentions() throws Exception {
        openMain();
        ListView home = main.findViewById(R.id.twitter_fragment_listView);
        // Finds the row that holds status 5003 and taps its options button, which opens a
        // PopupMenu.
        row(home, TestSupport.position(home, 5003)).findViewById(R.id.tweet_layout_buttons_option).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("mute #android", popup.getMenu().getItem(0).getTitle().toString());
        // Calls the popup's item listener with the first item, as a tap on that item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        TestSupport.settle();

        assertEquals("#android", mutes.getEnabledTextMutes(0).get(0).getText());
        // Only tweets that carry the hashtag disappear (5003 in home, 5004 in mentions), while
        // 5012 and 5009 stay. The mute therefore filters both timelines, and it filters by
        // content, not by author.
        assertFalse(shown(R.id.twitter_fragment_listView).contains(5003L));
        assertTrue(shown(R.id.twitter_fragment_listView).contains(5012L));
        assertFalse(shown(R.id.twitter_mentions_listView).contains(5004L));
        assertTrue(shown(R.id.twitter_mentions_listView).contains(5009L));
    }

    @Test
    public void homeHidesWhatTheEnabledMutesAndBlocksName() throws Exception {
        // bob and carol each retweet dave's 5006, so alice's home holds two retweets
        for (String retweeter : new String[]{"bob", "carol"}) {
            // Slot 0 is signed in as each retweeter in turn, so retweetStatus runs as that user.
            TestSupport.signIn(0, retweeter);
            GetTwitter.get(0).retweetStatus(5006);
        }
        // Slot 0 goes back to alice before anything is opened, so the timeline is loaded for her.
        TestSupport.signIn(0, "alice");
        Twitter twitter = GetTwitter.get(0);
        mutes.addTextMute("gear", 0);                       // a word: 5010
        mutes.addTextMute("@alice", 0);                     // a mention: 5004, 5009
        mutes.addTextMute("#coffee", 0);
        mutes.updateTextMute(new TextMute("#coffee", false), 0); // disabled: 5001 stays
        mutes.addUserMute(twitter.showUser("alice"), 0);    // a user: 5003, 5008, 5012
        mutes.addUserRetweetMute(twitter.showUser("bob"), 0); // bob's retweet, not bob's 5001
        mutes.renewBlockList(Arrays.asList(twitter.showUser("dave")), 0); // carol's retweet of dave
        openMain(); // the first fetch is filtered
        // The sets must be equal, not just overlap, so every other home item must be gone,
        // including both retweets of 5006.
        assertEquals(new HashSet<>(Arrays.asList(5001L, 5002L, 5005L)), shown(R.id.twitter_fragment_listView));
    }

    @Test
    public void mutesScreenDisablesAndRemoves() throws Exception {
        openMain();
        Twitter twitter = GetTwitter.get(0);
        // These mutes are added after the lists are already shown, so 5001 and 5002 only disappear
        // once refilter runs.
        mutes.addUserMute(twitter.showUser("bob"), 0);
        mutes.addTextMute("#hiking", 0);
        mutes.addUserRetweetMute(twitter.showUser("carol"), 0);
        refilter();
        assertFalse(shown(R.id.twitter_fragment_listView).contains(5001L));
        assertFalse(shown(R.id.twitter_fragment_listView).contains(5002L));

        // The ACCOUNT_NO extra makes the screen list account 0's mutes.
        Intent intent = new Intent(main, TwitterMuteAcivity.class).putExtra("ACCOUNT_NO", 0);
        ActivityController<TwitterMuteAcivity> screen = Robolectric.buildActivity(TwitterMuteAcivity.class, intent).setup();
        ViewPager pager = (ViewPager) screen.get().findViewById(R.id.mute_pager);
        // Page 0 lists user mutes. Page 1 lists text mutes. Page 2 lists retweet mutes and reuses
        // the user mute list id.
        ListView users = page(screen.get(), 0, R.id.twitter_user_mute_listView);
        View bob = row(users, 0);
        assertEquals("@bob", ((TextView) bob.findViewById(R.id.mute_user_screenName)).getText().toString());
        bob.findViewById(R.id.twitter_mute_enable).performClick();
        // The enable toggle keeps the mute but marks it disabled, so it stays in getAllUserMutes.
        assertFalse(mutes.getAllUserMutes(0).get(0).isEnabled());

        ListView texts = page(screen.get(), 1, R.id.twitter_text_mute_listView);
        row(texts, 0).findViewById(R.id.text_mute_delete).performClick();
        assertEquals(0, mutes.getAllTextMutes(0).size());
        // Delete removes the entry from the handler and from the open list at once.
        assertEquals(0, texts.getAdapter().getCount());

        // The pager is moved to page 2 and settled first, so that page's fragment and view exist
        // before page() reads index 2.
        pager.setCurrentItem(2);
        TestSupport.settle();
        ListView retweets = page(screen.get(), 2, R.id.twitter_user_mute_listView);
        row(retweets, 0).findViewById(R.id.twitter_mute_remove).performClick();
        assertEquals(0, mutes.getAllUserRetweets(0).size());

        screen.get().onBackPressed();
        TestSupport.settle();
        // No refilter is called here, so leaving the mutes screen must itself make the timelines
        // show 5001 and 5002 again.
        assertTrue(shown(R.id.twitter_fragment_listView).containsAll(Arrays.asList(5001L, 5002L)));
    }

    @Test
    public void blocksScreenRefreshesFromTheStandInAndOpensTheProfile() throws Exception {
        // The main screen is never opened in this test, so main stays null and shown is not used.
        BlocksActivity blocks = Robolectric.buildActivity(BlocksActivity.class, new Intent().putExtra("ACCOUNT_NO", 0)).setup().get();
        ListView list = (ListView) blocks.findViewById(R.id.blocks_listView);
        assertEquals(0, list.getAdapter().getCount());

        // The settings item starts a refresh of the block list; runStartedServices runs it, and
        // the handler and the list then hold the one blocked user.
        shadowOf(blocks).clickMenuItem(R.id.action_settings);
        TestSupport.runStartedServices();
        assertEquals("dave", mutes.getBlockList(0).get(0).getScreenName());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Dave Diaz", ((TextView) row(list, 0).findViewById(R.id.textView)).getText().toString());

        // Tapping the row starts an activity whose URI names account 0 and the blocked user's
        // screen name.
        list.performItemClick(row(list, 0), 0, 1004);
        assertEquals("example-twitter-mention:///?account=0&mention=dave",
                shadowOf(blocks).getNextStartedActivity().getDataString());
    }
}
