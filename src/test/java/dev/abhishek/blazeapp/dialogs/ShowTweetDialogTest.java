/*
 * Tests ShowTweetDialog opened by tapping home rows. openFromHome builds MainActivity, waits for a
 * row's text and taps it. tap finds the row by text and returns the latest dialog. lists collects
 * the AskListView children the dialog adds under its parent layout, and tapping a tweet in one of
 * them opens a nested dialog. The tests cover the reply chain and its replies, refresh, the author
 * link, long-tweet expansion for TwitLonger and Twishort links, the retweeters list, and the
 * dialog leaving the bus once its activity is destroyed.
 */
package dev.abhishek.blazeapp.dialogs;

import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.TestSupport;
import dev.abhishek.blazeapp.activities.MainActivity;
import dev.abhishek.blazeapp.activities.TwitterUserActivity;
import dev.abhishek.blazeapp.activities.UsersArrayActivity;
import dev.abhishek.blazeapp.customviews.AskListView;
import dev.abhishek.blazeapp.helpers.AskTwitlongerHelper;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

// J12 a tweet in detail from a home row (reply chain, replies, refresh, user link); J15 who retweeted it;
// J13 long tweets expanded in nested dialogs.
@RunWith(RobolectricTestRunner.class)
public class ShowTweetDialogTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        // Every test here runs as alice on account 0.
        TestSupport.signIn(0, "alice");
    }

    /** Opens MainActivity and taps the home row with this text, as a user would. */
    static ShowTweetDialog openFromHome(String text) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView home = (ListView) main.findViewById(R.id.twitter_fragment_listView);
        // Waits until the home list shows the text, because the timeline loads after setup
        // returns.
        TestSupport.until(() -> TestSupport.tweets(home).contains(text));
        return tap(home, text);
    }

    static ShowTweetDialog tap(ListView list, String text) {
        // The index among tweet texts is shifted by the header count, since adapter positions
        // include header rows.
        int pos = TestSupport.tweets(list).indexOf(text) + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getItemIdAtPosition(pos));
        return (ShowTweetDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Collects only the direct children of parent_linearLayout that are AskListViews, in layout
     * order. The tests treat index 0 as the reply chain.
     */
    static List<AskListView> lists(ShowTweetDialog dialog) {
        ViewGroup parent = (ViewGroup) dialog.findViewById(R.id.parent_linearLayout);
        List<AskListView> found = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++)
            if (parent.getChildAt(i) instanceof AskListView) found.add((AskListView) parent.getChildAt(i));
        return found;
    }

    @Test
    public void replyChainRepliesRefreshAndUserLink() throws Exception {
        ShowTweetDialog reply = openFromHome("@alice great news! #android");
        assertEquals("@alice great news! #android", ((TextView) reply.findViewById(R.id.status_text)).getText().toString());
        // The dialog of a reply ends up with two lists, and the first holds the tweet it answers.
        TestSupport.until(() -> lists(reply).size() == 2);
        AskListView chain = lists(reply).get(0);
        assertEquals(List.of("Hello @bob and @carol, the #android build is green today"), TestSupport.tweets(chain));

        ShowTweetDialog parent = tap(chain, "Hello @bob and @carol, the #android build is green today");
        // The nested dialog of the parent tweet lists the reply under it, which checks the reverse
        // link.
        TestSupport.until(() -> !lists(parent).isEmpty() && TestSupport.tweets(lists(parent).get(0)).size() == 1);
        assertEquals(List.of("@alice great news! #android"), TestSupport.tweets(lists(parent).get(0)));

        // Carol favourites the tweet through her own client, so only a refresh can make the
        // dialog's count change.
        TestSupport.client(1003, "carol").createFavorite(5004);
        reply.findViewById(R.id.refresh_tweet).performClick();
        TextView counts = (TextView) reply.findViewById(R.id.favorite_and_reTweet_textView);
        // The refresh is asynchronous, so the test waits for the count to start with "1 " before
        // checking the full label and the toast.
        TestSupport.until(() -> counts.getText().toString().startsWith("1 "));
        assertEquals("1 Favorites and 0 Retweet", counts.getText().toString());
        assertEquals("Refreshed", ShadowToast.getTextOfLatestToast());

        // The parent dialog's header opens alice's profile, passing the User as a serializable
        // extra.
        parent.findViewById(R.id.tweet_layout_header_textView).performClick();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TwitterUserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("alice", ((User) profile.getSerializableExtra("user")).getScreenName());
    }

    @Test
    public void nestedLongTweetDialogsKeepTheirOwnText() throws Exception {
        AskTwitlongerHelper services = new AskTwitlongerHelper(0);
        String first = "The whole first part, kept by TwitLonger", second = "The whole second part, kept by Twishort";
        // Each service is posted to first. Its JSON reply gives the short link, read from
        // "short_url" for TwitLonger and "url" for Twishort.
        String tl = new JSONObject(EntityUtils.toString(services.postTwitlonger(first).getEntity())).getString("short_url");
        String ts = new JSONObject(EntityUtils.toString(services.postTwishort(second, 0).getEntity())).getString("url");
        Twitter bob = TestSupport.client(1002, "bob");
        long firstId = bob.updateStatus("Part one " + tl).getId();
        // Part two answers part one, so the dialog of part two shows part one in its reply chain.
        bob.updateStatus(new StatusUpdate("Part two " + ts).inReplyToStatusId(firstId));

        ShowTweetDialog twishort = openFromHome("Part two " + ts);
        TestSupport.until(() -> !lists(twishort).isEmpty() && TestSupport.tweets(lists(twishort).get(0)).size() == 1);
        ShowTweetDialog twitLonger = tap(lists(twishort).get(0), "Part one " + tl);
        // Running the started services fills in the full text of both dialogs at once. Each must
        // keep its own text rather than the other's.
        TestSupport.runStartedServices();
        assertEquals(second + "\n- http://www.twishort.com", ((TextView) twishort.findViewById(R.id.status_text)).getText().toString());
        assertEquals(first, ((TextView) twitLonger.findViewById(R.id.status_text)).getText().toString());
    }

    @Test
    public void retweetCountOpensTheRetweeters() {
        ShowTweetDialog dialog = openFromHome("Trying the new trail by the river #hiking #weekend");
        dialog.findViewById(R.id.favorite_and_reTweet_textView).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The counts label starts UsersArrayActivity with TYPE 341. Built from that intent, it
        // lists dave as the only retweeter and titles itself Retweeters.
        assertEquals(341, intent.getIntExtra("TYPE", 0));
        UsersArrayActivity users = Robolectric.buildActivity(UsersArrayActivity.class, intent).setup().get();
        ListView list = (ListView) users.findViewById(R.id.user_array_listView);
        TestSupport.until(() -> list.getCount() > 0);
        assertEquals("dave", ((User) list.getItemAtPosition(0)).getScreenName());
        assertEquals(1, list.getCount());
        assertEquals("Retweeters", users.getActionBar().getTitle());
    }

    @Test
    public void dialogStillShownWhenItsActivityEndsLeavesTheBus() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView home = (ListView) main.get().findViewById(R.id.twitter_fragment_listView);
        TestSupport.until(() -> TestSupport.tweets(home).contains("@alice great news! #android"));
        ShowTweetDialog dialog = tap(home, "@alice great news! #android");
        TestSupport.settle();
        // The window token is read before destroy, because closeAll needs it to find the
        // activity's other windows.
        IBinder token = main.get().getWindow().getAttributes().token;
        main.pause().stop().destroy();
        // Robolectric leaves the activity's other windows; the platform closes them at destroy.
        WindowManagerGlobal.getInstance().closeAll(token, MainActivity.class.getName(), "Activity");
        // Idling the main looper runs the dismissal callbacks, after which the dialog must no
        // longer be registered on the bus.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TestSupport.onBus(dialog));
    }
}
