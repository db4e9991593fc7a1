/*
 * Tests the streaming TwitterService together with MainActivity. setUp signs two accounts in,
 * turns on "stream_it_all" and starts the activity. It then builds one service from the first
 * TwitterService start intent, feeds any later one to that same instance's onStartCommand, and
 * lists the service as running with the ActivityManager shadow. Tests post through other accounts'
 * clients and poll with await until the stream delivers. They then check the list rows, the stored
 * rows, the in-app alerts, the notifications, and that turning the setting off stops the service.
 */
package dev.abhishek.blazeapp.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.TestSupport;
import dev.abhishek.blazeapp.activities.MainActivity;
import dev.abhishek.blazeapp.database.DirectMessageHandler;
import dev.abhishek.blazeapp.database.TwitterDatabaseHandler;
import dev.abhishek.blazeapp.ottoEvents.StreamSettingsChanged;
import dev.abhishek.blazeapp.AskBus;
import twitter4j.Twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// J70 the live timeline through the stand-in's user stream, and J71 the alerts a streamed mention or DM raises.
@RunWith(RobolectricTestRunner.class)
public class TwitterServiceTest {

    ActivityController<MainActivity> main;
    ServiceController<TwitterService> stream;
    Twitter bob;

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        TestSupport.signIn(0, "alice");
        TestSupport.signIn(1, "bob");
        PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).edit().putBoolean("stream_it_all", true).commit();
        bob = TestSupport.client(1002, "bob");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle();
        // Runs the TwitterService each account's home page started, as Android would, and lists it as running.
        Intent intent;
        // Drains every started-service intent and skips those for other services.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (!intent.getComponent().getClassName().equals(TwitterService.class.getName())) continue;
            if (stream == null) {
                // The first intent creates the service with start id 1; later intents reuse the
                // instance, as Android keeps one instance per service.
                stream = Robolectric.buildService(TwitterService.class, intent).create().startCommand(0, 1);
                ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
                running.service = new ComponentName(MyApp.getContext(), TwitterService.class);
                // Lists the service as running, so that code asking ActivityManager about running
                // services finds it.
                shadowOf((ActivityManager) MyApp.getContext().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
            } else {
                stream.get().onStartCommand(intent, 0, 2); // the second account's stream
            }
        }
        // Real wall time for the stream to connect; idleFor only advances the looper's clock.
        Thread.sleep(1000); // the stream connects
    }

    @After
    public void tearDown() {
        // Clears the running list before destroying; stream is still null when no TwitterService
        // intent was started.
        shadowOf((ActivityManager) MyApp.getContext().getSystemService(Context.ACTIVITY_SERVICE)).setServices(new ArrayList<ActivityManager.RunningServiceInfo>());
        if (stream != null) stream.destroy();
    }

    private List<String> homeRows() {
        return TestSupport.tweets((ListView) main.get().findViewById(R.id.twitter_fragment_listView));
    }

    /** Lets the stream deliver and the screens' delayed work run, until the condition holds. */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 40 && !done.call(); i++) {
            TestSupport.settle();
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void streamedTweetAppearsWithoutRefreshAndTurningOffStopsTheStream() throws Exception {
        bob.updateStatus("live from bob");
        await(() -> homeRows().contains("live from bob"));
        // The streamed tweet must be the top row and the newest stored status.
        assertEquals("live from bob", homeRows().get(0));
        assertEquals("live from bob", TwitterDatabaseHandler.getHandler().getAllStatusesAsResponseList(1, 0, 0).get(0).getText());

        PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).edit().putBoolean("stream_it_all", false).commit();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null) ;
        AskBus.getInstance().post(new StreamSettingsChanged());
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(TwitterService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void streamedMentionAndMessageAlertInFrontAndNotifyWhenPaused() throws Exception {
        View window = main.get().getWindow().getDecorView();
        // Waits for the alert from the first load to go, so that the next wait detects a new one.
        await(() -> !TestSupport.shows(window, "Mention for @alice")); // the alert of the first load goes
        bob.updateStatus("@alice are you there?");
        await(() -> TestSupport.shows(window, "Mention for @alice"));
        assertTrue(TestSupport.shows(window, "Mention for @alice"));
        assertEquals("@alice are you there?", TwitterDatabaseHandler.getHandler().getAllMentionsAsList(1, 0, 0).get(0).getText());

        // With the activity paused, a streamed DM must raise a notification rather than an in-app
        // alert.
        main.pause();
        Twitter carol = TestSupport.client(1003, "carol");
        carol.sendDirectMessage("alice", "psst, a secret");
        Notification n = notified("psst, a secret");
        assertEquals("New Direct Message", shadowOf(n).getContentTitle().toString());
        assertEquals("psst, a secret", DirectMessageHandler.getHandler().getAllDirectMsgConvoEntries(0).get(0).getRecent_msg());
        // A second account's alert opens its own page, and the first alert still opens the first's.
        carol.sendDirectMessage("bob", "and one for bob");
        Notification forBob = notified("and one for bob");
        main.resume();
        // Taps Bob's newer notification first, then Alice's older one. Each tap's activity intent
        // is delivered to the running activity through newIntent, and the pager must land on page
        // 1 for Bob and page 0 for Alice.
        for (Notification tapped : new Notification[]{forBob, n}) {
            tapped.contentIntent.send();
            main.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals(tapped == n ? 0 : 1, ((ViewPager) main.get().findViewById(R.id.main_activity_view_pager)).getCurrentItem());
        }
    }

    private static Notification notified(String text) throws Exception {
        NotificationManager nm = (NotificationManager) MyApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Both DMs post under id 0, so this waits until that notification's text matches;
        // String.valueOf turns missing text into "null" instead of throwing.
        await(() -> shadowOf(nm).getNotification(0) != null && text.equals(String.valueOf(shadowOf(shadowOf(nm).getNotification(0)).getContentText())));
        assertEquals(text, String.valueOf(shadowOf(shadowOf(nm).getNotification(0)).getContentText()));
        return shadowOf(nm).getNotification(0);
    }
}
