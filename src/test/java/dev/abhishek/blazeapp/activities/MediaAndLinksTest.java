/*
 * Covers the photo and link flows reached from Alice's home timeline. The first tap on a tweet
 * photo opens the size chooser; once "remember for session" is ticked, the next tap goes straight
 * to ShowPhotoActivity with the same size extra. Save and share are then checked, including the
 * toast when an image never loaded. Links from the tweet dialog go through ChooseOpenLinksAs into
 * BrowserActivity, and a changed open_link preference makes them open directly. A last test keeps
 * a video screen for a tweet without video in its loading state.
 */
package dev.abhishek.blazeapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.TestSupport;
import dev.abhishek.blazeapp.dialogs.ChoosePhotoSizeActivity;
import dev.abhishek.blazeapp.dialogs.ShowTweetDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// J14 a tweet photo full screen (size choice, save, share) and J30 opening a link or the tweet in a browser.
@RunWith(RobolectricTestRunner.class)
public class MediaAndLinksTest {

    /**
     * The home list of the MainActivity built in setUp; row() and tapPhoto() look tweets up in it.
     */
    ListView home;

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        TestSupport.signIn(0, "alice");
        home = (ListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.twitter_fragment_listView);
    }

    private int row(long id) {
        // Blocks until the tweet with that id has loaded into the list, treating a position of
        // zero or less as not there yet, then returns its adapter position.
        TestSupport.until(() -> TestSupport.position(home, id) > 0);
        return TestSupport.position(home, id);
    }

    private static Intent started() {
        // getNextStartedActivity takes the intent off the queue, so each call gives the next
        // started screen, or null once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Intent tapPhoto() {
        View row = home.getAdapter().getView(row(5005), null, home); // carol's photo from the ridge
        ((ViewGroup) row.findViewById(R.id.status_imageView_parent)).getChildAt(0).performClick();
        return started();
    }

    @Test
    public void photoSizeChoiceSaveAndShare() {
        Intent choose = tapPhoto();
        assertEquals(ChoosePhotoSizeActivity.class.getName(), choose.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(ChoosePhotoSizeActivity.class, choose).setup().get();
        // The checkbox is ticked before a size is picked so the choice is kept and the second
        // photo tap skips the chooser.
        chooser.findViewById(R.id.remember_for_session_checkbox).performClick();
        chooser.findViewById(R.id.normal_size_button).performClick();
        Intent show = started();
        assertEquals(1200, show.getIntExtra("currentType", 0));
        Intent again = tapPhoto();
        assertEquals(ShowPhotoActivity.class.getName(), again.getComponent().getClassName());
        // The remembered size reaches ShowPhotoActivity in the same currentType extra the chooser
        // set.
        assertEquals(1200, again.getIntExtra("currentType", 0));

        // The photo screen is built from the chooser's intent, not the second tap's.
        ShowPhotoActivity photo = Robolectric.buildActivity(ShowPhotoActivity.class, show).setup().get();
        // Save and share are pressed only after the loader has hidden its progress bar.
        TestSupport.until(() -> photo.findViewById(R.id.show_image_progressBar).getVisibility() == View.GONE);
        photo.findViewById(R.id.save_image_imageButton).performClick();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        // Saving is expected to leave exactly one file in the public Pictures directory.
        assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list().length);
        photo.findViewById(R.id.share_image_button).performClick();
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share intent's stream URI must point at a file that already holds data.
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        // A localhost URL that does not exist, so the image never loads.
        Intent missing = new Intent(MyApp.getContext(), ShowPhotoActivity.class).putExtra("url", "http://localhost/missing.png");
        ShowPhotoActivity nothing = Robolectric.buildActivity(ShowPhotoActivity.class, missing).setup().get();
        TestSupport.settle();
        nothing.findViewById(R.id.share_image_button).performClick();
        assertEquals("Not Yet Loaded", ShadowToast.getTextOfLatestToast());
        // Sharing before a load shows the toast and starts no activity, so the queue is empty.
        assertEquals(null, started());
    }

    @Test
    public void linksAskThenRememberAndOpenInTheAppBrowser() {
        int pos = row(5010);
        // Clicking the tweet row opens ShowTweetDialog, which is then taken as the latest dialog.
        home.performItemClick(home.getAdapter().getView(pos, null, home), pos, home.getItemIdAtPosition(pos));
        ShowTweetDialog dialog = (ShowTweetDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.open_tweet_browser).performClick();
        Intent ask = started();
        // The intent is matched through the package manager, so an implicit link intent is
        // compared by the activity that would handle it.
        assertEquals(ChooseOpenLinksAs.class.getName(), resolve(ask));
        Activity chooser = Robolectric.buildActivity(ChooseOpenLinksAs.class, ask).setup().get();
        chooser.findViewById(R.id.remember_for_session_checkbox).performClick();
        chooser.findViewById(R.id.button_internal_browser).performClick();
        Intent internal = started();
        assertEquals(BrowserActivity.class.getName(), resolve(internal));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, internal).setup().get();
        WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        // The in-app browser loads the tweet's twitter.com address, built from the author's screen
        // name and the status id.
        assertEquals("https://twitter.com/bob/status/5010", shadowOf(page).getLastLoadedUrl());

        TextView text = (TextView) dialog.findViewById(R.id.status_text);
        int at = text.getText().toString().indexOf("example.com/gear");
        // The ClickableSpan is found by the first character of the link text and clicked directly,
        // as a tap on the link would.
        ClickableSpan link = ((Spanned) text.getText()).getSpans(at, at + 1, ClickableSpan.class)[0];
        link.onClick(text);
        // With the session choice made, the link goes out as a custom-scheme URI with the whole
        // target URL-encoded in its url parameter.
        assertEquals("example-twitter-browser:///?url=http%3A%2F%2Fexample.com%2Fgear", started().getDataString());

        // commit() writes at once, so the next click already reads the new open_link value and
        // opens the plain URL.
        PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).edit().putString("open_link", "300").commit();
        link.onClick(text);
        assertEquals("http://example.com/gear", started().getDataString());

        String shop = "http://shop.example.com/item?id=7&color=red"; // a link with '&' opens whole
        // appendQueryParameter encodes the '&' and '=' of the shop link, so the chooser must
        // decode the url parameter back to the whole link, not cut it at '&'.
        Uri asked = Uri.parse("sample-twitter-browser:///").buildUpon().appendQueryParameter("url", shop).build();
        assertEquals(shop, browse(asked, R.id.button_internal_browser));
        // The readability button wraps the encoded link in the readability address instead.
        assertEquals("http://readability.com/m?url=" + Uri.encode(shop), browse(asked, R.id.button_readablity));
    }

    @Test
    public void videoScreenForATweetWithoutVideoKeepsWaiting() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask background work is held by the paused executor until runAll(), so setup
        // finishes with the task still pending.
        ShadowPausedAsyncTask.overrideExecutor(background);
        Intent intent = new Intent(MyApp.getContext(), ShowVideoActivity.class).putExtra("id", 5010L); // a tweet with no media
        Activity video = Robolectric.buildActivity(ShowVideoActivity.class, intent).setup().get();
        background.runAll();
        TestSupport.settle();
        // The tweet has no video, so the progress bar is expected to stay visible.
        assertEquals(View.VISIBLE, video.findViewById(R.id.progressBar).getVisibility());
    }

    /** Taps that button of the chooser the link opens, and gives the page the in-app browser then loads. */
    private static String browse(Uri link, int button) {
        // The chooser is built from an ACTION_VIEW intent carrying the link, as the system would
        // deliver it.
        Robolectric.buildActivity(ChooseOpenLinksAs.class, new Intent(Intent.ACTION_VIEW, link)).setup().get().findViewById(button).performClick();
        // started() takes the intent the button just started and builds the browser from it.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, started()).setup().get();
        return shadowOf((WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
    }

    private static String resolve(Intent intent) {
        // Gives the class name of the activity the package manager matches to the intent.
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }
}
