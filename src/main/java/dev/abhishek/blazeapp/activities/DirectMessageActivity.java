/*
 * Shows one direct-message conversation between the chosen account and one screen name, loaded
 * from DirectMessageHandler into an inner list adapter, and lets the user send a message through
 * DirectMessageService. The outcome of a send, and each incoming message, can arrive both as a
 * broadcast on an account-specific action and as an Otto bus event. Both paths run the same steps:
 * close the progress dialog, build an AskDirectMessage, append and scroll, then either clear the
 * input and record the sent message or clear unread marks after a short delay. Refresh events
 * rebuild the adapter from storage. An emoji popup is toggled alongside the soft keyboard, with
 * flags tracking keyboard and popup state. The bus and the receiver registered in onCreate are
 * both released in onDestroy.
 */
package dev.abhishek.blazeapp.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nispok.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.asyncTasks.FetchSearches;
import dev.abhishek.blazeapp.customviews.AskMultiAutoCompleteTextView;
import dev.abhishek.blazeapp.database.AskDirectMessage;
import dev.abhishek.blazeapp.database.DirectMessageHandler;
import dev.abhishek.blazeapp.helpers.CheckConnection;
import dev.abhishek.blazeapp.helpers.ColorScheme;
import dev.abhishek.blazeapp.helpers.GetSpannedText;
import dev.abhishek.blazeapp.helpers.SpaceTokenizer;
import twitter4j.util.TimeSpanConverter;
import dev.abhishek.blazeapp.helpers.TwitterHelper;
import dev.abhishek.blazeapp.helpers.TwitterMediaEntity;
import dev.abhishek.blazeapp.ottoEvents.DirectMessageRefreshed;
import dev.abhishek.blazeapp.ottoEvents.GotNewDirectMessage;
import dev.abhishek.blazeapp.ottoEvents.GotSearchEvent;
import dev.abhishek.blazeapp.ottoEvents.NetworkChanged;
import dev.abhishek.blazeapp.services.DirectMessageService;

import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconTextView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.DirectMessage;

/**
 * Implements both emoji popup listeners so that backspace and emoji taps in the popup edit the
 * message field.
 */
public class DirectMessageActivity extends Activity implements EmojiconsPopup.OnEmojiconBackspaceClickedListener, EmojiconGridView.OnEmojiconClickedListener {

    /**
     * Gives anonymous listeners and the receiver a reference to the activity, since inside them
     * this would be the listener itself.
     */
    Activity activity = this;
    /**
     * Account index from the "account_no" extra, defaulting to 0. It filters bus and broadcast
     * events, forms the broadcast action, and keys stored preferences.
     */
    int ACCOUNT_NO;
    DirectMessageAdapter adapter;
    ListView listView;
    AskMultiAutoCompleteTextView editDM;
    ImageButton profilePic, refresh;
    View actionBarView;
    String screenName;
    /**
     * Created on each send and cancelled only when a GotNewDirectMessage for this account arrives.
     * It is not cancelable by the user, so that event is what closes it.
     */
    ProgressDialog progressDialog;
    DisplayMetrics dm;
    Snackbar snackbar;
    SharedPreferences preferences;

    //emojicon stuff
    EmojiconsPopup emojiconsPopup;
    ImageView emojiBtn;
    /**
     * landscape follows the current orientation, keyboardOpen is set by the popup's keyboard
     * listener, and emojiconShown lets the emoji button act as a toggle.
     */
    boolean landscape = false, keyboardOpen = false, emojiconShown = false;

