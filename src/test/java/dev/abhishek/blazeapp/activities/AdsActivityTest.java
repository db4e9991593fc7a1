/*
 * Signs one account in and opens the main screen, then checks that twenty simulated seconds pass
 * without a toast. Tapping the write button leads to the ads screen, which shows one of its
 * fetching messages. Once that screen is destroyed, nothing is left scheduled on the main looper.
 */
package dev.abhishek.blazeapp.activities;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// J73: the timed interstitial and the ads screen, against ad and survey services that have nothing to show.
@RunWith(RobolectricTestRunner.class)
public class AdsActivityTest {

    @Test
    public void noAdIsShownAndFetchingEndsWithTheScreen() throws Exception {
        // There is no @Before here, so the test resets the shared state itself.
        TestSupport.fresh();
        TestSupport.signIn(0, "alice");
        MainActivity main = TestSupport.openMain();
        // idleFor moves the simulated clock forward and runs any delayed posts that come due, such
        // as a timed interstitial.
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.SECONDS);
        assertNull(ShadowToast.getLatestToast());

        main.getActionBar().getCustomView().findViewById(R.id.write_imageButton).performClick();
        Intent intent;
        // Skips other started activities until the intent for AdsActivity appears.
        do intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!intent.getComponent().getClassName().equals(AdsActivity.class.getName()));
        ActivityController<AdsActivity> ads = Robolectric.buildActivity(AdsActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        String info = ((TextView) ads.get().findViewById(R.id.textView)).getText().toString();
        // Either fetching message passes. The actual text is the failure message.
        assertTrue(info, Arrays.asList("Fetching ads", "Fetching A Survey").contains(info));
        // Takes the screen through its whole teardown, so that anything it scheduled should be
        // cancelled.
        ads.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        // Robolectric returns Duration.ZERO when no task is queued, so any timer left behind by
        // the screen would fail this.
        assertEquals(java.time.Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
