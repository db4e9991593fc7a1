/*
 * Runs a tweet composer in a dialog-style activity: it collects text, the accounts to post from
 * and an optional image, and then either hands everything to the SendTweet service or saves it as
 * a draft when the user leaves. Every image source (a share intent, the gallery or the camera)
 * ends up in the same Pictures/blaze/temp.jpg file, and the tempFile field marks whether an
 * attachment exists. The character counter, the send path, the draft path and saved instance state
 * all read tempFile. The activity registers with AskBus in onCreate and unregisters in onDestroy,
 * and in between it receives account changes and search suggestions as bus events.
 */
package dev.abhishek.blazeapp.editors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.widgets.Dialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.Constants;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.asyncTasks.FetchSearches;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import dev.abhishek.blazeapp.customviews.AskAccountChunk;
import dev.abhishek.blazeapp.customviews.AskCancellableImageView;
import dev.abhishek.blazeapp.customviews.AskGridView;
import dev.abhishek.blazeapp.customviews.AskMultiAutoCompleteTextView;
import dev.abhishek.blazeapp.dialogs.ChooseAccountsDialog;
import dev.abhishek.blazeapp.helpers.ColorScheme;
import dev.abhishek.blazeapp.helpers.IntArrayUtils;
import dev.abhishek.blazeapp.helpers.ShortenUrl;
import dev.abhishek.blazeapp.helpers.SpaceTokenizer;
import dev.abhishek.blazeapp.ottoEvents.GotSearchEvent;
import dev.abhishek.blazeapp.ottoEvents.SendAccountChangedEvent;
import dev.abhishek.blazeapp.services.SendTweet;

import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import twitter4j.StatusUpdate;

/**
 * The composer also acts as the emoji popup's listener, turning emoji taps and the popup's
 * backspace into edits of editTweet.
 */
