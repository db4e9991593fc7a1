/*
 * Robolectric tests for list screens: showing an account's lists, creating, opening, editing,
 * deleting or unsubscribing, subscribing, and changing members. Lists are opened through VIEW
 * intents whose URI names the account and list 8001, and each scheme is first resolved through the
 * package manager. GetLists fills the local TwitterListHandler cache that several screens read, so
 * cacheLists runs before screens that depend on it. After each tap, started services are run, and
 * the backend from GetTwitter, the local cache and the visible text are then checked.
 */
package dev.abhishek.blazeapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.TestSupport;
import dev.abhishek.blazeapp.asyncTasks.GetLists;
import dev.abhishek.blazeapp.database.AskUserList;
import dev.abhishek.blazeapp.database.TwitterListHandler;
import dev.abhishek.blazeapp.fragments.TwitterUserListProfile;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import twitter4j.User;
import twitter4j.UserList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// J47-J55: my lists, create, open, edit, delete or unsubscribe, subscribe, members.
@RunWith(RobolectricTestRunner.class)
public class TwitterUserListActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        TestSupport.signIn(0, "alice");
    }

    /**
     * Takes the next started activity from the application shadow and removes it from the queue.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Activity open(int account, String scheme) {
        return opened(account, scheme).get();
    }

    private static ActivityController<TwitterUserListActivity> opened(int account, String scheme) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + ":///?account=" + account + "&list_id=8001"));
        // Resolving first makes the scheme's intent filter a precondition: a scheme no activity
        // handles leaves resolveActivity returning null, and the test fails here.
        view.setClassName(MyApp.getContext(), MyApp.getContext().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ActivityController<TwitterUserListActivity> a = Robolectric.buildActivity(TwitterUserListActivity.class, view).setup();
        TestSupport.settle();
        return a;
    }

    private static void cacheLists(int account) throws Exception {
        // get() waits for the task's background work; settle() then runs what it posts to the main
        // thread.
        new GetLists(account).execute().get();
        TestSupport.settle();
    }

    private static List<String> members() throws Exception {
        List<String> names = new ArrayList<>();
        // Cursor -1 asks for the first page of members only.
        for (User u : GetTwitter.get(0).getUserListMembers(8001, -1)) names.add(u.getScreenName());
        return names;
    }

    @Test
    public void listsTabShowsMyListsAndARowOpensTheList() throws Exception {
        MainActivity main = TestSupport.openMain();
        ListView list = (ListView) main.findViewById(R.id.twitter_list_listView);
        // Header rows are left out, so exactly one list row must be present.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertEquals("@alice/hikers", TwitterListHandler.getHandler().getAllUserLists(0).get(0).getFullName());
        View row = TestSupport.find(list, "@alice/hikers");
        while (row.getParent() != list) row = (View) row.getParent();
        row.performClick();
        Intent opened = nextStarted();
        while (opened.getData() == null) opened = nextStarted();
        assertEquals(TwitterUserListActivity.class.getName(),
                main.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
    }

    @Test
    public void aRowReusedForAPublicListIsNotMarkedPrivate() throws Exception {
        // Creates a private list on the backend beside the public one, then caches both so the tab
        // shows them.
        GetTwitter.get(0).createUserList("Bakers", false, "Bread people");
        cacheLists(0);
        ListView list = (ListView) TestSupport.openMain().findViewById(R.id.twitter_list_listView);
        int privateRow = -1, publicRow = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AskUserList) {
                // With several lists of one kind, the last row of that kind is kept.
                if (((AskUserList) item).isPublic()) publicRow = i;
                else privateRow = i;
            }
        }
        View row = list.getAdapter().getView(privateRow, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.list_is_public).getVisibility());
        // The private row's view is reused for the public row, so the adapter must reset the
        // marker, not only set it.
        row = list.getAdapter().getView(publicRow, row, list); // scrolling on hands the row back for another list
        assertEquals(View.GONE, row.findViewById(R.id.list_is_public).getVisibility());
    }

    @Test
    public void createsAPrivateList() throws Exception {
        Activity listOpen = open(0, "sample-twitter-userlist");
        // A create tap with no name entered: the activity must still finish, cache nothing, and
        // leave the open list activity running.
        ActivityController<AddListActivity> refused = Robolectric.buildActivity(AddListActivity.class, new Intent().putExtra("ACCOUNT", 0)).setup();
        refused.get().findViewById(R.id.button_create).performClick();
        TestSupport.runStartedServices();
        TestSupport.settle();
        assertTrue(refused.get().isFinishing());
        assertFalse(listOpen.isFinishing());
        assertEquals(0, TwitterListHandler.getHandler().getAllUserLists(0).size());
        refused.destroy();
        Activity a = Robolectric.buildActivity(AddListActivity.class, new Intent().putExtra("ACCOUNT", 0)).setup().get();
        ((EditText) a.findViewById(R.id.set_name_editText)).setText("Bakers");
        ((EditText) a.findViewById(R.id.set_description_editText)).setText("Bread people");
        a.findViewById(R.id.radio_private).performClick();
        a.findViewById(R.id.button_create).performClick();
        TestSupport.runStartedServices();
        assertTrue(a.isFinishing());
        // The new list is the account's second list on the backend; the local cached copy must
        // also be marked private.
        UserList made = GetTwitter.get(0).getUserLists(1001).get(1);
        assertEquals("Bakers private", made.getName() + (made.isPublic() ? " public" : " private"));
        assertFalse(TwitterListHandler.getHandler().getUserList(made.getId(), 0).isPublic());
    }

    @Test
    public void openingAListShowsItsTimelineOnceAndItsProfile() throws Exception {
        ActivityController<TwitterUserListActivity> opened = opened(0, "sample-twitter-userlist");
        Activity a = opened.get();
        assertEquals("@alice/hikers", a.getActionBar().getTitle());
        ListView timeline = (ListView) a.findViewById(R.id.twitter_user_list_statuses_listView);
        // Six tweets excluding footer rows, so a timeline loaded twice would fail; the member
        // count text ends with a space.
        assertEquals(6, timeline.getAdapter().getCount() - timeline.getFooterViewsCount());
        assertEquals("2 ", ((TextView) a.findViewById(R.id.user_list_member_count)).getText().toString());

        Fragment profile = null;
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
            if (f instanceof TwitterUserListProfile) profile = f;
        // After pause, stop and destroy, the list profile fragment must no longer be registered on
        // the event bus.
        opened.pause().stop().destroy();
        assertFalse(TestSupport.onBus(profile)); // a closed list hears no more list events
    }

    @Test
    public void ownerEditsTheListOthersMayNot() throws Exception {
        cacheLists(0);
        Activity a = open(0, "abhishek-twitter-userlist");
        a.findViewById(R.id.user_list_edit).performClick();
        // The edit screen is built from the intent the edit tap started, and it must be prefilled
        // with the list's current name.
        Activity edit = Robolectric.buildActivity(AddListActivity.class, nextStarted()).setup().get();
        EditText name = (EditText) edit.findViewById(R.id.set_name_editText);
        assertEquals("hikers", name.getText().toString());
        name.setText("Trail friends");
        edit.findViewById(R.id.button_create).performClick();
        assertTrue(edit.isFinishing());
        TestSupport.runStartedServices();
        assertEquals("Trail friends", GetTwitter.get(0).showUserList(8001).getName());
        // The open list screen must show the new full name, including its trailing space, without
        // being reopened.
        assertEquals("@alice/trail-friends ", ((TextView) a.findViewById(R.id.user_list_name)).getText().toString());
        assertNotNull(TestSupport.find(a.getWindow().getDecorView(), "List Updated."));

        TestSupport.signIn(1, "dave");
        cacheLists(1);
        Activity subscriber = open(1, "abhishek-twitter-userlist");
        // For a user who does not own the list, edit is hidden and delete stays visible.
        assertEquals(View.GONE, subscriber.findViewById(R.id.user_list_edit).getVisibility());
        assertEquals(View.VISIBLE, subscriber.findViewById(R.id.user_list_delete).getVisibility());
    }

    private static void delete(Activity a) {
        // Taps delete, then TestSupport.accept() is called to confirm.
        a.findViewById(R.id.user_list_delete).performClick();
        TestSupport.accept();
    }

    @Test
    public void ownerDeletesTheListASubscriberUnsubscribes() throws Exception {
        TestSupport.signIn(1, "dave");
        cacheLists(1);
        Activity subscriber = open(1, "abhishek-twitter-userlist");
        delete(subscriber);
        TestSupport.runStartedServices();
        // Moves the main looper's clock one second so the message shows; the next second lets the
        // screen finish.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNotNull(TestSupport.find(subscriber.getWindow().getDecorView(), "Deleted Successfully"));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(subscriber.isFinishing());
        assertEquals(0, GetTwitter.get(1).getUserLists(1004).size());
        assertEquals(1, GetTwitter.get(0).getUserLists(1001).size());

        cacheLists(0);
        Activity owner = open(0, "abhishek-twitter-userlist");
        delete(owner);
        TestSupport.runStartedServices();
        assertEquals(0, GetTwitter.get(0).getUserLists(1001).size());
    }

    @Test
    public void anotherUserSubscribesAndSeesMembersAndSubscribers() throws Exception {
        TestSupport.signIn(1, "carol");
        Activity a = open(1, "abhishek-twitter-userlist");
        a.findViewById(R.id.user_list_subscribe).performClick();
        TestSupport.runStartedServices();
        assertNotNull(TestSupport.find(a.getWindow().getDecorView(), "List Subscribed"));
        assertNotNull(TwitterListHandler.getHandler().getUserList(8001, 1));
        // The subscription must reach the local cache for account 1, and it must raise the list's
        // subscriber count on the backend to 2.
        assertEquals(2, GetTwitter.get(0).showUserList(8001).getSubscriberCount());

        a.findViewById(R.id.user_list_show_subscribers).performClick();
        // The subscribers screen is built from the intent the tap started, and it must list both
        // subscribers.
        Activity users = Robolectric.buildActivity(UsersArrayActivity.class, nextStarted()).setup().get();
        TestSupport.settle();
        ListView list = (ListView) users.findViewById(R.id.user_array_listView);
        assertEquals(2, list.getAdapter().getCount());
        assertNotNull(TestSupport.find(list, "@dave"));
        assertNotNull(TestSupport.find(list, "@carol"));
    }

    private static Activity pick(Activity list, int button, String who) {
        list.findViewById(button).performClick();
        Activity users = Robolectric.buildActivity(UsersArrayActivity.class, nextStarted()).setup().get();
        TestSupport.settle();
        if (who != null) {
            View row = TestSupport.find(users.findViewById(R.id.user_array_listView), "@" + who);
            ((CheckBox) ((View) row.getParent().getParent()).findViewById(R.id.user_checkbox)).setChecked(true);
        }
        users.findViewById(R.id.user_array_done).performClick();
        TestSupport.settle();
        return users;
    }

    @Test
    public void ownerRemovesAndAddsMembers() throws Exception {
        cacheLists(0);
        Activity a = open(0, "abhishek-twitter-userlist");
        pick(a, R.id.user_list_delete_members, "carol");
        TestSupport.runStartedServices();
        assertEquals("[bob]", members().toString());
        assertEquals("1 ", ((TextView) a.findViewById(R.id.user_list_member_count)).getText().toString());

        // Pressing done with nobody checked must leave the picker open.
        assertFalse(pick(a, R.id.user_list_add_members_followings, null).isFinishing());
        pick(a, R.id.user_list_add_members_followings, "carol");
        TestSupport.runStartedServices();
        assertEquals("[bob, carol]", members().toString());
        // Once the add has run, the dialog shown while it worked must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
