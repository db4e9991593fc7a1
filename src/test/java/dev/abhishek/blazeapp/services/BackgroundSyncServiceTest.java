/*
 * Tests the background sync under Robolectric, triggered by its repeating alarm, by a direct
 * broadcast to SyncReceiver, or by connectivity coming back, and checks the notifications it
 * posts, the rows it stores and the pending flag it leaves. Each test signs accounts in, turns on
 * the "home_sync" preference, triggers the sync, then calls settle() and runStartedServices(). The
 * count that runStartedServices() returns is asserted, so each trigger must start exactly one
 * service. The helpers read a posted notification's title by id, read the pending flag, and fake a
 * network change.
 */
package dev.abhishek.blazeapp.services;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

import dev.abhishek.blazeapp.SyncReceiver;
import dev.abhishek.blazeapp.TestSupport;
import dev.abhishek.blazeapp.activities.MainActivity;
import dev.abhishek.blazeapp.database.DirectMessageHandler;
import dev.abhishek.blazeapp.database.TwitterDatabaseHandler;
import dev.abhishek.blazeapp.helpers.TwitterHelper;
import twitter4j.Twitter;
import twitter4j.auth.AccessToken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// J67 the background sync the alarm runs, J68 a pending sync resumed when the connection comes back.
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncServiceTest {

    Application app;
    NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String title(int id) {
        Notification n = shadowOf(notifications).getNotification(id);
        return n == null ? null : shadowOf(n).getContentTitle().toString();
    }

    private boolean pending() {
        // Reads the flag from the preferences file the app writes, with the names spelled as the
        // app spells them; it is false when the flag was never written.
        return app.getSharedPreferences("update_pending_prefrence", 0).getBoolean("update_pending_prefrence_key", false);
    }

    /**
     * Sets the active network before broadcasting CONNECTIVITY_ACTION, so a receiver that reads
     * the network on that broadcast sees the new state; settle() then lets the work it starts run.
     */
    private void connected(boolean on) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.settle();
    }

    @Test
    public void alarmSyncsWhatArrivedAwayAndNotifiesPerKind() throws Exception {
        TestSupport.signIn(0, "alice");
        TestSupport.signIn(1, "bob");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("home_sync", true).commit();
        // The first run arms the sync; then the app is left and its process ends.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        TestSupport.settle();
        while (shadowOf(app).getNextStartedService() != null) ;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // One repeating alarm of 15 minutes (900000 ms) must be armed, and the null on the next
        // read proves there is no second one.
        assertEquals(TimeUnit.MINUTES.toMillis(15), alarm.interval);
        assertNull(alarms.getNextScheduledAlarm());

        Twitter bob = TestSupport.client(1002, "bob");
        // Carol's tweet mentions both accounts and Bob sends a DM, so alice has one item of each
        // kind waiting when the alarm fires.
        TestSupport.client(1003, "carol").updateStatus("@alice @bob lunch later?");
        bob.sendDirectMessage("alice", "ping while you were away");
        // Fires the alarm's PendingIntent as AlarmManager would when the interval elapses.
        alarm.operation.send();
        TestSupport.settle();
        assertEquals(1, TestSupport.runStartedServices());

        assertEquals("1 mentions(s) for @alice", title(1234));
        assertEquals("1 Tweet(s) for @alice", title(5439));
        assertEquals("1 new message(s) for @alice", title(3490));
        assertEquals("@alice @bob lunch later?", TwitterDatabaseHandler.getHandler().getAllMentionsAsList(1, 0, 0).get(0).getText());
        assertEquals("ping while you were away", DirectMessageHandler.getHandler().getAllDirectMsgConvoEntries(0).get(0).getRecent_msg());
        // Each notification opens the main screen on its own account and kind.
        for (int[] idAccountType : new int[][]{{3490, 0, 2}, {1235, 1, 1}}) {
            Intent open = shadowOf(shadowOf(notifications).getNotification(idAccountType[0]).contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(idAccountType[1], open.getIntExtra("account_no", -1));
            assertEquals(idAccountType[2], open.getIntExtra("type", -1));
        }
    }

    @Test
    public void syncGoesOnPastANewestStoredRowThatFailsToParse() throws Exception {
        TestSupport.signIn(0, "alice");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("home_sync", true).commit();
        // Stores an unparsable JSON row, stamped with the current time, in both account-0 tables,
        // so that it is the newest stored row the sync meets.
        for (String table : new String[]{"mentionslist0", "tweetlist0"}) {
            ContentValues row = new ContentValues();
            row.put("json", "{\"id\":");
            row.put("time", System.currentTimeMillis());
            TwitterDatabaseHandler.getHandler().getWritableDatabase().insert(table, null, row);
        }
        app.sendBroadcast(new Intent(app, SyncReceiver.class));
        TestSupport.settle();
        assertEquals(1, TestSupport.runStartedServices());
        // The mention count and the posted tweet notification show that the sync went on past the
        // broken row instead of stopping there.
        assertEquals("3 mentions(s) for @alice", title(1234));
        assertFalse(title(5439) == null);
    }

    @Test
    public void failedSyncStaysPendingUntilTheConnectionIsBack() throws Exception {
        // A revoked token for account 0 makes the first sync fail; it must set the pending flag
        // and post nothing.
        TwitterHelper.getNewInstance().saveAccessToken(app, new AccessToken("1001-revoked", "secret"), 0);
        app.sendBroadcast(new Intent(app, SyncReceiver.class));
        TestSupport.settle();
        TestSupport.runStartedServices();
        assertTrue(pending());
        assertEquals(0, shadowOf(notifications).size());

        TestSupport.signIn(0, "alice");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("home_sync", true).commit();
        // While the network is down, the broadcast must start no service; only the connected
        // broadcast resumes the pending sync.
        connected(false);
        assertEquals(0, TestSupport.runStartedServices());
        connected(true);
        assertEquals(1, TestSupport.runStartedServices());
        assertEquals("3 mentions(s) for @alice", title(1234));
        assertEquals("9 Tweet(s) for @alice", title(5439));
        assertFalse(title(3490) == null);
    }
}
