/*
 * Tests the layout chooser. With the "main" extra, choosing stores the tweet layout, emoji and
 * text sizes, and colour scheme in preferences, posts an OnLayoutChanged on the bus and starts
 * MainActivity. The previews must also survive a recreation. The test object subscribes to the
 * app's bus in setUp and records each posted layout, so the tests can check exactly what the
 * chooser announced.
 */
package dev.abhishek.blazeapp.activities;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.TestSupport;
import dev.abhishek.blazeapp.helpers.ColorScheme;
import dev.abhishek.blazeapp.helpers.ColorSchemes;
import dev.abhishek.blazeapp.ottoEvents.OnLayoutChanged;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

// J4: choosing the tweet layout, colours and sizes after sign-in.
@RunWith(RobolectricTestRunner.class)
public class ChooseLayoutActivityTest {

    /**
     * Layouts from OnLayoutChanged events, in the order they were posted.
     */
    final List<Integer> posted = new ArrayList<>();

    @Subscribe
    public void onLayoutChanged(OnLayoutChanged event) {
        posted.add(event.getLayout());
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        // Registers after fresh, because fresh clears the bus's handler maps and would drop this
        // subscription.
        AskBus.getInstance().register(this);
    }

    @Test
    public void chosenDarkGreenLayoutIsStoredAndOpensMain() {
        // The "main" extra true makes the final choice open MainActivity, which is checked at the
        // end.
        ChooseLayoutActivity chooser = Robolectric.buildActivity(ChooseLayoutActivity.class,
                new Intent().putExtra("main", true)).setup().get();
        // Lets the preview images load before their drawables are checked.
        TestSupport.settle();
        assertNotNull(((ImageView) chooser.findViewById(R.id.status_imageView)).getDrawable());
        assertNotNull(((ImageView) chooser.findViewById(R.id.tweet_layout_header_user_image)).getDrawable());

        // Picks the dark layout, then the green colour, then confirms.
        chooser.findViewById(R.id.button_dark).performClick();
        chooser.findViewById(R.id.radioButton_green).performClick();
        chooser.findViewById(R.id.button_choose_it).performClick();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(chooser);
        // The layout is stored as the string "1", while the event carries the number 1 and prints
        // as "[1]".
        assertEquals("1", prefs.getString("tweet_layout", null));
        // The default of -1 makes a missing size key fail rather than pass.
        assertEquals(40, prefs.getInt("emoji_size", -1));
        assertEquals(20, prefs.getInt("text_size", -1));
        assertEquals(ColorSchemes.green_dark.getOverAll(), ColorScheme.getInstance().getColorScheme(chooser).getOverAll());
        // Exactly one event, for layout 1, went over the bus.
        assertEquals("[1]", posted.toString());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void previewsComeBackAfterRotationAndStillFollowTheControls() {
        // recreate() tears the activity down and builds it again, as a rotation does.
        ChooseLayoutActivity chooser = Robolectric.buildActivity(ChooseLayoutActivity.class).setup().recreate().get();
        TestSupport.settle();
        assertNotNull(chooser.findViewById(R.id.tweet_layout_status_text_view));
        chooser.findViewById(R.id.button_dark).performClick();
        // The first child of display_layout is the preview that the dark button recolours.
        View preview = ((ViewGroup) chooser.findViewById(R.id.display_layout)).getChildAt(0);
        assertEquals(0xFF13171F, ((ColorDrawable) preview.getBackground()).getColor()); // the dark layout
    }
}
