/*
 * Tests Facebook sign-in started from the welcome screen. The test opens FacebookLoginActivity
 * with the intent the welcome screen started and checks that its WebView loads the OAuth dialog
 * URL. It then feeds the WebView client a success URL with a token in the fragment. The activity
 * toasts, finishes and starts an intent back to WelcomeActivity. When that intent is delivered
 * with newIntent, the token lands in the "preferences_facebook" shared preferences.
 */
package dev.abhishek.blazeapp.dialogs;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;

import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.TestSupport;
import dev.abhishek.blazeapp.activities.WelcomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// J3: sign in with Facebook from the welcome screen; the test plays the browser at Facebook's end.
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginActivityTest {

    @Test
    public void successUrlLandsTheTokenInTheFacebookSlot() throws Exception {
        TestSupport.fresh();
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        welcome.get().findViewById(R.id.welcome_activity_add_facebook_button).performClick();
        // The welcome screen starts the login activity itself. Its intent is reused so the login
        // activity sees the same extras.
        Intent login = shadowOf(welcome.get()).getNextStartedActivity();
        FacebookLoginActivity facebook = Robolectric.buildActivity(FacebookLoginActivity.class, login).setup().get();
        WebView web = (WebView) facebook.findViewById(R.id.facebook_login_webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.facebook.com/dialog/oauth?"));

        // A random token ensures that the stored value can only have come from this run's
        // redirect.
        String token = "fb-" + UUID.randomUUID();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://www.facebook.com/connect/login_success.html#access_token=" + token + "&expires_in=5183999");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("got access token"));
        assertTrue(facebook.isFinishing());
        Intent back = shadowOf(facebook).getNextStartedActivity();
        // The back intent is resolved through the package manager, so the check holds whether the
        // intent names WelcomeActivity directly or reaches it through an intent filter.
        assertEquals(WelcomeActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(back, 0).activityInfo.name);
        // Delivering the intent to the welcome activity that already exists, rather than building
        // a new one, is what runs its token-saving step.
        welcome.newIntent(back);
        assertEquals(token, RuntimeEnvironment.getApplication().getSharedPreferences("preferences_facebook", 0)
                .getString("facebook_access_token_key", null));
    }
}
