/*
 * Robolectric tests that drive the user profile screen and the screens it opens, against the
 * Twitter backend and database that TestSupport prepares. Each test opens a profile from a
 * mention-link VIEW intent and flushes pending work with TestSupport.settle(). Taps that start
 * services are finished with TestSupport.runStartedServices(), and the outcome is then checked on
 * the account's Twitter instance, on the local mute, block and list tables, and in the visible
 * text of the window. The helpers read Robolectric's shared shadows (latest popup, latest dialog,
 * next started activity), so each must run right after the tap it inspects.
 */
package dev.abhishek.blazeapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.TestSupport;
import dev.abhishek.blazeapp.asyncTasks.GetLists;
import dev.abhishek.blazeapp.database.TwitterMuteHandler;
import dev.abhishek.blazeapp.database.UserMute;
import dev.abhishek.blazeapp.fragments.TweetUserDetailsFragment;
import dev.abhishek.blazeapp.fragments.TwitterUserTweetsFragment_01;
import dev.abhishek.blazeapp.helpers.AskTwitterUser;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.services.TwitterUserService;
import dev.abhishek.blazeapp.helpers.TwitterHelper;
import twitter4j.Relationship;
import twitter4j.Twitter;
import twitter4j.User;
import twitter4j.auth.AccessToken;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// J31-J43: a user's profile pages, following, blocking, muting, retweets, lists; the own profile and its edits.
@RunWith(RobolectricTestRunner.class)
public class TwitterUserActivityTest {

    /**
     * Runs before every test, so each one starts from the state fresh() resets, with account 0
     * signed in under the screen name given to signIn.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        TestSupport.signIn(0, "bob");
        Crouton.cancelAllCroutons(); // one at a time, each for 3 s of a clock that the tests don't move
    }

    private static Activity open(String screenName) {
        // Built the way a tapped mention link would arrive: the account index and the screen name
        // ride as query parameters of a VIEW URI.
        Uri uri = Uri.parse("example-twitter-mention:///?account=0&mention=" + screenName);
        // setup() takes the activity through create, start and resume; settle() then lets the
        // loading it began finish before callers look at its views.
        Activity a = Robolectric.buildActivity(TwitterUserActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        TestSupport.settle();
        return a;
    }

    /** Builds the activity that the last tap started, from the intent it was started with. */
    private static Activity next(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so each call consumes one
        // started activity, and two calls for one tap return different intents.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // A class named in the intent that cannot be loaded becomes an AssertionError, so the
            // helper needs no checked exception of its own.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(type, intent).setup().get();
            TestSupport.settle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Every text the window shows, Croutons and snackbars included. */
    private static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Only TextViews that are shown count, so views that are GONE or sit in hidden parents are
        // skipped; buttons and EditTexts are TextViews, so their labels count too.
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        // Depth-first from the decor view, which holds the activity content and anything else
        // attached to the window, so Croutons are found as well.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static void assertShows(Activity a, String... wanted) {
        List<String> shown = texts(a);
        // Each wanted string must equal a whole shown text, not a part of one; the failure message
        // prints everything that was shown.
        for (String w : wanted) assertTrue(w + " not in " + shown, shown.contains(w));
        // Clearing here means a message checked once cannot satisfy a later assertShows, and the
        // next queued Crouton can appear.
        Crouton.cancelAllCroutons();
    }

    /** Taps the profile's options, then the item with that id, and runs what it started. */
    private static Menu options(Activity a, int itemId) throws Exception {
        // itemId 0 only opens the popup and returns its menu, which lets a test read item titles
        // without choosing one.
        a.findViewById(R.id.options).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (itemId != 0) {
            // The menu listener is called directly with the item found by id, rather than by
            // tapping a row of the popup.
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
            TestSupport.runStartedServices();
        }
        return popup.getMenu();
    }

    private static Relationship bobAnd(String other) throws Exception {
        // Reads the relationship from the backend through account 0, so assertions check the
        // server state rather than what the screen shows.
        return GetTwitter.getInstance().get(0).showFriendship("bob", other);
    }

