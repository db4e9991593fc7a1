/*
 * Tests the per-tweet actions of a home-timeline row and of the dialog that opens when a row is
 * tapped: retweet and undo, copy, quote, favourite, share and delete. Each action is triggered on
 * a view, and TestSupport.runStartedServices then runs whatever service the action started. Three
 * views of the same tweet are then compared: the row the adapter renders now, the stored status
 * from TwitterDatabaseHandler, and the status fetched from the server for account 0. All tests
 * share one setUp that signs in alice as account 0 and opens the main screen's list.
 */
package dev.abhishek.blazeapp.adapters;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.TestSupport;
import dev.abhishek.blazeapp.database.TwitterDatabaseHandler;
import dev.abhishek.blazeapp.editors.TweetBuilder;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import twitter4j.Status;
import twitter4j.TwitterException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

// J21, J26-J29: retweet, copy and quote, favourite, share and delete from a home row and from ShowTweetDialog.
@RunWith(RobolectricTestRunner.class)
public class TweetActionsTest {

    /**
     * The home timeline ListView of the main screen. Rows are rebuilt from its adapter on demand.
     */
    private ListView home;

    /**
     * Services started while the main screen opened are run here, so its timeline has loaded
     * before any row is looked up.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        TestSupport.signIn(0, "alice");
        home = TestSupport.openMain().findViewById(R.id.twitter_fragment_listView);
        TestSupport.runStartedServices();
    }

    /**
     * Returns the adapter position of the tweet with this id. The delete test reads -1 as "no such
     * row".
     */
    private int position(long id) {
        return TestSupport.position(home, id);
    }

    /**
     * Passing a null convertView makes the adapter build a fresh view from its current data, so
     * calling this again after an action shows the updated counts and icons.
     */
    private View row(long id) {
        return home.getAdapter().getView(position(id), null, home);
    }

    /**
     * Clicks the row the way the list would, then returns whatever dialog was shown most recently.
     */
    private Dialog open(long id) {
        int p = position(id);
        home.performItemClick(row(id), p, 0);
        return ShadowDialog.getLatestDialog();
    }

