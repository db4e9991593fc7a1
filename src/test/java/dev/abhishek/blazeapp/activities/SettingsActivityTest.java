/*
 * Opens MainActivity for Alice and runs its services. The first test then changes SettingsActivity
 * preferences and checks that each change lands where it takes effect: the AlarmManager entries
 * aimed at SyncReceiver and InAppReceiver, the counter view on the open main screen, the text_size
 * value in shared preferences, and the screens the list entries start. The second test fires the
 * in-app alarm's PendingIntent and expects the open home list to show a new tweet. The third
 * broadcasts a connectivity change with no active network and expects the offline notice.
 */
package dev.abhishek.blazeapp.activities;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.SyncReceiver;
import dev.abhishek.blazeapp.TestSupport;
import dev.abhishek.blazeapp.helpers.InAppReceiver;
import dev.abhishek.blazeapp.services.InAppService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// J72 the settings and their subscribers, J69 the in-app refresh alarm, J68 the offline notice, over an open MainActivity.
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Kept open behind the settings screen; the counter and offline-notice checks read its views.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        TestSupport.signIn(0, "alice");
        main = TestSupport.openMain();
        // Services are run before the running-service list is faked, so the home page has already
        // started its InAppService.
        TestSupport.runStartedServices();
        // The InAppService the home page started stays running, as Android keeps it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(MyApp.getContext(), InAppService.class);
        shadowOf((ActivityManager) MyApp.getContext().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
    }

    /** The alarm whose PendingIntent broadcasts to that receiver, or null. */
    private static ShadowAlarmManager.ScheduledAlarm alarm(Class<?> receiver) {
        AlarmManager am = (AlarmManager) MyApp.getContext().getSystemService(Context.ALARM_SERVICE);
        // Alarms are matched by the component class of the intent saved in their PendingIntent,
        // and the first match is returned.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) return a;
        // Null means no alarm targets that receiver, which is how the "-1" choices are checked as
        // cancelled.
        return null;
    }

    /** Taps the entry with that title, as the list shows it. */
    private static Intent tap(SettingsActivity settings, String title) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // String.valueOf turns a missing title into "null" instead of throwing, so such
            // entries are skipped.
            if (title.equals(String.valueOf(((Preference) adapter.getItem(i)).getTitle()))) {
                // The click goes through the list as a user tap would, so the preference's own
                // click handling starts the screen.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return shadowOf(settings).getNextStartedActivity();
            }
        }
        // A renamed or missing entry fails with its title in the message.
        throw new AssertionError("no entry " + title);
    }

    @Test
    public void eachChangeReachesItsSubscriber() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListPreference) settings.findPreference("back_sync_frequency")).setValue("30");
        // "30" minutes gives an interval of 30 × 60,000 = 1,800,000 ms.
        assertEquals(TimeUnit.MINUTES.toMillis(30), alarm(SyncReceiver.class).interval);
        ((ListPreference) settings.findPreference("back_sync_frequency")).setValue("-1");
        assertNull(alarm(SyncReceiver.class));
        ((ListPreference) settings.findPreference("back_sync_frequency")).setValue("60");
        ((CheckBoxPreference) settings.findPreference("home_sync")).setChecked(true);
        assertEquals(TimeUnit.MINUTES.toMillis(60), alarm(SyncReceiver.class).interval);

        ((ListPreference) settings.findPreference("front_sync_frequency")).setValue("5");
        // The in-app alarm follows front_sync_frequency: "5" gives 300,000 ms.
        assertEquals(TimeUnit.MINUTES.toMillis(5), alarm(InAppReceiver.class).interval);
        ((ListPreference) settings.findPreference("front_sync_frequency")).setValue("-1");
        assertNull(alarm(InAppReceiver.class));

        ((ListPreference) settings.findPreference("counterstyle")).setValue("95458");
        assertEquals(View.INVISIBLE, main.findViewById(R.id.count_textView).getVisibility());
        ((ListPreference) settings.findPreference("text_size")).setValue("24");
        // The list stores "24" as a string, but the value is expected back as an int under the
        // same key.
        assertEquals(24, PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).getInt("text_size", 0));

        assertEquals(ChooseLayoutActivity.class.getName(), tap(settings, "Layout and colours").getComponent().getClassName());
        assertEquals(AccountsActivity.class.getName(), tap(settings, "Accounts").getComponent().getClassName());
    }

    @Test
    public void inAppAlarmRefreshesTheOpenTimeline() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(InAppReceiver.class);
        // Without any change the in-app alarm repeats every 3 minutes, 180,000 ms.
        assertEquals(TimeUnit.MINUTES.toMillis(3), alarm.interval);
        TestSupport.client(1002, "bob").updateStatus("news while you read");
        // Sending the PendingIntent fires the receiver at once, without moving the clock.
        alarm.operation.send();
        TestSupport.settle();
        ListView home = (ListView) main.findViewById(R.id.twitter_fragment_listView);
        // Bob's new post must be at the top of the home list that is already open.
        assertEquals("news while you read", TestSupport.tweets(home).get(0));
    }

    @Test
    public void offlineShowsTheNotice() {
        // A Wi-Fi network info in the DISCONNECTED state, made the active network below.
        NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) MyApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(off);
        // The broadcast makes connectivity listeners read the now disconnected network.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.settle();
        assertTrue(TestSupport.shows(main.getWindow().getDecorView(), "No Internet Connection"));
    }
}
