/*
 * Screen for composing one direct message. The recipient field autocompletes from the account's
 * stored followers, loaded by the inner getUsers task. The message field autocompletes from
 * results delivered on AskBus as GotSearchEvent after FetchSearches runs. Send passes the
 * recipient and text to DirectMessageService and shows a blocking progress dialog. The
 * GotNewDirectMessage reply dismisses it and, on success, records the sent message and closes the
 * screen. An emoji popup shares the soft-keyboard area, and the keyboardOpen and emojiconShown
 * flags track which of the two is showing.
 */
package dev.abhishek.blazeapp.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;

import com.nispok.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.asyncTasks.FetchSearches;
import dev.abhishek.blazeapp.database.DirectMessageHandler;
import dev.abhishek.blazeapp.database.UsersHandler;
import dev.abhishek.blazeapp.helpers.AskTwitterUser;
import dev.abhishek.blazeapp.helpers.CheckConnection;
import dev.abhishek.blazeapp.helpers.SpaceTokenizer;
import dev.abhishek.blazeapp.ottoEvents.GotNewDirectMessage;
import dev.abhishek.blazeapp.ottoEvents.GotSearchEvent;
import dev.abhishek.blazeapp.ottoEvents.NetworkChanged;
import dev.abhishek.blazeapp.services.DirectMessageService;

import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

import twitter4j.DirectMessage;

