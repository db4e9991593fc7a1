/*
 * Tests first-run Twitter sign-in on WelcomeActivity under Robolectric. A click on the sign-in
 * button starts TwitterLoginActivity. logIn then fetches the authorize redirect over HTTP and
 * hands it to the login WebView's client. The login activity's result is fed back to the welcome
 * screen with receiveResult. Because the work finishes off the main thread, the helpers poll up to
 * 250 rounds of TestSupport.settle for a started activity, a started service or a label's text.
 * The happy path then checks the stored account, followings, followers and block list before the
 * layout chooser opens.
 */
package dev.abhishek.blazeapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.TestSupport;
import dev.abhishek.blazeapp.database.TwitterMuteHandler;
import dev.abhishek.blazeapp.database.UsersHandler;
import dev.abhishek.blazeapp.dialogs.TwitterLoginActivity;
import dev.abhishek.blazeapp.helpers.TwitterHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// J2: first-run sign-in, from the welcome screen to the layout chooser.
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from the state TestSupport.fresh sets up, so accounts and tables from
        // one test do not leak into the next.
        TestSupport.fresh();
    }

    /** Waits for the next activity the app starts (twitter4j answers on its own threads). */
    static Intent nextStarted() throws InterruptedException {
        // Polls up to 250 rounds, and each round settles before it looks, so an activity started
        // by a background callback has a chance to be recorded.
        for (int i = 0; i < 250; i++) {
            TestSupport.settle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
        }
        // This is reached only after every round returned null, so a flow that never launches
        // anything fails here instead of hanging.
        throw new AssertionError("no activity started");
    }

    /** Runs the services the app starts once the access token has come back on twitter4j's thread. */
    static void awaitServices() throws Exception {
        // Stops at the first round in which TestSupport.runStartedServices reports a nonzero
        // count. If 250 rounds pass with nothing run, it returns quietly and the later assertions
        // fail instead.
        for (int i = 0; i < 250 && TestSupport.runStartedServices() == 0; i++) TestSupport.settle();
    }

    /** Plays the browser: the stand-in's authorize page redirects, and the login WebView's client sees the redirect. */
    static Activity logIn(Intent login, String screenName, boolean spoilVerifier) throws Exception {
        // The login intent's "url" extra is the authorize page, and screen_name picks which user
        // the server signs in.
        HttpURLConnection c = (HttpURLConnection) new URL(login.getStringExtra("url") + "&screen_name=" + screenName).openConnection();
        // Redirects are not followed, so the Location header can be read as the callback URL the
        // browser would have been sent to.
        c.setInstanceFollowRedirects(false);
        // With spoilVerifier set, a trailing "x" is appended to the callback URL so the later
        // token exchange fails; the failure test relies on this.
        String redirect = c.getHeaderField("Location") + (spoilVerifier ? "x" : "");
        // The activity is built from the same intent the welcome screen started, so it sees the
        // same extras.
        Activity activity = Robolectric.buildActivity(TwitterLoginActivity.class, login).setup().get();
        WebView web = (WebView) shadowOf(activity).getContentView();
        // The client must claim the callback URL (return true); that is the point where the login
        // activity sets its result.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
        return activity;
    }

    /**
     * Builds the welcome screen and taps sign in. The button must turn disabled at once, which
     * blocks a second tap while the flow runs.
     */
    private WelcomeActivity startSignIn() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.welcome_activity_sign_in_button).performClick();
        assertFalse(welcome.findViewById(R.id.welcome_activity_sign_in_button).isEnabled());
        return welcome;
    }

    /**
     * Polls until the label's text equals the expected text or 250 rounds pass. The final
     * assertEquals reports the text actually shown.
     */
    private static void awaitText(TextView view, String text) {
        for (int i = 0; i < 250 && !text.contentEquals(view.getText()); i++) TestSupport.settle();
        assertEquals(text, view.getText().toString());
    }

    @Test
    public void signInStoresAccountAndOpensLayoutChooser() throws Exception {
        WelcomeActivity welcome = startSignIn();
        Intent login = nextStarted();
        assertEquals(TwitterLoginActivity.class.getName(), login.getComponent().getClassName());
        Activity loginActivity = logIn(login, "alice", false);
        // The login activity's result code and data are passed back as if it had finished, which
        // drives the welcome screen's result handling.
        shadowOf(welcome).receiveResult(login, shadowOf(loginActivity).getResultCode(), shadowOf(loginActivity).getResultIntent());
        awaitServices();

        awaitText((TextView) welcome.findViewById(R.id.please_wait_textView), "Setup Completed");
        // Account slot 0 now holds alice, read back through TwitterHelper.
        assertEquals("alice", TwitterHelper.getNewInstance().getTwitterAskUser(MyApp.getContext(), 0).getScreenName());
        // The server's data for alice gives two followings, two followers and dave as the first
        // blocked user, all stored under account 0.
        assertEquals(2, UsersHandler.getHandler().getAllFollowings(0).size());
        assertEquals(2, UsersHandler.getHandler().getAllFollowers(0).size());
        assertEquals("dave", TwitterMuteHandler.getHandler().getBlockList(0).get(0).getScreenName());
        // The next button becomes visible only after setup completes. It opens
        // ChooseLayoutActivity with the boolean extra "main" set to true.
        View next = welcome.findViewById(R.id.button2);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        Intent chooser = nextStarted();
        assertEquals(ChooseLayoutActivity.class.getName(), chooser.getComponent().getClassName());
        assertTrue(chooser.getBooleanExtra("main", false));
    }

    @Test
    public void failedSignInStepShowsErrorAndReenablesButton() throws Exception {
        WelcomeActivity welcome = startSignIn();
        Intent login = nextStarted();
        // The spoiled verifier makes the token step fail. No services are awaited here because the
        // error path is checked instead.
        Activity loginActivity = logIn(login, "alice", true);
        shadowOf(welcome).receiveResult(login, shadowOf(loginActivity).getResultCode(), shadowOf(loginActivity).getResultIntent());

        awaitText((TextView) welcome.findViewById(R.id.please_wait_textView), "error");
        // On failure the sign-in button is enabled again and no access token is saved for slot 0,
        // so the user can retry from scratch.
        assertTrue(welcome.findViewById(R.id.welcome_activity_sign_in_button).isEnabled());
        assertEquals(null, TwitterHelper.getNewInstance().getAccessToken(welcome, 0));
    }
}