    /**
     * Options for the action-bar avatar: memory cache only, corners rounded with radius 7, and no
     * scaling.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(false)
            .displayer(new RoundedBitmapDisplayer(7))
            .imageScaleType(ImageScaleType.NONE)
            .build();

    /**
     * Listens on the account-specific action registered in onCreate. The payload is a
     * GotNewDirectMessage serialized under the "event" extra.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            GotNewDirectMessage message = (GotNewDirectMessage) intent.getSerializableExtra("event");
            // Runs for any event of this account, including a failed send, so the non-cancelable
            // dialog still closes when isOk is false.
            if (progressDialog != null) {
                if (message.getACCOUNT_NO() == ACCOUNT_NO) {
                    progressDialog.cancel();
                }
            }
            if (message.isOk() && message.getACCOUNT_NO() == ACCOUNT_NO) {

                // Both strings start empty. If parsing the raw JSON throws, mediaJson may already
                // be set while urlJson stays empty.
                String mediaJson = "", urlJson = "";
                List<TwitterMediaEntity> media = TwitterMediaEntity.createMediaEntity(message.getDirectMessage());
                try {
                    // Each media entity's toString output is parsed back into a JSONObject, so
                    // mediaJson is the text of a JSON array of entities.
                    JSONArray mediaArray = new JSONArray();
                    for (int i = 0; i < media.size(); i++) {
                        mediaArray.put(new JSONObject(media.get(i).toString()));
                    }
                    mediaJson = mediaArray.toString();

                    // URL entities come from the raw JSON at entities.urls. If either key is
                    // missing, urlJson stays empty.
                    JSONObject object = new JSONObject(message.getJson());
                    JSONObject ent = object.optJSONObject("entities");
                    if (ent != null) {
                        JSONArray urls = ent.optJSONArray("urls");
                        if (urls != null) {
                            urlJson = urls.toString();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                DirectMessage directMessage = message.getDirectMessage();
                AskDirectMessage askMessage;
                // The two branches differ only in the received flag: false for a message this
                // account sent, true for one it received. getItemViewType later uses that flag to
                // choose the row layout.
                if (!message.isReceived()) {
                    askMessage = new AskDirectMessage(directMessage.getText(),
                            directMessage.getId(),
                            directMessage.getSenderScreenName(),
                            directMessage.getCreatedAt().getTime(),
                            directMessage.getSender().getBiggerProfileImageURL(), false, mediaJson, urlJson);
                } else {
                    askMessage = new AskDirectMessage(directMessage.getText(),
                            directMessage.getId(),
                            directMessage.getSenderScreenName(),
                            directMessage.getCreatedAt().getTime(),
                            directMessage.getSender().getBiggerProfileImageURL(), true, mediaJson, urlJson);
                }
                adapter.add(askMessage);
                // Puts the newly appended last row at the top edge of the list, so the newest
                // message is in view.
                listView.setSelectionFromTop(adapter.getCount() - 1, 0);

                // The input is cleared only once a send is confirmed, so a failed send keeps the
                // typed text.
                if (!message.isReceived()) {
                    editDM.setText("");
                }
                if (!message.isReceived()) {
                    // Records the sent message id in the "directmessage" preferences under a key
                    // ending in the account number; for example, account 1 uses
                    // "directmessageminidsent1". commit writes synchronously before the message is
                    // stored through the handler.
                    SharedPreferences.Editor editor = activity.getSharedPreferences("directmessage", Context.MODE_PRIVATE).edit();
                    editor.putLong("directmessageminidsent" + ACCOUNT_NO, directMessage.getId());
                    editor.commit();
                    DirectMessageHandler.getHandler().addSentDm(message.getDirectMessage(), message.getJson(), ACCOUNT_NO);
                } else {
                    // For a received message, unread marks for this conversation are cleared 500
                    // ms later on the looper of the thread running onReceive.
                    Handler handler = new Handler(Looper.myLooper());
                    final Runnable r = new Runnable() {
                        public void run() {
                            DirectMessageHandler.getHandler().deleteUnread(screenName, ACCOUNT_NO);
                        }
                    };
                    handler.postDelayed(r, 500);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(dev.abhishek.blazeapp.R.anim.slide_up_in,
                dev.abhishek.blazeapp.R.anim.slide_up_out);

        // The "tweet_layout" preference is stored as a string. An odd value such as "3" selects
        // the dark Holo theme, and an even value selects light with a dark action bar. The theme
        // is set before setContentView so that the layout inflates with it.
        int layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("tweet_layout", "0"));
        if (layout_no % 2 != 0) {
            setTheme(android.R.style.Theme_Holo);
        }else {
            setTheme(android.R.style.Theme_Holo_Light_DarkActionBar);
        }

        setContentView(dev.abhishek.blazeapp.R.layout.activity_direct_message);

        preferences = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());

        // The custom bar view replaces the home icon and the title. The white background set here
        // is overridden further down for dark layouts.
        actionBarView = getLayoutInflater().inflate(dev.abhishek.blazeapp.R.layout.direct_message_action_bar_layout, null);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(actionBarView);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        actionBar.setDisplayShowCustomEnabled(true);

        TextView name = (TextView) actionBarView.findViewById(dev.abhishek.blazeapp.R.id.DM_screenName);
        profilePic = (ImageButton) actionBarView.findViewById(dev.abhishek.blazeapp.R.id.DM_profilePic);
        refresh = (ImageButton) actionBarView.findViewById(dev.abhishek.blazeapp.R.id.DM_refresh);
        emojiBtn = (ImageView) findViewById(R.id.direct_message_emoji);

        // Registered before any send or refresh can start, so subscriber methods see every
        // resulting event. This is paired with unregister in onDestroy.
        AskBus.getInstance().register(this);

        listView = (ListView) findViewById(dev.abhishek.blazeapp.R.id.direct_message_listView);

        // Account, partner screen name and partner avatar URL all come from the launching intent.
        ACCOUNT_NO = getIntent().getIntExtra("account_no", 0);
        screenName = getIntent().getStringExtra("screen_name");
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("profile_pic_url"), profilePic, options);
        name.setText("@" + screenName);

        editDM = (AskMultiAutoCompleteTextView) findViewById(dev.abhishek.blazeapp.R.id.send_direct_message_editText);
        ImageButton sendDM = (ImageButton) findViewById(dev.abhishek.blazeapp.R.id.send_direct_message_button);

        // Starts from every stored message of this conversation. Later events append to that list
        // or replace the adapter.
        adapter = new DirectMessageAdapter(DirectMessageHandler.getHandler().getAllDirectMessage(screenName, ACCOUNT_NO), this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        Log.e(screenName, "adapter count " + adapter.getCount());

        sendDM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current text is sent as-is, even when empty, and is also shown as the
                // dialog's message while the service works.
                String s = editDM.getText().toString();
                DirectMessageService.startActionSend(activity, ACCOUNT_NO, screenName, s);
                progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                progressDialog.setMessage(s);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result arrives on the bus as DirectMessageRefreshed and is handled by
                // refreshed.
                DirectMessageService.startActionRefresh(activity, ACCOUNT_NO);
            }
        });

        // Opening the conversation clears its unread marks at once.
        DirectMessageHandler.getHandler().deleteUnread(screenName, ACCOUNT_NO);

        // The action ends with the account number, e.g. "...DIRECT_MESSAGE2" for account 2, so
        // each account's broadcasts reach only its own screens. The permission argument limits
        // senders to holders of MyApp.BROADCAST_PERMISSION.
        IntentFilter filter = new IntentFilter("com.dev.abhishek.broadcast.action.FROM.TWITTER.DIRECT_MESSAGE" + ACCOUNT_NO);
        registerReceiver(receiver, filter, MyApp.BROADCAST_PERMISSION, null);

        snackbar = Snackbar.with(this);

        // One check at startup; later changes are reported through onNetworkChanged.
        if (!CheckConnection.getInstance().check()) {
            snackbar.duration(Snackbar.SnackbarDuration.LENGTH_SHORT).
                    text("No Internet Connection").
                    swipeToDismiss(false).
                    show(this);
        }

        //EMOJICON STUFF

        emojiconsPopup = new EmojiconsPopup(findViewById(R.id.root_view), emojiBtn, this);

        // Both popup callbacks are served by this activity; see onEmojiconBackspaceClicked and
        // onEmojiconClicked.
        emojiconsPopup.setOnEmojiconBackspaceClickedListener(this);

        emojiconsPopup.setOnEmojiconClickedListener(this);

        //Will automatically set size according to the soft keyboard size
        emojiconsPopup.setSizeForSoftKeyboard();

        // Read once here and updated in onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            landscape = true;
        else
            landscape = false;

        if (landscape) {
            // In landscape the popup spans the full width and half the screen height; for example,
            // a 720 px high display gives 360 px.
            emojiconsPopup.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ((getResources().getDisplayMetrics().heightPixels) / 2));
        }

        emojiconsPopup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {
            @Override
            public void onKeyboardOpen(int keyBoardHeight) {
                // Only records the state, which the emoji button checks to decide whether to open
                // the keyboard first.
                keyboardOpen = true;
            }

            @Override
            public void onKeyboardClose() {
                keyboardOpen = false;
                // Closing the keyboard also closes the popup and resets the flag, so the popup
                // never stays open without the keyboard.
                emojiconsPopup.dismiss();
                emojiconShown = false;
            }
        });

        emojiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the popup is hidden: if the keyboard is closed, focus the field, force the
                // keyboard open, and wait 500 ms before showing the popup; if it is already open,
                // show the popup right away with zero delay.
                if (!emojiconShown) {
                    int delay = 0;
                    if (!keyboardOpen) { //If keyboard isn't open, it shows the keyboard first

                        editDM.requestFocus();
                        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.showSoftInput(editDM, InputMethodManager.SHOW_FORCED);
                        delay = 500;
                    }

                    Handler handler = new Handler(Looper.getMainLooper());
                    final Runnable r = new Runnable() {
                        public void run() {
                            //Then show the emojiPopup
                            emojiconsPopup.showAtBottom();
                            emojiconShown = true;
                        }
                    };
                    handler.postDelayed(r, delay);
                } else {
                    // A second tap while the popup is showing hides it again.
                    emojiconsPopup.dismiss();
                    emojiconShown = false;
                }
            }
        });

        // Tapping the text field goes back to plain typing by dismissing the popup.
        editDM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiconsPopup.dismiss();
                emojiconShown = false;
            }
        });

        //EMOJICON STUFF END
        if (layout_no % 2 != 0) {
            // In dark layouts the list turns black and the custom bar takes the colour scheme's
            // overall colour in place of white.
            listView.setBackgroundColor(Color.BLACK);
            actionBarView.setBackgroundDrawable(new ColorDrawable(ColorScheme.getInstance().getColorScheme(activity).getOverAll()));
        }

        // Completion works per space-separated word. Its suggestions come from FetchSearches,
        // whose result arrives in onGotSearch.
        editDM.setTokenizer(new SpaceTokenizer());
        new FetchSearches(this, ACCOUNT_NO).execute();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the landscape flag is updated here; any open popup is dismissed after an
        // orientation change.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            landscape = true;
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            landscape = false;
        if (emojiconsPopup != null) {
            emojiconsPopup.dismiss();
        }
    }

    @Subscribe
    public void onGotSearch(GotSearchEvent event) {
        // Suggestions are attached only when the fetched list is non-empty. After that they appear
        // from the first typed character.
        if (event.getSearches().size() > 0) {
            editDM.setAdapter(new ArrayAdapter<>
                    (this, android.R.layout.simple_list_item_1, event.getSearches()));
            editDM.setThreshold(1);
            editDM.enoughToFilter();
        }
    }

    @Subscribe
    public void onNetworkChanged(NetworkChanged changed) {
        // Shows the no-connection snackbar when the connection is lost, and dismisses it when
        // connectivity returns.
        if (!CheckConnection.getInstance().check()) {
            snackbar.duration(Snackbar.SnackbarDuration.LENGTH_SHORT).
                    text("No Internet Connection").
                    swipeToDismiss(false).
                    show(this);
        } else {
            snackbar.dismiss();
        }
    }

    @Subscribe
    public void refreshed(DirectMessageRefreshed event){
        // Only successful refreshes for this account rebuild the list. The adapter field is
        // replaced, so later add calls go to the new message list.
        if (event.isOk() && event.getACCOUNT_NO() == ACCOUNT_NO) {
            adapter = new DirectMessageAdapter(DirectMessageHandler.getHandler().getAllDirectMessage(screenName, ACCOUNT_NO), this);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Bus counterpart of the broadcast receiver with the same steps, except that clearing unread
     * marks is posted to the main looper after 400 ms.
     */
    @Subscribe
    public void onDirectMessage(GotNewDirectMessage message) {
        if (progressDialog != null) {
            if (message.getACCOUNT_NO() == ACCOUNT_NO) {
                progressDialog.cancel();
            }
        }
        if (message.isOk() && message.getACCOUNT_NO() == ACCOUNT_NO) {

            String mediaJson = "", urlJson = "";
            List<TwitterMediaEntity> media = TwitterMediaEntity.createMediaEntity(message.getDirectMessage());
            try {
                JSONArray mediaArray = new JSONArray();
                for (int i = 0; i < media.size(); i++) {
                    mediaArray.put(new JSONObject(media.get(i).toString()));
                }
                mediaJson = mediaArray.toString();

                JSONObject object = new JSONObject(message.getJson());
                JSONObject ent = object.optJSONObject("entities");
                if (ent != null) {
                    JSONArray urls = ent.optJSONArray("urls");
                    if (urls != null) {
                        urlJson = urls.toString();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            DirectMessage directMessage = message.getDirectMessage();
            AskDirectMessage askMessage;
            if (!message.isReceived()) {
                askMessage = new AskDirectMessage(directMessage.getText(),
                        directMessage.getId(),
                        directMessage.getSenderScreenName(),
                        directMessage.getCreatedAt().getTime(),
                        directMessage.getSender().getBiggerProfileImageURL(), false, mediaJson, urlJson);
            } else {
                askMessage = new AskDirectMessage(directMessage.getText(),
                        directMessage.getId(),
                        directMessage.getSenderScreenName(),
                        directMessage.getCreatedAt().getTime(),
                        directMessage.getSender().getBiggerProfileImageURL(), true, mediaJson, urlJson);
            }
            adapter.add(askMessage);
            listView.setSelectionFromTop(adapter.getCount() - 1, 0);

            if (!message.isReceived()) {
                editDM.setText("");
            }
            if (!message.isReceived()) {
                SharedPreferences.Editor editor = activity.getSharedPreferences("directmessage", Context.MODE_PRIVATE).edit();
                editor.putLong("directmessageminidsent" + ACCOUNT_NO, directMessage.getId());
                editor.commit();
                DirectMessageHandler.getHandler().addSentDm(message.getDirectMessage(), message.getJson(), ACCOUNT_NO);
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                final Runnable r = new Runnable() {
                    public void run() {
                        DirectMessageHandler.getHandler().deleteUnread(screenName, ACCOUNT_NO);
                    }
                };
                handler.postDelayed(r, 400);
            }

        }

    }

    protected void onResume() {
        super.onResume();
        // Records this activity as the app's current one while it is resumed, and clears that
        // record in onPause.
        MyApp.getInstance().setActivity(this);
    }

    protected void onPause() {
        super.onPause();
        MyApp.getInstance().setActivity(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slide-down animation, the reverse of the slide-up set in onCreate.
        overridePendingTransition(dev.abhishek.blazeapp.R.anim.slide_down_in,
                dev.abhishek.blazeapp.R.anim.slide_down_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both registrations made in onCreate, so no event reaches a destroyed activity.
        AskBus.getInstance().unregister(this);
        unregisterReceiver(receiver);
    }

    /**
     * Adapter with two row layouts: received messages use the received layout and the partner's
     * avatar, sent messages use the sent layout and the account's own avatar.
     */
    private class DirectMessageAdapter extends BaseAdapter {
        List<AskDirectMessage> messages;
        Context context;
        String imgUrl;
        boolean dark = false;
        int emojiSize = 40;
        int textSize = 20;

        private DirectMessageAdapter(List<AskDirectMessage> messages, Context context) {
            this.messages = messages;
            this.context = context;
            // The logged-in account's avatar, shown on every sent row.
            imgUrl = TwitterHelper.getNewInstance().getTwitterAskUser(MyApp.getContext(), ACCOUNT_NO).getProfilePicUrl();
            // Same parity rule as the activity theme: an odd "tweet_layout" value means dark rows.
            int layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(activity).getString("tweet_layout", "0"));
            if (layout_no % 2 == 0) {
                dark = false;
            } else {
                dark = true;
            }

            // Both are overwritten from preferences here, so the field initializers are not used.
            // When unset, emoji size is 30 and text size 20.
            emojiSize = preferences.getInt("emoji_size", 30);
            textSize = preferences.getInt("text_size", 20);
        }

        public void add(AskDirectMessage message) {
            // Appends at the end of the list and notifies, so the new row is the last position.
            messages.add(messages.size(), message);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int i) {
            return messages.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the message id as the row id.
            return messages.get(i).getMsgId();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Codes 0 and 1 must match the cases in getView and stay below getViewTypeCount's 2.
         */
        @Override
        public int getItemViewType(int position) {
            if (messages.get(position).isReceived()) {
                return 0; // received
            } else {
                return 1;//sent
            }
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // This fresh holder is replaced by the tagged one whenever a row is recycled.
            ViewHolder holder = new ViewHolder();
            final int TYPE = getItemViewType(i);
            //noinspection ConstantConditions
            if (view == null) {
                switch (TYPE) {
                    case 0:
                        view = LayoutInflater.from(context).inflate(R.layout.directmessage_received_layout, null);
                        break;
                    case 1:
                        view = LayoutInflater.from(context).inflate(R.layout.direct_message_sent_layout, null);
                        break;
                }
                holder.name = (TextView) view.findViewById(R.id.direct_message_name_textview);
                holder.text = (EmojiconTextView) view.findViewById(R.id.direct_message_text);
                holder.time = (TextView) view.findViewById(R.id.time_textView);
                holder.profilePic = (ImageButton) view.findViewById(R.id.profilePic_imageButton);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.text.setEmojiconSize(emojiSize);
            // The message text is converted into spanned text in which links are clickable spans.
            holder.text.setText(new GetSpannedText(messages.get(i).getText(), context).
                    getAsLinkOnlyFromString(messages.get(i).getText()));
            holder.text.setLinkTextColor(ColorScheme.getInstance().getColorScheme(context).getLinks());
            holder.text.setTextSize(textSize);

            // Maps a touch to a character offset and fires a ClickableSpan there on ACTION_UP, or
            // highlights it on ACTION_DOWN. It returns true only when a span is hit, so other
            // touches behave normally.
            holder.text.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    boolean ret = false;
                    TextView tv = (TextView) view;
                    Spannable buffer = new SpannableString(tv.getText());
                    int action = motionEvent.getAction();

                    int x = (int) motionEvent.getX();
                    int y = (int) motionEvent.getY();

                    // Turns view coordinates into layout coordinates by removing the padding and
                    // adding the current scroll.
                    x -= tv.getTotalPaddingLeft();
                    y -= tv.getTotalPaddingTop();

                    x += tv.getScrollX();
                    y += tv.getScrollY();

                    Layout layout = tv.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    // getLineEnd is exclusive, so subtracting 1 gives the last character of the
                    // line. On the final line, where there is no trailing break, the 1 is added
                    // back.
                    int maxOff = layout.getLineEnd(line) - 1;
                    if (line == layout.getLineCount() - 1) {
                        maxOff += 1;
                    }
                    // Touches to the right of the line's last character are ignored, so tapping
                    // blank space after a short line does not trigger the span at the end of it.
                    if (x > layout.getPrimaryHorizontal(maxOff)) {
                        //nothing
                    } else {
                        ClickableSpan[] link =
                                buffer.getSpans(off, off, ClickableSpan.class);
                        // Only the first span found at the offset is used.
                        if (link.length != 0) {
                            if (action == MotionEvent.ACTION_UP) {
                                link[0].onClick(tv);
                            } else if (action == MotionEvent.ACTION_DOWN) {
                                Selection.setSelection(buffer,
                                        buffer.getSpanStart(link[0]),
                                        buffer.getSpanEnd(link[0]));
                            }
                            ret = true;
                        } else {
                            Selection.removeSelection(buffer);
                        }
                    }
                    return ret;
                }
            });

            // Dark styling is applied to every row whenever the layout is dark, so recycled rows
            // never mix styles.
            if (dark) {
                holder.text.setBackgroundResource(R.drawable.dark_layout_background);
                holder.text.setTextColor(Color.LTGRAY);
            }

            // Received rows load the sender's image URL stored with the message; sent rows load
            // the account's own image.
            if (TYPE == 0) {
                ImageLoader.getInstance().displayImage(messages.get(i).getProfileUrl(), holder.profilePic, holder.options);
            }
            if (TYPE == 1) {
                ImageLoader.getInstance().displayImage(imgUrl, holder.profilePic, holder.options);
            }
            // Shows the creation time as a relative time span.
            holder.time.setText(new TimeSpanConverter().toTimeSpanString(messages.get(i).getTime()));

            return view;
        }

        public class ViewHolder {
            public TextView name;
            public EmojiconTextView text;
            public TextView time;
            public ImageButton profilePic;
            /**
             * Per-row avatar options: memory and disk caching, exact scaling, and the view is
             * cleared before loading so a recycled row does not show the previous avatar while the
             * new one loads.
             */
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .resetViewBeforeLoading(true)
                    .build();
        }
    }
    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Builds a key-down event (action 0) for KEYCODE_DEL, flagged as coming from the soft
        // keyboard, so that dispatching it to the field deletes a character as a keyboard
        // backspace would.
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0,0,0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        editDM.dispatchKeyEvent(event);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Appends the emoji at the end of the text, not at the cursor position.
        editDM.append(emojicon.getEmoji());
    }
}
