/*
 * Builds SplashActivity, lets main-looper work posted for up to one second run, and reads which
 * screen it started: WelcomeActivity with no stored account, MainActivity once slot 0 holds an
 * access token.
 */
package dev.abhishek.blazeapp.activities;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.helpers.TwitterHelper;
import twitter4j.auth.AccessToken;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// J1: the launcher routes to sign-in when no account is stored, else to the timelines.
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private String routedTo() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Running one second of main-looper time includes a routing step that was posted with a
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void withoutAccountOpensWelcome() {
        assertEquals(WelcomeActivity.class.getName(), routedTo());
    }

    @Test
    public void withSavedTokenOpensMain() {
        // The token has to be saved before the splash is built, since routing reads the stored
        // account.
        TwitterHelper.getNewInstance().saveAccessToken(MyApp.getContext(), new AccessToken("1-token", "secret"), 0);
        assertEquals(MainActivity.class.getName(), routedTo());
    }
}
