/*
 * Checks MainActivity's per-account pages. With two accounts signed in, the action-bar spinner
 * lists both and each ViewPager page holds its own account's home tweets; selecting a spinner
 * entry moves the pager and changes the spinner's shown name. The second test leaves slot 0 empty
 * and signs in slots 1 and 2. It then checks that the buttons on the bar and in the options panel
 * pass the account number of the current page, and that the spinner follows a pager swipe.
 */
package dev.abhishek.blazeapp.activities;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// J7: each signed-in account has its own page, chosen from the action-bar spinner.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from a cleared state and signs in only the accounts it needs.
        TestSupport.fresh();
    }

    /** The tweets in the home list of the given account page, and (second) the ones on screen. */
    private static List<List<String>> homeTweets(ViewPager pager, int page) {
        // The page's list is found through the pager child with the same index as the page.
        ListView list = (ListView) pager.getChildAt(page).findViewById(R.id.twitter_fragment_listView);
        List<String> shown = new ArrayList<>();
        // Only rows laid out on screen are children of the list; children without a status text
        // view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.tweet_layout_status_text_view);
            if (text != null) shown.add(text.getText().toString());
        }
        return Arrays.asList(TestSupport.tweets(list), shown);
    }

    @Test
    public void spinnerSwitchesBetweenAccountPages() throws Exception {
        TestSupport.signIn(0, "alice");
        TestSupport.signIn(1, "dave");
        MainActivity main = TestSupport.openMain();
        // The services started by opening the main screen are run before any list is read, so the
        // timelines are filled.
        TestSupport.runStartedServices();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_activity_view_pager);
        Spinner spinner = (Spinner) main.getActionBar().getCustomView().findViewById(R.id.action_bar_title_spinner);
        assertEquals(2, spinner.getCount());
        assertEquals("Alice Archer", ((TextView) spinner.getSelectedView().findViewById(R.id.textView6)).getText().toString());
        String daves = "Reading about #android layouts tonight http://example.com/layouts";
        List<List<String>> alices = homeTweets(pager, 0);
        // Alice's morning tweet must be visible on screen, while the other checks use the full
        // list and require Dave's tweet to stay out of Alice's page and appear on Dave's.
        assertTrue(alices.get(1).contains("Morning everyone! Starting the week with #coffee"));
        assertTrue(alices.get(0).contains("Weekend plans: #hiking with @bob") && !alices.get(0).contains(daves));
        assertTrue(homeTweets(pager, 1).get(0).contains(daves));

        spinner.setSelection(1);
        // The selection listener and the pager move run only when pending work is settled.
        TestSupport.settle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Dave Diaz", ((TextView) spinner.getSelectedView().findViewById(R.id.textView6)).getText().toString());
    }

    @Test
    public void withoutTheFirstAccountEachPageBarServesItsOwnAccount() throws Exception {
        TestSupport.signIn(1, "bob");
        TestSupport.signIn(2, "carol");
        MainActivity main = TestSupport.openMain();
        View bar = main.getActionBar().getCustomView();
        bar.findViewById(R.id.action_bar_tweet_button).performClick();
        main.findViewById(R.id.options_search).performClick();
        // Page 0 here belongs to the first signed-in account, slot 1, so the started screen gets
        // ACCOUNT_NO 1 rather than 0.
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("ACCOUNT_NO", -1));
        ((ViewPager) main.findViewById(R.id.main_activity_view_pager)).setCurrentItem(1);
        // Settling lets the page change reach the action bar before its icon is tapped.
        TestSupport.settle();
        bar.findViewById(R.id.action_bar_icon).performClick();
        // Page 1 maps to slot 2, Carol's, and the spinner is expected to have moved to position 1
        // with the pager.
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("ACCOUNT_NO", -1));
        assertEquals(1, ((Spinner) bar.findViewById(R.id.action_bar_title_spinner)).getSelectedItemPosition());
    }
}