public class TweetBuilder extends FragmentActivity implements EmojiconsPopup.OnEmojiconBackspaceClickedListener,
        EmojiconGridView.OnEmojiconClickedListener {

    AskMultiAutoCompleteTextView editTweet;
    long replyId = 0;
    String replyName = "";
    AskGridView accountLayout;
    /**
     * Account numbers to post from; onCreate replaces this default with the intent's single
     * ACCOUNT_NO or the saved "accounts" preference, and sendAccountChanged replaces it again.
     */
    int[] ACCOUNT_NOs = {0};
    Activity activity = this;
    TextView charCount;
    Button sendTweet;
    ImageButton attach, camera;
    DisplayMetrics dm;
    View shorten_link;
    EmojiconsPopup emojiconsPopup;
    ImageButton emojiBtn;
    ImageView addAccount;
    boolean emojiconShown = false;
    AskCancellableImageView attachView;
    boolean landscape = false;
    /**
     * Character limit for the current text, recomputed by CharCount on every edit: 118 while an
     * image is attached, otherwise 140.
     */
    int limit = 140;
    boolean keyboardOpen = false;
    /**
     * The one attachment, always a file named temp.jpg; null means no image, and the cancel
     * listener, finishIt and the counter all depend on that.
     */
    File tempFile;
    InputStream mediaStream;
    RelativeLayout rel;
    /**
     * Set just before the emoji popup is shown from the emoji button, and cleared when the popup
     * is closed from the button or by tapping the text.
     */
    boolean keepEmojiPopup = false;
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .imageScaleType(ImageScaleType.EXACTLY)
            .resetViewBeforeLoading(true)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores an attachment saved by onSaveInstanceState, so a recreated composer still shows
        // and sends the image.
        if (savedInstanceState != null && savedInstanceState.getSerializable("temp_file") != null) {
            tempFile = (File) savedInstanceState.getSerializable("temp_file");
        }
        if (this.getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        }
        // Pins the dialog-style window to the top centre of the screen, leaving room below for the
        // keyboard or the emoji popup.
        this.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        setContentView(R.layout.activity_tweet_builder);
        AskBus.getInstance().register(this);

        dm = getResources().getDisplayMetrics();
        // A touch outside the window finishes the activity through the platform; that path does
        // not run the draft logic in the outside_touch handler.
        setFinishOnTouchOutside(true);
        final Intent intent = getIntent();
        replyId = intent.getLongExtra("replyId", 0);
        replyName = intent.getStringExtra("replyName");

        Log.i("reply id", " " + String.valueOf(replyId));
        // An explicit ACCOUNT_NO limits posting to that single account; otherwise the account list
        // comes from the "accounts" preference, defaulting to "0".
        if (intent.hasExtra("ACCOUNT_NO")) {
            ACCOUNT_NOs = new int[]{intent.getIntExtra("ACCOUNT_NO", 0)};
        } else {
            ACCOUNT_NOs = new IntArrayUtils().stringToIntArray(PreferenceManager
                    .getDefaultSharedPreferences(this).getString("accounts", "0"));
        }
        editTweet = (AskMultiAutoCompleteTextView) findViewById(R.id.edit_tweet);
        attachView = (AskCancellableImageView) findViewById(R.id.tweet_builder_attachment_imageView);
        accountLayout = (AskGridView) findViewById(R.id.tweet_builder_accounts_parent);
        camera = (ImageButton) findViewById(R.id.tweet_camera);
        rel = (RelativeLayout) findViewById(R.id.rel);
        rel.setBackgroundColor(ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getOverAll());
        accountLayout.setExpanded(true);
        addAccount = (ImageView) findViewById(R.id.add_account_button);
        addAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChooseAccountsDialog dialog = new ChooseAccountsDialog(activity,
                        android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
                dialog.show();
            }
        });
        accountLayout.setAdapter(new AccountAdapter(ACCOUNT_NOs, activity));
        Log.i("accounts", ACCOUNT_NOs.toString());
        emojiBtn = (ImageButton) findViewById(R.id.tweet_builder_emoji);
        editTweet.addTextChangedListener(new CharCount());
        editTweet.requestFocus();
        editTweet.setTextSize(PreferenceManager.getDefaultSharedPreferences(this).getInt("text_size", 20));
        editTweet.setTokenizer(new SpaceTokenizer());
        editTweet.setEmojiconSize(PreferenceManager.getDefaultSharedPreferences(this).getInt("emoji_size", 30));
        editTweet.setLinkTextColor(ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getLinks());
        // Started asynchronously with execute(); completion suggestions are installed later by
        // onGotSearch when a GotSearchEvent arrives.
        new FetchSearches(this, ACCOUNT_NOs).execute();
        sendTweet = (Button) findViewById(R.id.send_tweet);
        attach = (ImageButton) findViewById(R.id.tweet_attachment);
        charCount = ((TextView) findViewById(R.id.tweet_char_count));

        sendTweet.setOnClickListener(new sendTweet());
        // Shared text from another app is placed in the editor with the cursor at the end.
        final String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        editTweet.setText(text);
        editTweet.setSelection(editTweet.getText().length());
        // A reply overwrites any shared text with "@name " so the user types after the mention; an
        // empty or absent replyName leaves the text as it is.
        if (replyName != null && !replyName.isEmpty()) {
            if (intent.hasExtra("replyName")) {
                editTweet.setText("@" + replyName + " ");
                editTweet.setSelection(editTweet.getText().length());
            }
        }

        // Touching the text closes the emoji popup; returning false lets the normal touch handling
        // (cursor placement, keyboard) go on.
        editTweet.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                emojiconsPopup.dismiss();
                emojiconShown = false;
                return false;
            }
        });
        mediaStream = null;
        attach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Request code 2 marks a gallery pick, which onActivityResult loads from the
                // returned content URI.
                startActivityForResult(intent, 2);
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes straight into temp.jpg; request code 1 tells onActivityResult
                // to pick the file up from that same path.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createTempFile()));
                startActivityForResult(intent, 1);
            }
        });
        // A streamed image is loaded only when its URI does not point inside this app's own data
        // directory, as isAppPrivateFileUri decides.
        if (getIntent().getParcelableExtra(Intent.EXTRA_STREAM) != null
                && !isAppPrivateFileUri((getIntent().getParcelableExtra(Intent.EXTRA_STREAM)).toString())) {
            ImageLoader.getInstance().loadImage((getIntent()
                            .getParcelableExtra(Intent.EXTRA_STREAM)).toString(),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            Log.e("failed", failReason.toString() + " " + s);
                            Crouton.makeText(activity, failReason.getCause() + " ", Style.ALERT).show();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Writes the loaded bitmap to temp.jpg and sets tempFile before the
                            // preview reads it, so the order of these two calls matters.
                            makeTempFile(loadedImage);
                            attachView.setBitmapFile(tempFile);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
        }
        // A "media" extra is handled like the shared stream above: non-empty, not app-private,
        // then loaded into temp.jpg.
        if (getIntent().getStringExtra("media") != null
                && getIntent().getStringExtra("media").length() > 0
                && !isAppPrivateFileUri(getIntent().getStringExtra("media"))) {
            Log.e("media url", "" + getIntent().getStringExtra("media"));

            ImageLoader.getInstance().loadImage(getIntent().getStringExtra("media"),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            Log.e("failed", failReason.toString() + " " + s);
                            Crouton.makeText(activity, failReason.getCause() + " ", Style.ALERT).show();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            makeTempFile(loadedImage);
                            attachView.setBitmapFile(tempFile);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
        }
        // Shows an attachment carried over from saved state, which has no load callback of its
        // own.
        if (tempFile != null) {
            attachView.setBitmapFile(tempFile);
        }
        // Cancelling the preview drops the attachment; the limit returns to 140 at the next edit.
        attachView.setListener(new AskCancellableImageView.Listener() {
            @Override
            public void cancelled() {
                tempFile = null;
                attachView.removeBitmap();
            }
        });
        // Tapping the area around the composer saves a draft when there is anything worth keeping,
        // then closes.
        View view = findViewById(R.id.outside_touch);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Draft rules: more than 2 characters always saves, with the image if there is
                // one; 1 or 2 characters save only with an image; an empty text with an image
                // saves " " as the text. For example, "hi" with no image saves nothing.
                if (editTweet.getText().length() > 2) {
                    if (tempFile != null) {
                        saveDraft(editTweet.getText().toString(), tempFile.toURI(), System.currentTimeMillis());
                    } else {
                        saveDraft(editTweet.getText().toString(), null, System.currentTimeMillis());
                    }

                } else if (tempFile != null && editTweet.getText().length() <= 2) {
                    if (editTweet.getText().length() > 0) {
                        saveDraft(editTweet.getText().toString(), tempFile.toURI(), System.currentTimeMillis());
                    } else {
                        saveDraft(" ", tempFile.toURI(), System.currentTimeMillis());
                    }
                }
                finishIt();
            }
        });
        shorten_link = findViewById(R.id.tweet_builder_link_short);
        shorten_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                (new ShortenUrl(ShortenUrl.Method.BITLY, editTweet, activity)).shortenIt();
            }
        });

        // The popup is anchored to the root outside_touch view and toggled by emojiBtn; this
        // activity gets both emoji and backspace callbacks.
        emojiconsPopup = new EmojiconsPopup(findViewById(R.id.outside_touch), emojiBtn, this);
        emojiconsPopup.setOnEmojiconBackspaceClickedListener(this);
        emojiconsPopup.setOnEmojiconClickedListener(this);
        emojiconsPopup.setSizeForSoftKeyboard();
        // In landscape the popup takes half the screen height, for example 540 px on a 1080 px
        // tall display.
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (landscape) {
            emojiconsPopup.setSize(ViewGroup.LayoutParams.MATCH_PARENT, (getResources()
                    .getDisplayMetrics().heightPixels / 2));
        }
        // Tracks the keyboard state that the emoji button reads to decide whether to open the
        // keyboard first.
        emojiconsPopup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {
            @Override
            public void onKeyboardOpen(int keyBoardHeight) {
                keyboardOpen = true;
            }

            @Override
            public void onKeyboardClose() {
                keyboardOpen = false;
                // keepEmojiPopup is true only while the emoji popup was opened from the emoji button.
                // Otherwise closing the keyboard also closes the popup.
                if (!keepEmojiPopup) {
                    emojiconsPopup.dismiss();
                }
                emojiconShown = false;
            }
        });
        // Toggles the emoji popup, which replaces the keyboard instead of sitting on top of it.
        emojiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!emojiconShown) {
                    int delay = 0;
                    // With the keyboard closed, it is forced open first, and the popup is shown
                    // after 500 ms instead of right away.
                    if (!keyboardOpen) {
                        editTweet.requestFocus();
                        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.showSoftInput(editTweet, InputMethodManager.SHOW_FORCED);
                        delay = 500;
                    }
                    // Runs on the main looper, because it touches the keyboard and shows the popup
                    // window.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            im.hideSoftInputFromWindow(editTweet.getWindowToken(), 0);
                            // Hiding the keyboard above fires onKeyboardClose. Setting keepEmojiPopup here
                            // makes that callback leave the popup showing instead of dismissing
                            // it.
                            keepEmojiPopup = true;
                            emojiconShown = true;
                            emojiconsPopup.showAtBottom();
                        }
                    }, delay);
                } else {
                    // Second press: closes the popup and clears both flags, so the next keyboard
                    // close dismisses normally again.
                    emojiconsPopup.dismiss();
                    emojiconShown = false;
                    keepEmojiPopup = false;
                }
            }
        });
        // Tapping the text returns to typing: the popup closes and keepEmojiPopup is cleared.
        editTweet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiconsPopup.dismiss();
                emojiconShown = false;
                keepEmojiPopup = false;
            }
        });

        // Layout preference parsed as an integer; odd values choose the dark style, for example
        // "3" gives a black background and grey text, while "0" or "2" keep the default.
        int layout_no = Integer.parseInt(PreferenceManager
                .getDefaultSharedPreferences(this).getString("tweet_layout", "0"));
        if (layout_no % 2 != 0) {
            ((ScrollView) findViewById(R.id.scrollView))
                    .setBackgroundColor(Color.BLACK);
            View controls = findViewById(R.id.controls_layout);
            controls.setBackgroundDrawable(getResources().getDrawable(R.drawable.tweet_builder_footer_dark));
            editTweet.setTextColor(Color.parseColor("#ffb2b2b2"));
            editTweet.setCursorVisible(true);
            // Not every layout variant need have a divider view; any failure here is ignored.
            try {
                findViewById(R.id.divider).setVisibility(View.GONE);
            } catch (Exception e) {

            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the attachment file is saved here; onCreate reads it back under the same
        // "temp_file" key.
        if (tempFile != null) {
            outState.putSerializable("temp_file", tempFile);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Bus event from the account chooser: replaces the accounts used for sending and rebuilds the
     * account grid.
     */
    @Subscribe
    public void sendAccountChanged(SendAccountChangedEvent event) {
        ACCOUNT_NOs = event.getNewAccounts();
        accountLayout.setAdapter(new AccountAdapter(event.getNewAccounts(), activity));
    }

    /**
     * Only the orientation flag and the popup change here; the popup is dismissed, so the next
     * open starts fresh.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        } else {
            landscape = false;
        }
        if (emojiconsPopup != null) {
            emojiconsPopup.dismiss();
        }
    }

    private boolean isAppPrivateFileUri(String uri) {
        if (uri == null || !uri.toLowerCase(java.util.Locale.US).startsWith("file://")) {
            return false;
        }
        try {
            // Canonical paths resolve "..", so a name like dataDir/../x cannot pass the prefix
            // test.
            String path = new File(uri.substring("file://".length())).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            // Adding the separator keeps a sibling such as "/data/data/pkg2" from matching a data
            // directory "/data/data/pkg".
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as private, so its image is not loaded.
            return true;
        }
    }

    /**
     * Hands the draft to SendTweet with the current time and confirms it with a toast; mediaUri is
     * null when there is no image.
     */
    private void saveDraft(String text, URI mediaUri, long sendTime) {
        SendTweet.startActionSaveDraft(this, text, mediaUri, sendTime);
        Toast.makeText(this, "saved as draft", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shared exit path for sending, the outside tap and back: closes the popup, drops the
     * attachment and preview, then finishes with the slide-out animation.
     */
    private void finishIt() {
        emojiconsPopup.dismiss();
        tempFile = null;
        mediaStream = null;
        activity = null;
        attachView.removeBitmap();
        finish();
        overridePendingTransition(R.anim.hold, R.anim.translate_out);
    }

    @Override
    public void onBackPressed() {
        // The draft rules below match the outside-tap handler in onCreate.
        super.onBackPressed();
        if (editTweet.getText().length() > 2) {
            if (tempFile != null) {
                saveDraft(editTweet.getText().toString(), tempFile.toURI(), System.currentTimeMillis());
            } else {
                saveDraft(editTweet.getText().toString(), null, System.currentTimeMillis());
            }

        } else if (tempFile != null && editTweet.getText().length() <= 2) {
            if (editTweet.getText().length() > 0) {
                saveDraft(editTweet.getText().toString(), tempFile.toURI(), System.currentTimeMillis());
            } else {
                saveDraft(" ", tempFile.toURI(), System.currentTimeMillis());
            }
        }
        finishIt();
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Sends a DEL key-down to the editor, so the popup's backspace deletes exactly as a
        // keyboard backspace would.
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0,
                0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        editTweet.dispatchKeyEvent(event);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Inserts at the selection start, so with a range selected the emoji goes in front of it
        // instead of replacing it.
        editTweet.getText().insert(editTweet.getSelectionStart(), emojicon.getEmoji());
    }

    /**
     * Installs completion suggestions; the SpaceTokenizer set in onCreate completes each
     * space-separated word on its own.
     */
    @Subscribe
    public void onGotSearch(GotSearchEvent event) {
        // An empty result keeps whatever suggestions were already installed.
        if (event.getSearches().size() > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                    event.getSearches());
            editTweet.setAdapter(adapter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies the composer's own window animation each time the activity becomes visible.
        getWindow().setWindowAnimations(R.style.editTweet);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registered in onCreate; a finished composer hears no more events.
        AskBus.getInstance().unregister(this);
    }

    /**
     * Saves a loaded bitmap as JPEG at quality 100 into Pictures/blaze/temp.jpg and points
     * tempFile at it, replacing any earlier attachment.
     */
    public void makeTempFile(Bitmap loadedImage) {
        File file = new File(Environment
                .getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES)
                .toString() + "/blaze");
        // mkdir creates only the last folder level, and a folder that already exists is fine; the
        // result is not checked.
        file.mkdir();
        tempFile = new File(file, "temp.jpg");
        try {
            tempFile.createNewFile();
            FileOutputStream out = new FileOutputStream(tempFile);
            loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // Setting the same text again fires CharCount, so the counter switches to the 118
            // limit.
            editTweet.setText(editTweet.getText());
            // The bitmap is recycled once written; the preview loads from the file, not from this
            // bitmap.
            loadedImage.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the camera a target file at the same temp.jpg path that onActivityResult later uses
     * for request code 1.
     */
    public File createTempFile() {
        File file = new File(Environment
                .getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES)
                .toString() + "/blaze");
        file.mkdir();
        File image = new File(file, "temp.jpg");
        try {
            image.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("result code", " " + resultCode);
        // A gallery result must carry a content URI; the camera result below does not need one.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            if (requestCode == 2) {
                ImageLoader.getInstance().loadImage(data.getData().toString(),
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                Log.e("failed", failReason.toString() + " " + s);
                                Crouton.makeText(activity, failReason.getCause() + " ", Style.ALERT).show();
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                makeTempFile(loadedImage);
                                attachView.setBitmapFile(tempFile);
                                // Refreshes the counter for the new limit, as makeTempFile already
                                // does.
                                editTweet.setText(editTweet.getText());
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
            }
        }
        // The camera already wrote the image through EXTRA_OUTPUT, so only tempFile and the
        // preview need setting, rebuilding the path that createTempFile returned.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            File file = new File(Environment
                    .getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES)
                    .toString() + "/blaze");
            file.mkdir();

            tempFile = new File(file, "temp.jpg");
            attachView.setBitmapFile(tempFile);
            editTweet.setText(editTweet.getText());
        }
    }

    /**
     * Send button handler: an empty text does nothing, even with an image, and text over the limit
     * needs confirmation first.
     */
    public class sendTweet implements View.OnClickListener {

        StatusUpdate statusUpdate;

        @Override
        public void onClick(View view) {
            if ((editTweet.getText() != null && editTweet.getText().length() > 0)) {
                // For example, 125 characters with an image exceed 118 and open the dialog, while
                // the same text without an image sends at once.
                if (editTweet.getText().length() > limit) {
                    Dialog dialog;
                    // The chosen long-tweet service only changes the dialog message here;
                    // accepting sends the same status either way.
                    if (PreferenceManager.getDefaultSharedPreferences(activity)
                            .getString(Constants.TWEET_SHORTENING_SERVICE, Constants.TWITLONGER).equals(Constants.TWITLONGER)) {
                        dialog = new Dialog(activity, null, "Character count more than limit, use TwitLonger service?");
                    } else {
                        dialog = new Dialog(activity, null, "Character count more than limit, use Twishort service?");
                    }
                    dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The text goes out unchanged, with the reply target and the image
                            // when present.
                            statusUpdate = new StatusUpdate(editTweet.getText().toString());
                            if (replyId != 0)
                                statusUpdate.setInReplyToStatusId(replyId);
                            if (tempFile != null) {
                                statusUpdate.setMedia(tempFile);
                            }
                            if (tempFile != null) {
                                // The service gets the accounts and the image URI as well as the
                                // status.
                                SendTweet.startActionTweet(getApplicationContext(), statusUpdate, ACCOUNT_NOs, tempFile.toURI());
                            } else {
                                SendTweet.startActionTweet(getApplicationContext(), statusUpdate, ACCOUNT_NOs, null);
                            }
                            // Only accepting closes the composer; declining leaves the text ready
                            // to edit.
                            finishIt();

                        }
                    });
                    dialog.show();
                } else {
                    statusUpdate = new StatusUpdate(editTweet.getText().toString());
                    if (replyId != 0)
                        statusUpdate.setInReplyToStatusId(replyId);
                    if (tempFile != null) {
                        statusUpdate.setMedia(tempFile);
                    }
                    if (tempFile != null) {
                        SendTweet.startActionTweet(getApplicationContext(), statusUpdate, ACCOUNT_NOs, tempFile.toURI());
                    } else {
                        SendTweet.startActionTweet(getApplicationContext(), statusUpdate, ACCOUNT_NOs, null);
                    }
                    finishIt();
                }

            }

        }
    }

    /**
     * Feeds account numbers to the account grid, one AskAccountChunk per entry.
     */
    private class AccountAdapter extends BaseAdapter {

        int[] accounts;
        Context context;

        private AccountAdapter(int[] accounts, Context context) {
            this.accounts = accounts;
            this.context = context;
        }

        @Override
        public int getCount() {
            return accounts.length;
        }

        @Override
        public Object getItem(int i) {
            return accounts[i];
        }

        @Override
        public long getItemId(int i) {
            // The account number itself serves as the item id.
            return accounts[i];
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new chunk is made on every call; the recycled view argument is not reused.
            AskAccountChunk accountChunk = new AskAccountChunk(context);
            accountChunk.setACCOUNT(accounts[i]);
            return accountChunk;
        }
    }

    /**
     * Keeps the remaining-character label up to date after each text change.
     */
    private class CharCount implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int after) {
            int count = charSequence.length();
            // an attached image takes room from the tweet text
            limit = tempFile != null ? 118 : 140;
            // Shows the limit minus the current length: 100 characters with an image show " 18",
            // and 150 without one show " -10". The length counts Java chars, so an emoji made of a
            // surrogate pair uses two.
            charCount.setText(" " + String.valueOf(limit - count));
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
