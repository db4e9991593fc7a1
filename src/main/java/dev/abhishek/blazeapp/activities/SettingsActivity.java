/*
 * Builds the settings screen in code, one category at a time, and relays some saved changes onto
 * AskBus as events. Each list preference stores its chosen value as a string, except text size,
 * which is stored as an int. The activity listens to the preference file only between onResume and
 * onPause, and onSharedPreferenceChanged maps each listed key to one event type. Keys with no
 * event type are left for their readers to pick up on their next read.
 */
package dev.abhishek.blazeapp.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.ottoEvents.BackSyncChanged;
import dev.abhishek.blazeapp.ottoEvents.InAppSyncChanged;
import dev.abhishek.blazeapp.ottoEvents.IndicatorstyleChanged;
import dev.abhishek.blazeapp.ottoEvents.StartAlarm;
import dev.abhishek.blazeapp.ottoEvents.StreamSettingsChanged;

/**
 * The settings screen. Every value lives in the default shared preferences under the key its
 * readers use, with the same default. A change is posted on the bus once it is stored, so the
 * subscribers read the new value.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Settings");
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        setPreferenceScreen(screen);

        PreferenceCategory timeline = category(screen, "Timeline");
        CheckBoxPreference stream = new CheckBoxPreference(this);
        stream.setKey("stream_it_all");
        stream.setTitle("Live timeline");
        stream.setSummary("Stream new tweets while the app is open");
        // Unchecked until the user turns it on; the key and default are set before the preference
        // is added, because adding it is what loads its stored value or stores the default.
        stream.setDefaultValue(false);
        timeline.addPreference(stream);
        // The values are minutes as strings matching the entry labels, and "-1" is the Off entry;
        // the default "3" selects "Every 3 minutes".
        list(timeline, "front_sync_frequency", "In-app refresh", "3",
                new String[]{"Off", "Every minute", "Every 3 minutes", "Every 5 minutes", "Every 10 minutes"},
                new String[]{"-1", "1", "3", "5", "10"});
        // Entries and values pair by index, so "Bold" stores "95456"; the stored value is the
        // string, not the label.
        list(timeline, "counterstyle", "New tweets counter", "95456",
                new String[]{"Bold", "Translucent", "Hidden"},
                new String[]{"95456", "95457", "95458"});
        list(timeline, "read_from", "Bars on scroll", "0",
                new String[]{"Show when scrolling up", "Show when scrolling down"},
                new String[]{"0", "1"});

        PreferenceCategory background = category(screen, "Background sync");
        CheckBoxPreference home = new CheckBoxPreference(this);
        home.setKey("home_sync");
        home.setTitle("Sync home timeline");
        home.setSummary("Fetch the home timeline in the background, not only mentions");
        home.setDefaultValue(false);
        background.addPreference(home);
        // Default "10" is the "Every 10 minutes" entry, and "-1" again stands for Off.
        list(background, "back_sync_frequency", "Background sync", "10",
                new String[]{"Off", "Every 5 minutes", "Every 10 minutes", "Every 15 minutes", "Every 30 minutes", "Every hour"},
                new String[]{"-1", "5", "10", "15", "30", "60"});

        PreferenceCategory tweets = category(screen, "Tweets");
        list(tweets, "tweetshorteningservice", "Long tweets through", "100",
                new String[]{"TwitLonger", "Twishort"},
                new String[]{"100", "200"});
        list(tweets, "open_link", "Open links", "400",
                new String[]{"In the app", "In the browser", "Ask each time", "Readability"},
                new String[]{"200", "300", "400", "500"});
        list(tweets, "choose_photo_size", "Photo size", "1000",
                new String[]{"Ask each time", "Large", "Normal", "Small", "Thumbnail"},
                new String[]{"1000", "1100", "1200", "1300", "1400"});
        // Its reader takes an int, so this list stores its choice as one.
        ListPreference textSize = new ListPreference(this) {
            @Override
            protected boolean persistString(String value) {
                return persistInt(Integer.parseInt(value));
            }

            @Override
            protected String getPersistedString(String defaultReturnValue) {
                // Reads the int back as a string so ListPreference can match it against its entry
                // values; 20 is returned when nothing is stored, matching the default below.
                return String.valueOf(getPersistedInt(20));
            }
        };
        textSize.setKey("text_size");
        // The default is a string because ListPreference handles strings; persistString turns it
        // into the int 20 when it is stored.
        textSize.setDefaultValue("20");
        // Uses the second list overload because the key and default are already set on this
        // subclass instance.
        list(tweets, textSize, "Text size",
                new String[]{"14", "16", "18", "20", "22", "24", "28"},
                new String[]{"14", "16", "18", "20", "22", "24", "28"});

        PreferenceCategory more = category(screen, "More");
        Preference layout = new Preference(this);
        layout.setTitle("Layout and colours");
        // These two rows only start the named activity; they store nothing.
        layout.setIntent(new Intent(this, ChooseLayoutActivity.class));
        more.addPreference(layout);
        Preference accounts = new Preference(this);
        accounts.setTitle("Accounts");
        accounts.setIntent(new Intent(this, AccountsActivity.class));
        more.addPreference(accounts);
    }

    /**
     * The category is added to the screen before it is returned, so preferences added to it later
     * join a hierarchy that already has a preference manager.
     */
    private PreferenceCategory category(PreferenceScreen screen, String title) {
        PreferenceCategory category = new PreferenceCategory(this);
        category.setTitle(title);
        screen.addPreference(category);
        return category;
    }

    private void list(PreferenceCategory category, String key, String title, String defaultValue, String[] entries, String[] values) {
        ListPreference preference = new ListPreference(this);
        preference.setKey(key);
        // Key and default are set here, before the shared overload adds the preference to its
        // category.
        preference.setDefaultValue(defaultValue);
        list(category, preference, title, entries, values);
    }

    private void list(PreferenceCategory category, ListPreference preference, String title, String[] entries, String[] values) {
        preference.setTitle(title);
        preference.setDialogTitle(title);
        preference.setEntries(entries);
        preference.setEntryValues(values);
        // %s shows the chosen entry as the summary.
        preference.setSummary("%s");
        category.addPreference(preference);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the screen is showing; with the unregister in onPause, changes
        // stored while it is paused are not posted by this activity.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each listed key posts one new event instance; "home_sync" posts StartAlarm, and keys not
        // listed here, such as "text_size" or "open_link", post nothing.
        if ("stream_it_all".equals(key))
            AskBus.getInstance().post(new StreamSettingsChanged());
        else if ("back_sync_frequency".equals(key))
            AskBus.getInstance().post(new BackSyncChanged());
        else if ("home_sync".equals(key))
            AskBus.getInstance().post(new StartAlarm());
        else if ("front_sync_frequency".equals(key))
            AskBus.getInstance().post(new InAppSyncChanged());
        else if ("counterstyle".equals(key))
            AskBus.getInstance().post(new IndicatorstyleChanged());
    }
}
