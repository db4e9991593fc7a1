/*
 * Drives the accounts screen under Robolectric: adding accounts through the login activity and the
 * callback intent it returns, a failed token exchange, the limit of three accounts, and removing
 * one. Each test signs accounts in directly with TestSupport.signIn, works the screen, then reads
 * the stored slots back through TwitterHelper and UsersHandler to see what the screen wrote.
 * WelcomeActivityTest's helpers supply the next started intent, the simulated login and the wait
 * for the services that finish an account's setup.
 */
package dev.abhishek.blazeapp.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.TestSupport;
import dev.abhishek.blazeapp.database.UsersHandler;
import dev.abhishek.blazeapp.helpers.AskTwitterUser;
import dev.abhishek.blazeapp.helpers.TwitterHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// J5 add accounts, J6 remove one; both in AccountsActivity.
@RunWith(RobolectricTestRunner.class)
public class AccountsActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before any sign-in so bus subscribers and database singletons left by an earlier
        // test cannot answer for this one.
        TestSupport.fresh();
    }

    /**
     * Reads the screen name stored for account slot n, where slots are numbered 0 to 2.
     */
    private static String slot(int n) {
        return TwitterHelper.getNewInstance().getTwitterAskUser(MyApp.getContext(), n).getScreenName();
    }

    @Test
    public void addsSecondAndThirdAccountThroughCallback() throws Exception {
        TestSupport.signIn(0, "alice");
        ActivityController<AccountsActivity> controller = Robolectric.buildActivity(AccountsActivity.class).setup();
        AccountsActivity accounts = controller.get();
        Button add = (Button) accounts.findViewById(R.id.addaaccount);
        String[] names = {"bob", "carol"};
        for (int n = 1; n <= 2; n++) {
            // Each click starts the login activity with the "new" flag. Its result comes back
            // through controller.newIntent, as the login callback would deliver it.
            add.performClick();
            Intent login = WelcomeActivityTest.nextStarted();
            assertEquals(true, login.getBooleanExtra("new", false));
            WelcomeActivityTest.logIn(login, names[n - 1], false);
            controller.newIntent(WelcomeActivityTest.nextStarted());
            // The button text and the followings are written by background services, so they are
            // checked only after those services have run.
            WelcomeActivityTest.awaitServices();
            assertEquals("Setup Completed", add.getText().toString());
            // Slot n takes names[n - 1]: the first pass fills slot 1 and the second fills slot 2.
            assertEquals(names[n - 1], slot(n));
            assertEquals(n + 1, UsersHandler.getHandler().getAllFollowings(n).size()); // bob follows 2, carol 3
        }
        // One chunk per stored account: the slot-0 account that was signed in first and the two
        // added here.
        assertEquals(3, ((ViewGroup) accounts.findViewById(R.id.parent_linearLayout)).getChildCount());
        // Adding accounts leaves slot 0 as it was.
        assertEquals("alice", slot(0));
    }

    @Test
    public void failedAccessTokenLetsTheUserTryAgain() throws Exception {
        TestSupport.signIn(0, "alice");
        ActivityController<AccountsActivity> controller = Robolectric.buildActivity(AccountsActivity.class).setup();
        Button add = (Button) controller.get().findViewById(R.id.addaaccount);
        add.performClick();
        Intent login = WelcomeActivityTest.nextStarted();
        WelcomeActivityTest.logIn(login, "bob", true);
        controller.newIntent(WelcomeActivityTest.nextStarted());
        // The button is enabled again only after the background token exchange has failed, so
        // settling repeats up to 250 times and stops as soon as it is enabled.
        for (int i = 0; i < 250 && !add.isEnabled(); i++) TestSupport.settle();
        assertTrue(add.isEnabled());
        assertEquals("Add A new Account", add.getText().toString());
        // The failed attempt stores no token for slot 1.
        assertNull(TwitterHelper.getNewInstance().getAccessToken(controller.get(), 1));
    }

    @Test
    public void fourthAccountIsRefused() throws Exception {
        TestSupport.signIn(0, "alice");
        TestSupport.signIn(1, "bob");
        TestSupport.signIn(2, "carol");
        AccountsActivity accounts = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        // With all three slots filled, the click shows a toast and starts no login activity.
        accounts.findViewById(R.id.addaaccount).performClick();
        assertEquals("Sorry, no more Accounts Allowed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void removingFirstAccountShiftsHigherSlotsDown() throws Exception {
        TestSupport.signIn(0, "alice");
        TestSupport.signIn(1, "bob");
        TestSupport.signIn(2, "carol");
        UsersHandler.getHandler().addFollowing(new AskTwitterUser("dave", "Dave Diaz", 1004, ""), 0);
        AccountsActivity accounts = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        ViewGroup chunks = (ViewGroup) accounts.findViewById(R.id.parent_linearLayout);
        // Child 2 holds the slot-0 account, so the chunks appear in the reverse order of their
        // slots.
        View alice = chunks.getChildAt(2);
        assertEquals("@alice", ((TextView) alice.findViewById(R.id.account_chunk_screenName)).getText().toString());
        alice.findViewById(R.id.delete).performClick();
        // Confirms the delete dialog.
        TestSupport.accept();

        // The accounts in slots 1 and 2 move down to slots 0 and 1, and slot 2's token is cleared.
        assertEquals("bob", slot(0));
        assertEquals("carol", slot(1));
        assertNull(TwitterHelper.getNewInstance().getAccessToken(accounts, 2));
        // The following added for the removed slot-0 account is gone rather than left with the
        // account that moves into slot 0.
        assertEquals(0, UsersHandler.getHandler().getAllFollowings(0).size());
        // The restart dialog follows; its button ends the process, so the test stops here.
        assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
    }
}
