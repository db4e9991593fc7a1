/*
 * Drives the drafts screen under Robolectric, from saving drafts through the SendTweet service to
 * acting on each list row. The first test saves three drafts and builds DraftsActivity. It then
 * sends the newest draft, deletes the next and opens the last one in the composer, checking the
 * timeline, the DraftsTweetsHandler store and the adapter after each step. The second test puts a
 * draft straight into the store whose picture path holds a space, and checks that sending it still
 * uploads one media entity.
 */
package dev.abhishek.blazeapp.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.TestSupport;
import dev.abhishek.blazeapp.database.AskTweetDraft;
import dev.abhishek.blazeapp.database.DraftsTweetsHandler;
import dev.abhishek.blazeapp.editors.TweetBuilder;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.services.SendTweet;
import twitter4j.Status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

// J25: the saved drafts are listed, and each can be sent, deleted or opened in the composer.
@RunWith(RobolectricTestRunner.class)
public class DraftsActivityTest {

    @Test
    public void draftsAreSentDeletedAndOpened() throws Exception {
        TestSupport.fresh();
        TestSupport.signIn(0, "alice");
        TestSupport.signIn(1, "bob");
        File picture = new File(MyApp.getContext().getCacheDir(), "picture.png");
        // A real PNG is written to the cache dir so the draft that carries it has a file for the
        // send step to upload.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        for (String text : new String[]{"to open", "to delete", "to send"}) {
            // Only the "to send" draft carries the picture, as a file URI; the other two have no
            // media.
            SendTweet.startActionSaveDraft(MyApp.getContext(), text, text.equals("to send") ? picture.toURI() : null, System.currentTimeMillis());
            TestSupport.runStartedServices();
            // Each draft is saved on its own with a short pause so their timestamps differ; row 0
            // is expected to be "to send", the last one saved, so the order depends on these
            // times.
            Thread.sleep(5);
        }
        ListView list = (ListView) Robolectric.buildActivity(DraftsActivity.class).setup().get().findViewById(R.id.drafts_listView);

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("to send", ((TextView) row.findViewById(R.id.draft_textView)).getText().toString());
        // The stored media path is read before the send, because the draft and its record are gone
        // afterwards; the send is expected to delete that file.
        File draftPicture = new File(DraftsTweetsHandler.getHandler().getAll().get(0).getMediaUrl());
        row.findViewById(R.id.send_draft).performClick();
        TestSupport.runStartedServices();
        // The sent status is looked for in the home timeline of the account in slot 1.
        Status sent = GetTwitter.get(1).getHomeTimeline().get(0);
        assertEquals("to send", sent.getText());
        assertEquals(1, sent.getMediaEntities().length);
        assertFalse(draftPicture.exists());

        // After the send, row 0 is "to delete", so deleting it leaves one draft, "to open".
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete_draft).performClick();
        assertEquals(1, DraftsTweetsHandler.getHandler().getAll().size());

        // Clicking the remaining row starts TweetBuilder with the draft's text as EXTRA_TEXT.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TweetBuilder.class.getName(), opened.getComponent().getClassName());
        assertEquals("to open", opened.getStringExtra(Intent.EXTRA_TEXT));
        // The opened draft is only expected to leave the store, and the list, once main-looper
        // work posted for up to two seconds has run.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(0, DraftsTweetsHandler.getHandler().getAll().size());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void draftWithASpaceInItsPicturePathIsSent() throws Exception {
        TestSupport.fresh();
        TestSupport.signIn(0, "alice");
        File picture = new File(MyApp.getContext().getCacheDir(), "my picture.png");
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        // The draft stores the raw file path, with a literal space, rather than File.toURI(),
        // which would write the space as %20; the send must still find the file.
        DraftsTweetsHandler.getHandler().add(new AskTweetDraft("with a picture", System.currentTimeMillis(), 0, picture.getPath(), new int[]{0}));
        ListView list = (ListView) Robolectric.buildActivity(DraftsActivity.class).setup().get().findViewById(R.id.drafts_listView);
        list.getAdapter().getView(0, null, list).findViewById(R.id.send_draft).performClick();
        TestSupport.runStartedServices();
        // Slot 0 is the only account here, so its own timeline holds the sent status.
        Status sent = GetTwitter.get(0).getUserTimeline().get(0);
        assertEquals("with a picture", sent.getText());
        assertEquals(1, sent.getMediaEntities().length);
    }
}
