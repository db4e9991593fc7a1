/*
 * Tests the tweet composer TweetBuilder, its account chooser rows, and the TweetEditor dialog.
 * Posts are checked end to end. A test composes and sends as alice (account 0), runs the started
 * services, then reads bob's (account 1) home timeline, where her posts appear. Other tests cover
 * the character counter, image attachments from the camera, the gallery and shared intents, and
 * over-length text through the service chosen in preferences. They also cover posting from several
 * accounts, replies, link shortening, drafts, failure with a revoked token, and posts that finish
 * after their activity was paused, stopped or recreated.
 */
package dev.abhishek.blazeapp.editors;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.StatusWrapper;
import dev.abhishek.blazeapp.TestSupport;
import dev.abhishek.blazeapp.customviews.AskSelectAccountChunk;
import dev.abhishek.blazeapp.database.DraftsTweetsHandler;
import dev.abhishek.blazeapp.dialogs.ShowTweetDialog;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.helpers.TwitterHelper;
import twitter4j.Status;
import twitter4j.auth.AccessToken;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// J16-J24 and J13: the composer, SendTweet and the long-tweet services against the stand-in; J74 the TweetEditor dialog.
@RunWith(RobolectricTestRunner.class)
public class TweetBuilderTest {

    private final Context app = MyApp.getContext();

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        TestSupport.signIn(0, "alice");
        // Bob on account 1 acts as the observer whose home timeline shows alice's posts.
        TestSupport.signIn(1, "bob");
    }

    private TweetBuilder compose(Intent intent) {
        // Setting the class explicitly lets any intent, including a bare ACTION_SEND, launch the
        // composer. The settle afterwards lets its start-up work finish.
        TweetBuilder builder = Robolectric.buildActivity(TweetBuilder.class, intent.setClass(app, TweetBuilder.class)).setup().get();
        TestSupport.settle();
        return builder;
    }

    private TweetBuilder send(TweetBuilder builder, String text) {
        ((EditText) builder.findViewById(R.id.edit_tweet)).setText(text);
        builder.findViewById(R.id.send_tweet).performClick();
        return builder;
    }

    private String counter(TweetBuilder builder) {
        return ((TextView) builder.findViewById(R.id.tweet_char_count)).getText().toString().trim();
    }

    /**
     * Searches the latest dialog's whole view tree for text and returns the first match, or null
     * if there is none.
     */
    private View dialogView(String text) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    private Status bobsNewest() throws Exception {
        // Sending happens in a started service, so the services run first and the newest home
        // tweet is read after.
        TestSupport.runStartedServices();
        return GetTwitter.get(1).getHomeTimeline().get(0);
    }

    private Uri sharedImage() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "shared.png");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        return Uri.fromFile(file);
    }

    /**
     * Appends "part0 part1 ..." until the length reaches 200. Parts 0-9 add 6 characters each
     * (60), and parts 10-29 add 7 each (140). That makes 200, and trim drops the final space to
     * leave 199 characters, over the 140 limit.
     */
    private static String longText() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; text.length() < 200; i++) text.append("part").append(i).append(' ');
        return text.toString().trim();
    }

    @Test
    public void postedTextReachesFollowers() throws Exception {
        TweetBuilder builder = send(compose(new Intent()), "");
        // Sending empty text starts no service, and the composer stays open.
        assertEquals(0, TestSupport.runStartedServices());
        send(builder, "Hello from the composer");
        // The counter is 140 minus the text length: "Hello from the composer" is 23 characters,
        // giving 117.
        assertEquals("117", counter(builder));
        assertTrue(builder.isFinishing());
        Status posted = bobsNewest();
        assertEquals("Hello from the composer", posted.getText());
        assertEquals("alice", posted.getUser().getScreenName());
    }

    @Test
    public void pickedOrTakenImageIsPostedWithTheTweet() throws Exception {
        TweetBuilder builder = compose(new Intent());
        builder.findViewById(R.id.tweet_camera).performClick();
        Intent camera = shadowOf(builder).getNextStartedActivityForResult().intent;
        // The camera result is faked by creating the file the composer asked the camera to write
        // to.
        new FileOutputStream(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())).close();
        shadowOf(builder).receiveResult(camera, Activity.RESULT_OK, null);
        // An attached image costs 22 characters: with no text the counter reads 140 - 22 = 118.
        assertEquals("118", counter(builder));
        builder.findViewById(R.id.tweet_builder_attachment_imageView).findViewById(R.id.imageButton).performClick();
        ((EditText) builder.findViewById(R.id.edit_tweet)).setText("gone");
        // After the attachment's remove button, "gone" counts alone: 140 - 4 = 136.
        assertEquals("136", counter(builder));

        builder.findViewById(R.id.tweet_attachment).performClick();
        Intent gallery = shadowOf(builder).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(builder).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(sharedImage()));
        TestSupport.settle();
        ((EditText) builder.findViewById(R.id.edit_tweet)).setText("with a picture");
        // "with a picture" is 14 characters plus 22 for the gallery image: 140 - 14 - 22 = 104.
        assertEquals("104", counter(builder));
        builder.findViewById(R.id.send_tweet).performClick();
        Status posted = bobsNewest();
        assertEquals("with a picture", posted.getText());
        HttpURLConnection image = (HttpURLConnection) new URL(posted.getMediaEntities()[0].getMediaURL()).openConnection();
        // The posted media URL is fetched and must be served as image/jpeg, even though the shared
        // file was a PNG.
        assertEquals("image/jpeg", image.getContentType());
    }

    @Test
    public void anotherAppsShareOpensTheComposerWithTextAndImage() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_TEXT, "shared text")
                .putExtra(Intent.EXTRA_STREAM, sharedImage());
        assertEquals(TweetBuilder.class.getName(), app.getPackageManager().resolveActivity(share, 0).activityInfo.name);
        assertEquals(TweetBuilder.class.getName(), app.getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_SEND).setType("text/plain"), 0).activityInfo.name);
        TweetBuilder builder = compose(share);
        assertEquals("shared text", ((EditText) builder.findViewById(R.id.edit_tweet)).getText().toString());
        // The shared text and image are both taken in: 140 - 11 - 22 = 107.
        assertEquals("107", counter(builder));
    }

    @Test
    public void appPrivateStreamIsNotAttached() throws Exception {
        File own = new File(app.getFilesDir(), "own.png");
        new FileOutputStream(own).close();
        TweetBuilder builder = compose(new Intent().putExtra(Intent.EXTRA_TEXT, "mine").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(own)));
        // A file from the app's own files directory is not attached. The counter counts only
        // "mine" (140 - 4 = 136), and no temp file is made.
        assertEquals("136", counter(builder));
        assertNull(builder.tempFile);
    }

    @Test
    public void overLengthGoesThroughTheChosenServiceAndExpandsInTheTweetView() throws Exception {
        // Each row holds the preference value, the start of the dialog title, the prefix of the
        // posted link, and the suffix shown after the text is expanded.
        String[][] services = {{"100", "TwitLonger", "http://tl.gd/", ""}, {"200", "Twishort", "http://twishort.com/", "\n- http://www.twishort.com"}};
        for (String[] service : services) {
            // commit writes the preference before the composer is built, so the composer reads the
            // chosen service.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("tweetshorteningservice", service[0]).commit();
            send(compose(new Intent()), longText());
            assertNotNull(dialogView(service[1] + " service?"));
            dialogView("Accept").performClick();
            Status posted = bobsNewest();
            // The posted tweet fits in 140 characters, and its first link expands to the chosen
            // service.
            assertTrue(posted.getText(), posted.getText().length() <= 140 && posted.getURLEntities()[0].getExpandedURL().startsWith(service[2]));

            // The dialog is built straight on a bare Activity and shown as account 1, so only the
            // long-tweet expansion is under test.
            ShowTweetDialog dialog = new ShowTweetDialog(Robolectric.buildActivity(Activity.class).setup().get(), android.R.style.Theme_Holo_Light_NoActionBar);
            dialog.setStatus(new StatusWrapper(posted));
            dialog.setACCOUNT_NO(1);
            dialog.show();
            TestSupport.runStartedServices();
            assertEquals(longText() + service[3], ((TextView) dialog.findViewById(R.id.status_text)).getText().toString());
        }
    }

    @Test
    public void sendsFromEveryChosenAccount() throws Exception {
        // Carol on account 2 is the observer here, so posts from both alice and bob can reach her
        // timeline.
        TestSupport.signIn(2, "carol");
        TweetBuilder builder = compose(new Intent());
        builder.findViewById(R.id.add_account_button).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The text match finds a view inside the row, so the loop climbs parents until it reaches
        // the AskSelectAccountChunk that owns the checkbox.
        View bob = dialogView("@bob");
        while (!(bob instanceof AskSelectAccountChunk)) bob = (View) bob.getParent();
        ((CheckBox) bob.findViewById(R.id.select_account_checkBox)).setChecked(true);
        chooser.findViewById(R.id.choose_account_ok_button).performClick();
        // Confirming the chooser stores the chosen accounts as a comma list in default
        // preferences.
        assertEquals("0,1", PreferenceManager.getDefaultSharedPreferences(app).getString("accounts", ""));
        send(builder, "From two accounts");
        TestSupport.runStartedServices();
        java.util.List<Status> carols = GetTwitter.get(2).getHomeTimeline();
        assertEquals("From two accounts", carols.get(0).getText());
        assertEquals("From two accounts", carols.get(1).getText());
        // The two newest tweets carry the same text from two different users, one post per chosen
        // account.
        assertTrue(!carols.get(0).getUser().getScreenName().equals(carols.get(1).getUser().getScreenName()));
    }

    @Test
    public void replyStartsWithTheNameAndPointsAtTheTweet() throws Exception {
        TweetBuilder builder = compose(new Intent().putExtra("ACCOUNT_NO", 0).putExtra("replyId", 5004L).putExtra("replyName", "bob"));
        EditText edit = (EditText) builder.findViewById(R.id.edit_tweet);
        // The reply extras prefill "@bob ", and the post carries the in-reply-to id.
        assertEquals("@bob ", edit.getText().toString());
        send(builder, edit.getText() + "thanks");
        Status posted = bobsNewest();
        assertEquals("@bob thanks", posted.getText());
        assertEquals(5004L, posted.getInReplyToStatusId());
    }

    @Test
    public void shortenedLinkResolvesToTheLongOne() throws Exception {
        TweetBuilder builder = compose(new Intent().putExtra(Intent.EXTRA_TEXT, "read http://example.com/a/long/path?x=1 now"));
        builder.findViewById(R.id.tweet_builder_link_short).performClick();
        TestSupport.settle();
        String text = ((EditText) builder.findViewById(R.id.edit_tweet)).getText().toString();
        // The shortener swaps the long link for a bit.ly link, and following that link's redirect
        // gives back the original URL.
        assertTrue(text, text.matches("read http://bit\\.ly/\\w+ now"));
        HttpURLConnection link = (HttpURLConnection) new URL(text.split(" ")[1]).openConnection();
        link.setInstanceFollowRedirects(false);
        assertEquals("http://example.com/a/long/path?x=1", link.getHeaderField("Location"));
    }

    @Test
    public void draftRules() throws Exception {
        // A two-character text dismissed by an outside touch leaves no draft.
        send(compose(new Intent()), "no").findViewById(R.id.outside_touch).performClick();
        TestSupport.runStartedServices();
        assertEquals(0, DraftsTweetsHandler.getHandler().getAll().size());

        send(compose(new Intent()), "a longer draft").findViewById(R.id.outside_touch).performClick();
        TweetBuilder withImage = compose(new Intent().putExtra(Intent.EXTRA_STREAM, sharedImage()));
        ((EditText) withImage.findViewById(R.id.edit_tweet)).setText("ok");
        withImage.onBackPressed();
        TestSupport.runStartedServices();
        // The longer text and the short text with an image are both kept as drafts. The newest
        // draft is listed first and keeps a non-empty copy of its image.
        assertEquals(2, DraftsTweetsHandler.getHandler().getAll().size());
        assertEquals("ok", DraftsTweetsHandler.getHandler().getAll().get(0).getText());
        assertTrue(new File(DraftsTweetsHandler.getHandler().getAll().get(0).getMediaUrl()).length() > 0);
    }

    @Test
    public void failedSendBecomesDraftWithNotice() throws Exception {
        // A revoked token for account 0 makes the send fail, so the text has to survive as a
        // draft.
        TwitterHelper.getNewInstance().saveAccessToken(app, new AccessToken("1001-revoked", "x"), 0);
        send(compose(new Intent()), "This will fail");
        TestSupport.runStartedServices();
        assertEquals("This will fail", DraftsTweetsHandler.getHandler().getAll().get(0).getText());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The failure also posts notification 1227 titled "sending failed".
        assertEquals("sending failed", shadowOf(manager).getNotification(1227).extras.getString("android.title"));
    }

    @Test
    public void reusedAccountRowReportsOnlyItsNewAccount() {
        AskSelectAccountChunk row = new AskSelectAccountChunk(Robolectric.buildActivity(Activity.class).setup().get());
        List<String> heard = new ArrayList<>();
        row.setSelectionListener(new AskSelectAccountChunk.SelectionListener() {
            public void accountSelected(int account) { heard.add("+" + account); }
            public void accountDeSelected(int account) { heard.add("-" + account); }
        });
        // The row is reused for a second account. setACCOUNT itself reports nothing, and
        // unchecking afterwards reports only the current account, never the earlier one.
        row.setACCOUNT(0, false);
        row.setACCOUNT(1, true);
        ((CheckBox) row.findViewById(R.id.select_account_checkBox)).setChecked(false);
        assertEquals(List.of("-1"), heard);
    }

    @Test
    public void finishedComposerNoLongerFollowsAccountChanges() throws Exception {
        ActivityController<TweetBuilder> first = Robolectric.buildActivity(TweetBuilder.class, new Intent(app, TweetBuilder.class)).setup();
        send(first.get(), "Sent and gone");
        // The first composer is destroyed before the second changes accounts, so its ACCOUNT_NOs
        // must stay {0}.
        first.pause().stop().destroy();
        TweetBuilder second = compose(new Intent());
        second.findViewById(R.id.add_account_button).performClick();
        View bob = dialogView("@bob");
        while (!(bob instanceof AskSelectAccountChunk)) bob = (View) bob.getParent();
        ((CheckBox) bob.findViewById(R.id.select_account_checkBox)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_account_ok_button).performClick();
        assertArrayEquals(new int[]{0, 1}, second.ACCOUNT_NOs);
        assertArrayEquals(new int[]{0}, first.get().ACCOUNT_NOs);
    }

    private static TweetEditor editor(FragmentActivity host, String text) {
        TweetEditor editor = new TweetEditor();
        // TweetEditor is shown with empty arguments. Text is typed and sent once its dialog exists
        // after settling.
        editor.setArguments(new Bundle());
        editor.show(host.getSupportFragmentManager(), "editor");
        TestSupport.settle();
        ((EditText) editor.getDialog().findViewById(R.id.edit_tweet)).setText(text);
        editor.getDialog().findViewById(R.id.send_tweet).performClick();
        return editor;
    }

    @Test
    public void tweetEditorKeepsTheTextWhenPostingFails() throws Exception {
        TwitterHelper.getNewInstance().saveAccessToken(app, new AccessToken("1001-revoked", "x"), 0);
        TweetEditor editor = editor(Robolectric.buildActivity(FragmentActivity.class).setup().get(), "Not sent");
        TestSupport.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Failed to send", ShadowToast.getTextOfLatestToast());
        // When posting fails the dialog stays open with the typed text, so nothing is lost.
        assertTrue(editor.getDialog().isShowing());
        assertEquals("Not sent", ((EditText) editor.getDialog().findViewById(R.id.edit_tweet)).getText().toString());
    }

    @Test
    public void tweetEditorPostEndsAfterItsActivityWasLeftOrRotated() throws Exception {
        // AsyncTask work is held in a paused executor until runAll, so each post completes only
        // after its activity was stopped or recreated.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<FragmentActivity> left = Robolectric.buildActivity(FragmentActivity.class).setup();
        TweetEditor editor = editor(left.get(), "Sent while away");
        left.pause().saveInstanceState(new Bundle()).stop();
        ActivityController<FragmentActivity> rotated = Robolectric.buildActivity(FragmentActivity.class).setup();
        editor(rotated.get(), "Sent while turning");
        rotated.recreate();
        while (background.runAll() > 0) TestSupport.settle();
        assertEquals("Sent while turning", bobsNewest().getText());
        // Both posts arrive, the later one first. The first editor's dialog is no longer showing.
        assertEquals("Sent while away", GetTwitter.get(1).getHomeTimeline().get(1).getText());
        assertFalse(editor.getDialog() != null && editor.getDialog().isShowing());
    }
}