public class NewDirectMessage extends Activity implements EmojiconsPopup.OnEmojiconBackspaceClickedListener,
        EmojiconGridView.OnEmojiconClickedListener {
    Activity activity = this;
    AutoCompleteTextView enterName;
    MultiAutoCompleteTextView editDm;
    Button send;
    Snackbar snackbar;
    /**
     * Updated in onCreate and onConfigurationChanged; nothing shown here reads it after that.
     */
    boolean landscape = false;
    /**
     * Set by the popup's keyboard listener; the emoji button uses it to decide whether the
     * keyboard must be opened first.
     */
    boolean keyboardOpen = false;
    /**
     * Read from the "account_no" extra with 0 as the default. It picks the sending account and
     * filters bus events to this account.
     */
    int ACCOUNT_NO;
    ProgressDialog progressDialog;
    ImageView emojiBtn;
    EmojiconsPopup emojiconsPopup;
    /**
     * Tracks whether the emoji popup is up so the emoji button can toggle it.
     */
    boolean emojiconShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
        int layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("tweet_layout", "0"));
        // Odd layout numbers give the dark Holo theme, even ones the light theme. The theme is set
        // before setContentView so the inflated layout uses it; for example "3" gives 3 % 2 = 1,
        // the dark theme.
        if (layout_no % 2 != 0) {
            setTheme(android.R.style.Theme_Holo);
        } else {
            setTheme(android.R.style.Theme_Holo_Light_DarkActionBar);
        }
        setContentView(R.layout.activity_new_direct_message);
        enterName = (AutoCompleteTextView) findViewById(R.id.direct_message_to_editText);
        // Opening with a "screenName" extra pre-fills the recipient.
        if (getIntent().hasExtra("screenName")) {
            String s = getIntent().getStringExtra("screenName");
            enterName.setText(s);
        }
        editDm = (MultiAutoCompleteTextView) findViewById(R.id.send_direct_message_editText);
        emojiBtn=(ImageView) findViewById(R.id.direct_message_emoji);
        // SpaceTokenizer makes the message field complete each space-separated word separately.
        editDm.setTokenizer(new SpaceTokenizer());
        send = (Button) findViewById(R.id.send_direct_message_button);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is not cancelable, so it stays until onDirectMessage sees this
                // account's send result.
                DirectMessageService.startActionSend(activity, ACCOUNT_NO, enterName.getText().toString(), editDm.getText().toString());
                progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                progressDialog.setMessage("sending");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
        ACCOUNT_NO = getIntent().getIntExtra("account_no", 0);
        // Both loads run in the background and install their autocomplete adapters when they
        // finish.
        new getUsers().execute();
        new FetchSearches(this, ACCOUNT_NO).execute();
        emojiconsPopup = new EmojiconsPopup(findViewById(R.id.root_view), emojiBtn, this);
        emojiconsPopup.setOnEmojiconBackspaceClickedListener(this);
        emojiconsPopup.setOnEmojiconClickedListener(this);
        emojiconsPopup.setSizeForSoftKeyboard();
        // In landscape the keyboard-based popup size is replaced by half the screen height, for
        // example 360 px on a 720 px tall screen.
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if(landscape) {
            emojiconsPopup.setSize(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels / 2);
        }
        // When the keyboard closes, the popup it sits over is closed too and the flag cleared.
        emojiconsPopup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {
            @Override
            public void onKeyboardOpen(int keyBoardHeight) {
                keyboardOpen = true;
            }
            @Override
            public void onKeyboardClose() {
                keyboardOpen = false;
                emojiconsPopup.dismiss();
                emojiconShown = false;
            }
        });
        emojiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the keyboard closed, focus goes to the message field and the keyboard is
                // forced open. The popup then waits 500 ms so it appears over the keyboard; with
                // the keyboard already open the delay is 0.
                if (!emojiconShown) {
                    int del = 0;
                    if (!keyboardOpen) {
                        editDm.requestFocus();
                        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        im.showSoftInput(editDm, InputMethodManager.SHOW_FORCED);
                        del = 500;
                    }
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            emojiconsPopup.showAtBottom();
                            emojiconShown = true;
                        }
                    }, del);
                } else {
                    emojiconsPopup.dismiss();
                    emojiconShown = false;
                }
            }
        });
        // Tapping the text field goes back to plain typing by closing the popup.
        editDm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                emojiconsPopup.dismiss();
                emojiconShown = false;
            }
        });

        AskBus.getInstance().register(this);
    }

    @Subscribe
    public void onNetworkChanged(NetworkChanged event) {
        if (!CheckConnection.getInstance().check()) {
            snackbar = Snackbar.with(NewDirectMessage.this);
            snackbar.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .text("No Internet Connection")
                    .swipeToDismiss(false)
                    .show(NewDirectMessage.this);
        } else if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            landscape = false;
        }
        if(emojiconsPopup!=null)
            emojiconsPopup.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.getInstance().setActivity(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MyApp.getInstance().setActivity(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_down_in, R.anim.slide_down_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AskBus.getInstance().unregister(this);
        if(emojiconsPopup!=null)
            emojiconsPopup.dismiss();
    }

    @Subscribe
    public void onGotSearch(GotSearchEvent event) {
        if (event.getSearches().size() > 0) {
            editDm.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, event.getSearches()));
            editDm.setThreshold(1);
            editDm.enoughToFilter();
        }
    }


    @Subscribe
    public void onDirectMessage(final GotNewDirectMessage message) {
        if (progressDialog != null) {
            if (message.getACCOUNT_NO() == ACCOUNT_NO && !message.isReceived()) {
                progressDialog.dismiss();
            }
        }
        if (message.isOk() && message.getACCOUNT_NO() == ACCOUNT_NO && !message.isReceived()) {
            DirectMessage directMessage = message.getDirectMessage();
            if (!message.isReceived()) {
                // The sent message id is saved under "directmessageminidsent" plus the account
                // number, for example "directmessageminidsent1" for account 1, in the
                // "directmessage" preferences. commit writes it synchronously before the message
                // and its JSON are stored through DirectMessageHandler.
                SharedPreferences.Editor editor = activity.getSharedPreferences("directmessage", Context.MODE_PRIVATE).edit();
                editor.putLong("directmessageminidsent" + ACCOUNT_NO, directMessage.getId());
                editor.commit();
                DirectMessageHandler.getHandler().addSentDm(message.getDirectMessage(), message.getJson(), ACCOUNT_NO);
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DirectMessageHandler.getHandler().deleteUnread(message.getDirectMessage().getRecipientScreenName(), ACCOUNT_NO);
                    }
                }, 500);
            }
            activity.finish();
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Simulates a soft-keyboard delete key press on the message field
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        editDm.dispatchKeyEvent(event);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // The emoji is inserted at the selection start, so it lands at the cursor and does not
        // replace selected text.
        editDm.getText().insert(editDm.getSelectionStart(), emojicon.getEmoji());
    }

    /**
     * Collects the screen names of the account's stored followers off the main thread.
     * onPostExecute then installs them as the recipient field's suggestions on the UI thread.
     */
    private class getUsers extends AsyncTask<Void, Void, Void> {

        List<String> users = new ArrayList<>();

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            NewDirectMessage.this.enterName.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, users));
            NewDirectMessage.this.enterName.setThreshold(1);
            NewDirectMessage.this.enterName.enoughToFilter();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            List<AskTwitterUser> u = UsersHandler.getHandler().getAllFollowers(ACCOUNT_NO);
            for (AskTwitterUser twitterUser : u) {
                users.add(twitterUser.getScreenName());
            }
            return null;
        }
    }
}