    @Test
    public void mentionLinkOpensProfileTimelineAndMentions() {
        // Uses the sample- scheme where open() uses the example- one; the same activity must
        // accept both.
        Activity a = Robolectric.buildActivity(TwitterUserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("sample-twitter-mention:///?account=0&mention=alice"))).setup().get();
        TestSupport.settle();
        assertEquals("@alice", a.getActionBar().getTitle());
        assertShows(a, "Alice Archer", "London", "Followers (2)", "Weekend plans: #hiking with @bob", "@alice did you see the new trail map?");
        // The timeline must hold exactly these three tweets in this order, so a duplicated page or
        // a missing one fails the test.
        assertEquals(List.of("Weekend plans: #hiking with @bob", "Lunch with @carol, then back to code #coffee",
                "Hello @bob and @carol, the #android build is green today"), // scrolled to the end, each once
                TestSupport.tweets((ListView) ((TwitterUserActivity) a).tweetsFragment.getView().findViewById(R.id.pull_to_refresh_listView)));
    }

    @Test
    public void mentionLinkWithoutAccountOpensTheProfile() {
        // The URI has no account parameter, and the profile must still load.
        Activity a = Robolectric.buildActivity(TwitterUserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("example-twitter-mention:///?mention=alice"))).setup().get();
        TestSupport.settle();
        assertShows(a, "Alice Archer");
    }

    @Test
    public void timelinePageMadeAgainLoadsAgain() {
        TwitterUserActivity a = (TwitterUserActivity) open("alice");
        FragmentManager fm = a.getSupportFragmentManager();
        // Detaching destroys only the fragment's view; attaching builds a new one, which must load
        // the timeline again.
        fm.beginTransaction().detach(a.tweetsFragment).commitNow(); // as when the page comes back from the back stack
        fm.beginTransaction().attach(a.tweetsFragment).commitNow();
        TestSupport.settle();
        assertEquals(3, TestSupport.tweets((ListView) a.tweetsFragment.getView().findViewById(R.id.pull_to_refresh_listView)).size());
    }

    @Test
    public void pullsBeforeAnyUserStopTheirSpinners() {
        TwitterUserActivity a = (TwitterUserActivity) open("nobody"); // no such user: none arrives
        SwipeRefreshLayout mentions = (SwipeRefreshLayout) a.mentionsFragment.getView().findViewById(R.id.user_tweets_swipe_refresh_layout);
        SwipeRefreshLayout timeline = (SwipeRefreshLayout) a.tweetsFragment.getView().findViewById(R.id.user_tweets_swipe_refresh_layout);
        // A direct call to onRefresh skips the layout's own spinner flag, so it is set by hand
        // first.
        mentions.setRefreshing(true); // as a pull does before it calls onRefresh
        a.mentionsFragment.onRefresh();
        timeline.setRefreshing(true);
        a.tweetsFragment.onRefresh();
        TestSupport.settle();
        // With no user loaded, both pages must still turn their spinners off.
        assertFalse(mentions.isRefreshing());
        assertFalse(timeline.isRefreshing());
    }

    /**
     * Hosts the page in a bare FragmentActivity's content view, so it runs without the user the
     * profile activity would give it.
     */
    private static Fragment host(Fragment page) {
        FragmentManager fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        fm.beginTransaction().add(android.R.id.content, page).commitNow();
        TestSupport.settle();
        return page;
    }

    @Test
    public void detailsPageShowsOneDescriptionRowWithNoUserSet() {
        Fragment details = host(new TweetUserDetailsFragment());
        details.getFragmentManager().beginTransaction().detach(details).commitNow(); // its view made again
        details.getFragmentManager().beginTransaction().attach(details).commitNow();
        ListView list = (ListView) details.getView().findViewById(R.id.twitter_user_details_listView);
        // After the view is made again, the adapter must hold two rows, and the description row's
        // text must be empty.
        assertEquals(2, list.getAdapter().getCount()); // the header placeholder and the description
        assertEquals("", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.twitter_user_details_desc_textView)).getText().toString());
    }

    @Test
    public void tweetsPageStopsItsSpinnerWhenTheTimelineFails() throws Exception {
        // The user is fetched before the token is replaced, because after the swap the backend no
        // longer answers for this account.
        User alice = GetTwitter.get(0).showUser("alice");
        // The account's token no longer works, so the fetch fails.
        TwitterHelper.getNewInstance().saveAccessToken(MyApp.getContext(), new AccessToken("1002-expired", "secret"), 0);
        TwitterUserTweetsFragment_01 tweets = new TwitterUserTweetsFragment_01();
        tweets.setUser(alice);
        host(tweets);
        // The page starts its fetch on its own once hosted; the spinner must be off after the
        // fetch fails.
        assertFalse(((SwipeRefreshLayout) tweets.getView().findViewById(R.id.twitter_user_tweets_fragment_refresh_view)).isRefreshing());
    }

    @Test
    public void followWaitsForTheRelationshipThenFollowsAndUnfollows() throws Exception {
        // AsyncTask background work queues on this executor until runAll(), so the tap below
        // happens while the relationship is still unknown.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Activity a = Robolectric.buildActivity(TwitterUserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("example-twitter-mention:///?account=0&mention=dave"))).setup().get();
        TextView follow = (TextView) a.findViewById(R.id.follow_button);
        follow.performClick();
        // Until the relationship arrives, the button reads "wait" and a tap starts no service.
        assertEquals("wait", follow.getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        while (background.runAll() > 0) TestSupport.settle();
        assertEquals("FOLLOW", follow.getText().toString());
        follow.performClick();
        // The label changes at once, before the follow service has run.
        assertEquals("FOLLOWING", follow.getText().toString());
        TestSupport.runStartedServices();
        assertTrue(bobAnd("dave").isSourceFollowingTarget());
        assertShows(a, "You are now following Dave Diaz");

        follow.performClick();
        TestSupport.runStartedServices();
        assertEquals("FOLLOW", follow.getText().toString());
        assertFalse(bobAnd("dave").isSourceFollowingTarget());
        assertShows(a, "You are not following dave anymore");
    }

    @Test
    public void blockAndUnblockKeepTheLocalBlockTable() throws Exception {
        Activity a = open("carol");
        // After the menu item with id 350 is chosen, the blocked message must show, the backend
        // must report the block, and the local block table's first row must be the blocked user.
        options(a, 350);
        assertShows(a, "Carol Chen blocked");
        assertTrue(bobAnd("carol").isSourceBlockingTarget());
        List<AskTwitterUser> blocks = TwitterMuteHandler.getHandler().getBlockList(0);
        assertEquals("carol", blocks.get(0).getScreenName());

        // The profile is opened again, so its menu is built from the new relationship: item 300 is
        // then titled "Unblock @carol".
        a = open("carol");
        assertEquals("Unblock @carol", options(a, 0).findItem(300).getTitle());
        options(a, 300);
        assertShows(a, "Carol Chen Unblocked");
        assertFalse(bobAnd("carol").isSourceBlockingTarget());
        assertTrue(TwitterMuteHandler.getHandler().getBlockList(0).isEmpty());
    }

    @Test
    public void unfollowAndBlockEndWithNoScreenInFront() throws Exception {
        // The services are started with no activity in front; both must still finish their work on
        // the backend and in the local block table.
        TwitterUserService.startActionUnFollow(RuntimeEnvironment.getApplication(), 0, 1001);
        TwitterUserService.startActionBlock(RuntimeEnvironment.getApplication(), 0, 1003);
        TestSupport.runStartedServices();
        assertFalse(bobAnd("alice").isSourceFollowingTarget());
        assertEquals("carol", TwitterMuteHandler.getHandler().getBlockList(0).get(0).getScreenName());
    }

    @Test
    public void muteAndRetweetsOffThenBackOn() throws Exception {
        Activity a = open("alice");
        // Item 250 mutes and item 100 turns retweets off; each must show its message and change
        // both the local mute table and the backend relationship.
        options(a, 250);
        assertShows(a, "Alice Archer Muted");
        List<UserMute> mutes = TwitterMuteHandler.getHandler().getAllUserMutes(0);
        assertEquals("alice", mutes.get(0).getScreenName());
        options(a, 100);
        assertShows(a, "Turned off retweets for alice");
        assertTrue(bobAnd("alice").isSourceMutingTarget());
        assertFalse(bobAnd("alice").isSourceWantRetweets());

        // Reopened after both changes, the menu must offer the reverse actions under ids 200 and
        // 150, and choosing them must undo both changes locally and on the backend.
        a = open("alice");
        Menu menu = options(a, 0);
        assertEquals("Unmute @alice", menu.findItem(200).getTitle());
        assertEquals("Turn on Retweets", menu.findItem(150).getTitle());
        options(a, 200);
        assertShows(a, "Alice Archer UnMuted");
        options(a, 150);
        assertShows(a, "Turned on retweets for alice");
        assertTrue(TwitterMuteHandler.getHandler().getAllUserMutes(0).isEmpty());
        assertFalse(bobAnd("alice").isSourceMutingTarget());
        assertTrue(bobAnd("alice").isSourceWantRetweets());
    }

    /** Alice, as account 1 with her lists fetched, opens dave's profile and taps "Add to list". */
    private Activity chooseListForDave() throws Exception {
        // Account 1 is signed in and its lists cached through GetLists before the profile opens,
        // so the chooser has lists to show; the activity returned is the chooser the tap started.
        TestSupport.signIn(1, "alice");
        new GetLists(1).execute();
        TestSupport.settle();
        Activity a = Robolectric.buildActivity(TwitterUserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("example-twitter-mention:///?account=1&mention=dave"))).setup().get();
        TestSupport.settle();
        a.findViewById(R.id.add_to_list_button).performClick();
        return next(a);
    }

    @Test
    public void addToOneOfMyLists() throws Exception {
        Activity choose = chooseListForDave();
        ListView rows = (ListView) choose.findViewById(R.id.choose_list_listView);
        // Tapping the first row must close the chooser; the started service then adds the member,
        // raising that list's member count on the backend to 3.
        shadowOf(rows).performItemClick(0);
        assertTrue(choose.isFinishing());
        TestSupport.runStartedServices();
        assertEquals(3, GetTwitter.getInstance().get(1).getUserLists("alice").get(0).getMemberCount());
    }

    @Test
    public void aListCreatedFromTheChooserShowsThereMarkedPrivateAlone() throws Exception {
        Activity choose = chooseListForDave();
        // Both accounts' lists are fetched again while the chooser is open, and the chooser must
        // still show only its own account's lists once the new one is added.
        new GetLists(1).execute(); // the lists of both accounts fetched again while the chooser is open
        TestSupport.settle();
        new GetLists(0).execute();
        TestSupport.settle();
        choose.findViewById(R.id.new_list).performClick();
        Activity add = next(choose);
        ((EditText) add.findViewById(R.id.set_name_editText)).setText("Bakers");
        add.findViewById(R.id.radio_private).performClick();
        add.findViewById(R.id.button_create).performClick();
        TestSupport.runStartedServices();
        ListView rows = (ListView) choose.findViewById(R.id.choose_list_listView);
        // Two rows: the list that already existed and the new private one.
        assertEquals(2, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(1, null, rows); // Bakers, private
        assertEquals(View.VISIBLE, row.findViewById(R.id.list_is_public).getVisibility());
        // The private row's view is passed back as convertView for the public row, so the marker
        // must be hidden again on reuse, not only set when first shown.
        row = rows.getAdapter().getView(0, row, rows); // the row reused for Hikers, public
        assertEquals(View.GONE, row.findViewById(R.id.list_is_public).getVisibility());
    }

    @Test
    public void profileButtonsOpenFollowingsFavouritesListsAndPicture() throws Exception {
        Activity a = open("alice");
        a.findViewById(R.id.followers_button).performClick();
        // Each next() consumes the intent of the tap just made, so the taps and next() calls must
        // alternate in this order.
        assertShows(next(a), "Bob Baker", "Carol Chen");
        a.findViewById(R.id.favorites_button).performClick();
        ListView favourites = (ListView) next(a).findViewById(R.id.user_statuses_listView);
        assertEquals(List.of("A long read on #hiking gear http://example.com/gear", "Sunset from the ridge #hiking"), TestSupport.tweets(favourites));
        Activity carol = open("carol");
        carol.findViewById(R.id.favorites_button).performClick();
        ListView none = (ListView) next(carol).findViewById(R.id.user_statuses_listView);
        // A user with no favourites gets the no-data drawable as the list's background, checked
        // through the resource it was created from.
        assertEquals(R.drawable.no_data_background, shadowOf(none.getBackground()).getCreatedFromResId());
        a.findViewById(R.id.lists_button).performClick();
        Activity lists = next(a);
        assertShows(lists, "@alice/hikers");
        ((ListView) lists.findViewById(R.id.user_list_listView)).getChildAt(0).performClick();
        // The row opens the list through a VIEW URI carrying account 0 and the list's id, not
        // through an explicit class.
        assertEquals("sample-twitter-userlist:///?account=0&list_id=8001", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        a.findViewById(R.id.twitter_user_profilePic).performClick();
        // The profile picture and the cover each start a viewer whose "url" extra holds the image
        // address.
        assertEquals("http://localhost/img/alice.png", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        a.findViewById(R.id.twitter_user_cover).performClick();
        assertEquals("http://localhost/img/banner_alice/ipad_retina", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void failedFavouritesFetchLetsThePullRetry() {
        // Id 999 matches no user, so the favourites fetch fails; TestSupport.until waits for the
        // spinner to stop.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserStatuses.class).putExtra("id", 999L); // no such user
        Activity favourites = Robolectric.buildActivity(UserStatuses.class, intent).setup().get();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) favourites.findViewById(R.id.user_statuses_refreshLayout);
        TestSupport.until(() -> !refresh.isRefreshing());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void closingTheSearchOfAShortFollowerListLoadsNoMore() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        // Background work is held, so the test controls when the follower pages load.
        ShadowPausedAsyncTask.overrideExecutor(background);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UsersArrayActivity.class).putExtra("id", 1001L).putExtra("TYPE", 120);
        Activity followers = Robolectric.buildActivity(UsersArrayActivity.class, intent).setup().get();
        while (background.runAll() > 0) TestSupport.settle();
        assertShows(followers, "Bob Baker", "Carol Chen"); // alice's only followers
        // Opens the search and closes it again; closing must queue no further page, since the
        // short list was already loaded in full.
        followers.findViewById(R.id.imageButton3).performClick();
        ((SearchView) followers.findViewById(R.id.searchView)).setIconified(true);
        TestSupport.settle();
        // Zero tasks run means the closed search started no load.
        assertEquals(0, background.runAll());
    }

    @Test
    public void ownProfileEditsTextAndPicture() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OwnProfileActivity.class).putExtra("ACCOUNT_NO", 0);
        Activity a = Robolectric.buildActivity(OwnProfileActivity.class, intent).setup().get();
        TestSupport.settle();
        assertShows(a, "Bob Baker", "Bakes bread, writes tests.");

        edit(a, R.id.name_edit, "Robert Baker");
        assertShows(a, "Robert Baker", "Profile Updated");
        Twitter twitter = GetTwitter.getInstance().get(0);
        assertEquals("Robert Baker", twitter.verifyCredentials().getName());
        // The location is unchanged, so the edit changed only the name.
        assertEquals("London", twitter.verifyCredentials().getLocation());
        // The account had no link before, so the link and the view next to it must appear at once
        // after the edit.
        edit(a, R.id.link_edit, "http://bob.example.com"); // bob had no URL: it shows at once
        TextView link = (TextView) a.findViewById(R.id.twitter_user_link);
        assertTrue(link.isShown() && a.findViewById(R.id.textView).isShown());
        assertEquals("http://bob.example.com", link.getText().toString().trim());

        byte[] png = png();
        Uri picked = Uri.parse("content://pictures/1");
        // The picker's result URI is made readable by registering a stream for it with the shadow
        // content resolver.
        shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
        a.findViewById(R.id.twitter_user_profilePic).performClick();
        // Feeds an OK result carrying the picked URI back for the intent the picture tap started,
        // as a picker would.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        TestSupport.runStartedServices();
        String url = twitter.verifyCredentials().getOriginalProfileImageURL();
        // The uploaded picture is fetched again from the URL the backend now reports, and it must
        // match the picked bytes exactly.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(png, in.readAllBytes());
        }
    }

    /**
     * Opens the edit dialog from the given button, types into the EditText that is the dialog's
     * view, and confirms with the positive button; settling before running services lets the
     * click's work start the service first.
     */
    private static void edit(Activity a, int button, String value) throws Exception {
        a.findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        TestSupport.runStartedServices();
    }

    private static byte[] png() throws Exception {
        // A 4 by 4 RGB image whose pixels are all zero, encoded as PNG with ImageIO, gives bytes
        // that are the same on every run.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