    private static String shown(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource the ImageView's image was inflated from, which tells rt_on
     * from rt_off and fav_on from fav_off.
     */
    private static int icon(View v, int id) {
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Asks the server for the tweet's current state as seen by account 0, independent of the app's
     * cache.
     */
    private static Status server(long id) throws TwitterException {
        return GetTwitter.get(0).showStatus(id);
    }

    /** Taps the row's retweet button, then the item with that id in its menu: 123 retweet, 124 copy, 125 quote. */
    private void retweetMenu(long id, int item) {
        row(id).findViewById(R.id.tweet_layout_buttons_retweet).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's item listener directly with the chosen item, instead of driving the
        // menu's UI.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private void retweetFromRow(long id) throws Exception {
        retweetMenu(id, 123);
        // The retweet only reaches the server once the started services have run.
        TestSupport.runStartedServices();
    }

    private static Status stored(long id) {
        // Scans up to 100 stored statuses for this id and returns null if none matches. The delete
        // test relies on that null.
        for (Status s : TwitterDatabaseHandler.getHandler().getAllStatusesAsResponseList(100, 0, 0)) if (s.getId() == id) return s;
        return null;
    }

    @Test
    public void retweetThenUndoFromRow() throws Exception {
        retweetFromRow(5001);
        assertTrue(server(5001).isRetweeted());
        assertEquals(1, server(5001).getRetweetCount());
        assertEquals("1", shown(row(5001), R.id.retweet_count_textView));
        assertEquals(R.drawable.rt_on, icon(row(5001), R.id.tweet_layout_buttons_retweet));
        assertTrue(stored(5001).isRetweeted());

        // A second retweet of the same tweet undoes the first. The server count goes 1 then 0, and
        // the row, its icon and the stored copy follow.
        retweetFromRow(5001);
        assertFalse(server(5001).isRetweeted());
        assertEquals(0, server(5001).getRetweetCount());
        assertEquals("0", shown(row(5001), R.id.retweet_count_textView));
        assertEquals(R.drawable.rt_off, icon(row(5001), R.id.tweet_layout_buttons_retweet));
        assertFalse(stored(5001).isRetweeted());
    }

    @Test
    public void copyAndQuoteFromTheRetweetMenu() {
        retweetMenu(5001, 124);
        ClipboardManager clipboard = (ClipboardManager) home.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Item 124 copies the tweet text to the clipboard and toasts "copied". It starts nothing,
        // so no services are run here.
        assertEquals("Morning everyone! Starting the week with #coffee", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("copied", ShadowToast.getTextOfLatestToast());

        retweetMenu(5001, 125);
        Intent quote = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TweetBuilder.class.getName(), quote.getComponent().getClassName());
        // The quote text has the form @author:"text", and the composer is told which account to
        // post from.
        assertEquals("@bob:\"Morning everyone! Starting the week with #coffee\"", quote.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(0, quote.getIntExtra("ACCOUNT_NO", -1));
    }

    @Test
    public void favouriteFromDialogThenUndoFromRow() throws Exception {
        Dialog dialog = open(5001);
        dialog.findViewById(R.id.tweet_layout_buttons_favorite).performClick();
        // The dialog's icon switches to fav_on before any service runs. The server, the row and
        // the stored status change only after runStartedServices.
        assertEquals(R.drawable.fav_on, icon(dialog.getWindow().getDecorView(), R.id.tweet_layout_buttons_favorite));
        TestSupport.runStartedServices();
        assertTrue(server(5001).isFavorited());
        assertEquals("1", shown(row(5001), R.id.fav_count_textView));
        assertTrue(stored(5001).isFavorited());

        // The undo comes from the row, not the dialog, which checks that both views drive the same
        // favourite state.
        row(5001).findViewById(R.id.tweet_layout_buttons_favorite).performClick();
        TestSupport.runStartedServices();
        assertFalse(server(5001).isFavorited());
        assertEquals(0, server(5001).getFavoriteCount());
        assertEquals(R.drawable.fav_off, icon(row(5001), R.id.tweet_layout_buttons_favorite));
        assertFalse(stored(5001).isFavorited());
    }

    @Test
    public void shareSendsTheTextOrSaysNoApp() {
        Application app = RuntimeEnvironment.getApplication();
        row(5001).findViewById(R.id.tweet_layout_buttons_share).performClick();
        // The row's share button sends a plain ACTION_SEND carrying the tweet text.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Morning everyone! Starting the week with #coffee", sent.getStringExtra(Intent.EXTRA_TEXT));

        Dialog dialog = open(5001);
        assertEquals(View.GONE, dialog.findViewById(R.id.delete_tweet).getVisibility()); // bob's tweet
        dialog.findViewById(R.id.whatsapp).performClick();
        assertEquals("com.whatsapp", shadowOf(app).getNextStartedActivity().getPackage());
        // With activity checking on, Robolectric throws when no app resolves an intent. The sms
        // button then hits its not-installed path and shows the toast.
        shadowOf(app).checkActivities(true);
        dialog.findViewById(R.id.sms).performClick();
        assertEquals("Sorry, App not Installed", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks the dialog's delete button, calls TestSupport.accept, then runs services so the
     * deletion reaches the server.
     */
    private void delete(long id) throws Exception {
        open(id).findViewById(R.id.delete_tweet).performClick();
        TestSupport.accept();
        TestSupport.runStartedServices();
    }

    @Test
    public void deleteOwnTweetFromDialog() throws Exception {
        delete(5003);
        assertEquals("Tweet Deleted", ShadowToast.getTextOfLatestToast());
        // After deletion the row is gone from the list, the stored status is gone, and the server
        // answers 404 for the id.
        assertEquals(-1, position(5003));
        assertEquals(null, stored(5003));
        try {
            server(5003);
            fail("the stand-in still holds the tweet");
        } catch (TwitterException e) {
            assertEquals(404, e.getStatusCode());
        }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the first dialog closes itself
        delete(5008);
        assertEquals("Tweet Deleted", ShadowToast.getTextOfLatestToast());
        // The second deletion must succeed on its own, with no failure toast left from either
        // delete.
        assertFalse(ShadowToast.showedToast("Failed To Delete"));
        assertEquals(-1, position(5008));
    }
}
