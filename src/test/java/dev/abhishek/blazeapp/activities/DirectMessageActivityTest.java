/*
 * Exercises direct messages between two signed-in accounts. It covers the DM tab's conversation
 * list and its refresh, a conversation screen and its reply, the order of two messages sent in one
 * second, a new message to a follower picked from suggestions, and an unknown recipient. Messages
 * reach the database through DirectMessageService refreshes, which TestSupport.runStartedServices
 * runs. The tests then read them back from DirectMessageHandler or from the screens' adapters.
 * Account 1's own client sends messages to account 0 to create new traffic, and re-signing a slot
 * switches which user that client speaks for.
 */
package dev.abhishek.blazeapp.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.TestSupport;
import dev.abhishek.blazeapp.database.AskDirectMessage;
import dev.abhishek.blazeapp.database.DirectMessageHandler;
import dev.abhishek.blazeapp.helpers.DMConvoEntry;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.ottoEvents.PleaseRefresh;
import dev.abhishek.blazeapp.services.DirectMessageService;
import dev.abhishek.blazeapp.services.TwitterUtilityService;
import twitter4j.DirectMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// J44-J46: the DM tab's conversations, one conversation and its reply, a new message.
@RunWith(RobolectricTestRunner.class)
public class DirectMessageActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        // Every test starts with slots 0 and 1 signed in.
        TestSupport.signIn(0, "alice");
        TestSupport.signIn(1, "bob");
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Starts after the header rows, so each entry is a conversation, formatted as screen name,
        // colon and most recent message.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            DMConvoEntry e = (DMConvoEntry) list.getAdapter().getItem(i);
            rows.add(e.getScreen_name() + ": " + e.getRecent_msg());
        }
        return rows;
    }

    /**
     * Unlike TestSupport.shows, this matches any text that contains the string and ignores whether
     * the view is shown.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void dmTabShowsOneRowAPersonAndRefreshFetchesOnlyNewer() throws Exception {
        MainActivity main = TestSupport.openMain();
        ListView list = (ListView) main.findViewById(R.id.direct_message_conversation_listView);
        // One row per person, with the newest conversation first.
        assertEquals("[carol: Sent you the photos from the ridge, bob: Yes, 9am at the station]", rows(list).toString());
        list.performItemClick(list.getChildAt(0), 0, 0); // the header row above the conversations opens nothing

        // Sends from account 1's client to account 0.
        GetTwitter.get(1).sendDirectMessage("alice", "Bring the map");
        AskBus.getInstance().post(new PleaseRefresh()); // what pull-to-refresh and the in-app refresh run
        TestSupport.settle();
        // The new message moves its sender's conversation to the top.
        assertEquals("bob: Bring the map", rows(list).get(0));
        // There are three received messages: the two already fetched plus the new one. Fetching
        // the older ones again would raise the count.
        assertEquals(3, DirectMessageHandler.getHandler().getReceivedDirectMessagesList(0).size());
    }

    @Test
    public void conversationReadsInOrderAndReplyReachesTheOtherUser() throws Exception {
        // Fills the database before the conversation opens, because the screen lists what has
        // already been stored.
        DirectMessageService.startActionRefresh(MyApp.getContext(), 0);
        TestSupport.runStartedServices();
        Intent intent = new Intent(MyApp.getContext(), DirectMessageActivity.class)
                .putExtra("account_no", 0).putExtra("screen_name", "bob");
        Activity a = Robolectric.buildActivity(DirectMessageActivity.class, intent).setup().get();
        ListView list = (ListView) a.findViewById(R.id.direct_message_listView);
        // The conversation reads oldest first.
        assertEquals("Are we still on for Saturday?", ((AskDirectMessage) list.getAdapter().getItem(0)).getText());
        assertEquals("Yes, 9am at the station", ((AskDirectMessage) list.getAdapter().getItem(1)).getText());

        EditText box = (EditText) a.findViewById(R.id.send_direct_message_editText);
        box.setText("See you there");
        a.findViewById(R.id.send_direct_message_button).performClick();
        // The progress dialog stays up until the send service has run.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.runStartedServices();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After the send, the reply is appended, the box is cleared, and the conversation moves to
        // the top with the reply as its latest message.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("", box.getText().toString());
        assertEquals("bob: See you there", DirectMessageHandler.getHandler().getAllDirectMsgConvoEntries(0).get(0).getScreen_name()
                + ": " + DirectMessageHandler.getHandler().getAllDirectMsgConvoEntries(0).get(0).getRecent_msg());

        // Refreshing account 1 fetches the reply, and it shows as the last message in that
        // account's conversation.
        DirectMessageService.startActionRefresh(MyApp.getContext(), 1);
        TestSupport.runStartedServices();
        List<AskDirectMessage> bobSees = DirectMessageHandler.getHandler().getAllDirectMessage("alice", 1);
        assertEquals("See you there", bobSees.get(bobSees.size() - 1).getText());
    }

    @Test
    public void messagesOfOneSecondReadInTheOrderSent() throws Exception {
        twitter4j.Twitter bob = GetTwitter.get(1);
        bob.verifyCredentials();
        while (System.currentTimeMillis() % 1000 > 300) Thread.sleep(10); // both sends within one second, as typed quickly
        bob.sendDirectMessage("alice", "Bring the map");
        bob.sendDirectMessage("alice", "and the compass");
        DirectMessageService.startActionRefresh(MyApp.getContext(), 0);
        TestSupport.runStartedServices();
        Intent intent = new Intent(MyApp.getContext(), DirectMessageActivity.class)
                .putExtra("account_no", 0).putExtra("screen_name", "bob");
        ListView list = (ListView) Robolectric.buildActivity(DirectMessageActivity.class, intent).setup().get().findViewById(R.id.direct_message_listView);
        // Positions 2 and 3 follow the two messages already in this conversation. Sends within the
        // same second still read in the order sent.
        assertEquals("Bring the map", ((AskDirectMessage) list.getAdapter().getItem(2)).getText());
        assertEquals("and the compass", ((AskDirectMessage) list.getAdapter().getItem(3)).getText());
    }

    @Test
    public void newMessageGoesToAFollowerPickedFromTheSuggestions() throws Exception {
        // Fetches and stores account 0's followers so the recipient box has suggestions.
        TwitterUtilityService.startActionGetFollowers(MyApp.getContext(), 0);
        TestSupport.runStartedServices();
        Intent intent = new Intent(MyApp.getContext(), NewDirectMessage.class).putExtra("account_no", 0);
        Activity a = Robolectric.buildActivity(NewDirectMessage.class, intent).setup().get();
        TestSupport.settle();
        android.widget.AutoCompleteTextView to = (android.widget.AutoCompleteTextView) a.findViewById(R.id.direct_message_to_editText);
        // Suggestions come in this order.
        assertEquals("[bob, carol]", "[" + to.getAdapter().getItem(0) + ", " + to.getAdapter().getItem(1) + "]");

        // Picks the second suggestion as the recipient.
        to.setText(to.getAdapter().getItem(1).toString());
        ((EditText) a.findViewById(R.id.send_direct_message_editText)).setText("Lovely photos");
        a.findViewById(R.id.send_direct_message_button).performClick();
        TestSupport.runStartedServices();
        // A successful send finishes the screen.
        assertTrue(a.isFinishing());
        assertEquals("Lovely photos", DirectMessageHandler.getHandler().getAllDirectMsgConvoEntries(0).get(0).getRecent_msg());
        // Re-signs slot 1 as a different user, so GetTwitter.get(1) reads that user's inbox, where
        // the newest message is the one just sent.
        TestSupport.signIn(1, "carol");
        DirectMessage got = GetTwitter.get(1).getDirectMessages().get(0);
        assertEquals("alice: Lovely photos", got.getSenderScreenName() + ": " + got.getText());
    }

    @Test
    public void unknownRecipientShowsTheErrorAndDismissesTheProgress() throws Exception {
        // No followers were fetched, so the recipient is typed by hand.
        Activity a = Robolectric.buildActivity(NewDirectMessage.class, new Intent().putExtra("account_no", 0)).setup().get();
        ((EditText) a.findViewById(R.id.direct_message_to_editText)).setText("nobody");
        ((EditText) a.findViewById(R.id.send_direct_message_editText)).setText("hello?");
        a.findViewById(R.id.send_direct_message_button).performClick();
        // Keeps the progress dialog before the service runs, so its state can be checked
        // afterwards.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        TestSupport.runStartedServices();
        // A failed send dismisses the progress dialog, keeps the screen open and shows the error
        // text.
        assertFalse(progress.isShowing());
        assertFalse(a.isFinishing());
        assertTrue(shows(a.getWindow().getDecorView(), "User not found"));
    }
}
