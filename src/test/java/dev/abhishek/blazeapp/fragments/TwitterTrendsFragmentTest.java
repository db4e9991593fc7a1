/*
 * Robolectric tests of the trends tab on the main screen and of the screens linked from it. The
 * trends list is a HeaderListView. shown flattens its adapter into section headers and row names,
 * so a whole section order can be compared as one list. Locations saved through SavedSearchHandler
 * before openMain appear as sections after WorldWide. Other tests add a location through
 * AddTrendLocationActivity, remove one from its header, delete a second account, and open a trend
 * as a hashtag search.
 */
package dev.abhishek.blazeapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.TestSupport;
import dev.abhishek.blazeapp.activities.AccountsActivity;
import dev.abhishek.blazeapp.activities.AddTrendLocationActivity;
import dev.abhishek.blazeapp.activities.MainActivity;
import dev.abhishek.blazeapp.customviews.HeaderListView;
import dev.abhishek.blazeapp.database.AskTrend;
import dev.abhishek.blazeapp.database.AskTrendLocation;
import dev.abhishek.blazeapp.database.SavedSearchHandler;
import twitter4j.Location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// J56-J59: the trends tab of the main screen, adding and removing a location, and opening a trend.
@RunWith(RobolectricTestRunner.class)
public class TwitterTrendsFragmentTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        TestSupport.signIn(0, "alice");
    }

    private ListView open() {
        main = TestSupport.openMain();
        // The HeaderListView wraps a plain ListView, whose adapter mixes header strings and rows.
        return ((HeaderListView) main.findViewById(R.id.twitter_trends_listView_list)).getListView();
    }

    /** What a sectioned list shows: each header's text and each row's name. */
    private static List<String> shown(ListView list) {
        ListAdapter a = list.getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            // Items are AskTrend rows, Location rows on the add screen, or String headers; any
            // other type fails the String cast.
            items.add(o instanceof AskTrend ? ((AskTrend) o).getName() : o instanceof Location ? ((Location) o).getName() : (String) o);
        }
        return items;
    }

    @Test
    public void showsTrendsCountedForEachSavedLocation() {
        // Saved before the screen opens, so the first trends load already has a New York section.
        SavedSearchHandler.getHandler().addTrendLocations(new AskTrendLocation("New York", 2459115), 0);
        ListView list = open();
        // Worldwide counts every tweet's hashtags; New York only those of carol and dave.
        List<String> expected = Arrays.asList("WorldWide", "#hiking", "#android", "#coffee", "#weekend", "New York", "#hiking", "#android", "#weekend");
        // WorldWide has four hashtags, and New York has three with #coffee missing. The second
        // assert reads the same three from the stored trend map, which is keyed by location name.
        assertEquals(expected, shown(list));
        assertEquals(3, SavedSearchHandler.getHandler().getTrendList(0).getTrendsList().get("New York").size());
    }

    @Test
    public void addsLocationPickedUnderItsCountry() {
        ListView trends = open();
        main.findViewById(R.id.Button_add_location).performClick();
        // The add button starts AddTrendLocationActivity, and its intent is taken from the shadow
        // to build that activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity add = Robolectric.buildActivity(AddTrendLocationActivity.class, intent).setup().get();
        TestSupport.settle();
        ListView list = ((HeaderListView) add.findViewById(R.id.choose_trend_location_listView)).getListView();
        // Countries act as headers, with their locations listed under each one.
        assertEquals(Arrays.asList("", "Worldwide", "United Kingdom", "London", "United States", "New York"), shown(list));

        add.findViewById(R.id.imageButton3).performClick();
        ((SearchView) add.findViewById(R.id.searchView)).setQuery("YORK", false);
        assertEquals(Arrays.asList("United States", "New York"), shown(list));
        // Position 0 is the United States header, so the click is ignored and the screen stays
        // open.
        list.performItemClick(null, 0, 0); // a header picks nothing
        assertFalse(add.isFinishing());
        list.performItemClick(null, 1, 1);
        assertTrue(add.isFinishing());
        // Index 1 because the location that was already saved sits at index 0.
        assertEquals("New York", SavedSearchHandler.getHandler().getTrendLocations(0).get(1).getName());

        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        TestSupport.settle();
        // The screen is idled and settled so that the main screen reloads. The WorldWide section
        // fills indices 0 to 4, so New York's header and three trends are at 5 to 8.
        assertEquals(Arrays.asList("New York", "#hiking", "#android", "#weekend"), shown(trends).subList(5, 9));
    }

    @Test
    public void removesLocationFromItsHeader() {
        SavedSearchHandler.getHandler().addTrendLocations(new AskTrendLocation("London", 44418), 0);
        ListView list = open();
        // Tapping the London header asks for confirmation, and TestSupport.accept confirms it.
        list.getAdapter().getView(shown(list).indexOf("London"), null, list).performClick();
        TestSupport.accept();
        assertFalse(shown(list).contains("London"));
        assertEquals(1, SavedSearchHandler.getHandler().getTrendLocations(0).size());
    }

    @Test
    public void removingAnotherAccountLeavesOneWorldWide() throws Exception {
        // A second account is signed in to slot 1 and then deleted from the accounts screen;
        // account 0 must still end up with a single WorldWide.
        TestSupport.signIn(1, "bob");
        AccountsActivity accounts = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        View bob = ((ViewGroup) accounts.findViewById(R.id.parent_linearLayout)).getChildAt(0);
        assertEquals("@bob", ((TextView) bob.findViewById(R.id.account_chunk_screenName)).getText().toString());
        bob.findViewById(R.id.delete).performClick();
        TestSupport.accept();
        ListView list = open();
        assertEquals(1, Collections.frequency(shown(list), "WorldWide"));
        assertEquals(1, SavedSearchHandler.getHandler().getTrendLocations(0).size());
    }

    @Test
    public void trendOpensHashtagSearch() {
        ListView list = open();
        // Position 0 is the WorldWide header and position 1 is #hiking, so position 2 is #android.
        list.performItemClick(null, 2, 2);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("blazeapp-twitter-hashtag:///?account=0&hashtag=%23android", intent.getDataString());
        assertEquals("dev.abhishek.blazeapp.activities.TwitterSearchActivity",
                intent.resolveActivity(main.getPackageManager()).getClassName());

        // Opening the intent shows three tweets for the hashtag and adds #android to account 0's
        // saved searches.
        Activity search = Robolectric.buildActivity(dev.abhishek.blazeapp.activities.TwitterSearchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        TestSupport.settle();
        assertEquals(3, ((ListView) search.findViewById(R.id.twitter_search_tweets_listView)).getAdapter().getCount());
        assertTrue(SavedSearchHandler.getHandler().getAllSearch(0).contains("#android"));
    }
}
