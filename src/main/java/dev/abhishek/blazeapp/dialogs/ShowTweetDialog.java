/*
 * Shows one tweet in a dialog and wires up everything that can be done with it. onCreate does all
 * setup in one pass: it binds views, picks the black or light look, unwraps a retweet to its
 * original, fills in header, text and media, attaches every button listener, and starts two
 * background tasks, one walking the reply chain upward and one searching for replies. Button
 * listeners hand work to app services and record favorite and retweet state on the shared
 * StatusWrapper, while image loads leave the last saved image in diskUri for the share buttons.
 * AskBus events for full text and deletions are handled by onTweet and onTweetDeleted.
 */
package dev.abhishek.blazeapp.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.Constants;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.StatusWrapper;
import dev.abhishek.blazeapp.activities.ShowPhotoActivity;
import dev.abhishek.blazeapp.activities.TwitterUserActivity;
import dev.abhishek.blazeapp.activities.UsersArrayActivity;
import dev.abhishek.blazeapp.adapters.TweetListAdapter;
import dev.abhishek.blazeapp.customviews.AskListView;
import dev.abhishek.blazeapp.customviews.ForegroundImageView;
import dev.abhishek.blazeapp.database.TwitterMuteHandler;
import dev.abhishek.blazeapp.editors.TweetBuilder;
import dev.abhishek.blazeapp.helpers.ColorScheme;
import dev.abhishek.blazeapp.helpers.GetSpannedText;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.helpers.SaveDataToFile;
import dev.abhishek.blazeapp.helpers.StatusClickListener;
import dev.abhishek.blazeapp.helpers.TwitterHelper;
import dev.abhishek.blazeapp.helpers.TwitterMediaEntity;
import dev.abhishek.blazeapp.ottoEvents.GotFullTweet;
import dev.abhishek.blazeapp.ottoEvents.MuteEvent;
import dev.abhishek.blazeapp.ottoEvents.TweetDeletedEvent;
import dev.abhishek.blazeapp.services.RetweetAndFavorite;
import dev.abhishek.blazeapp.services.SendTweet;
import dev.abhishek.blazeapp.services.TwitterUtilityService;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

import twitter4j.HashtagEntity;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.TwitterException;
import twitter4j.URLEntity;
import twitter4j.User;
import twitter4j.UserMentionEntity;
import twitter4j.util.TimeSpanConverter;

/**
 * Full-screen view of one tweet: header, text, media, counts, action buttons, the tweets it
 * replies to (added above) and replies found by search (added below). Call setStatus and
 * setACCOUNT_NO before the dialog is shown, because onCreate reads both. onCreate registers the
 * dialog on AskBus, and onDetachedFromWindow unregisters it, on dismiss and when the activity
 * finishes with the dialog still shown.
 */
public class ShowTweetDialog extends Dialog {
    /**
     * Set from getContext() in onCreate and null before it; listeners and background tasks read it
     * later to start activities and show toasts.
     */
    Context context;
    /**
     * Client for ACCOUNT_NO from GetTwitter, set in onCreate and used by getStatus, Refresh and
     * GetReplies on their background threads.
     */
    twitter4j.Twitter twitter;
    /**
     * The tweet as passed to setStatus; it may be a retweet, in which case most of onCreate works
     * on its original. The favorite and retweet listeners write its transient flags, so the icons
     * survive across taps.
     */
    StatusWrapper statusWrapper;

    @InjectView(R.id.meta_textView)
    TextView meta;
    @InjectView(R.id.image_parent)
    LinearLayout imageParent;
    @InjectView(R.id.tweet_layout_buttons_favorite)
    ImageView favorite;
    @InjectView(R.id.tweet_layout_buttons_option)
    ImageView mute;
    @InjectView(R.id.tweet_layout_buttons_reply)
    ImageView reply;
    @InjectView(R.id.tweet_layout_buttons_retweet)
    ImageView reTweet;
    @InjectView(R.id.tweet_layout_buttons_share)
    ImageView share;
    @InjectView(R.id.favorite_and_reTweet_textView)
    TextView favNreTweet;
    @InjectView(R.id.show_tweet_progressBar)
    ProgressBar progressBar;
    @InjectView(R.id.show_tweet_replies_progressBar)
    ProgressBar repliesProgressBar;
    @InjectView(R.id.parent_linearLayout)
    LinearLayout parent_linearLayout;
    @InjectView(R.id.via)
    TextView via;
    @InjectView(R.id.tweet_layout_header_user_image)
    ImageView userImage;
    @InjectView(R.id.tweet_layout_header_textView)
    EmojiconTextView userName;
    @InjectView(R.id.tweet_layout_header_textView2)
    TextView userScreenName;
    @InjectView(R.id.tweet_layout_header_textView3)
    TextView userTime;
    @InjectView(R.id.parent_scrollView)
    ScrollView scrollView;
    @InjectView(R.id.status_text)
    EmojiconTextView text;
    @InjectView(R.id.screen_name)
    EmojiconTextView screenName;
    @InjectView(R.id.wrapper_linearLayout)
    LinearLayout wrapperLayout;
    @InjectView(R.id.tweet_layout_metadata_parent)
    View metadata;
    @InjectView(R.id.tweet_layout_metadata_textView)
    TextView metadataText;
    @InjectView(R.id.whatsapp)
    ImageView whatsapp;
    @InjectView(R.id.messenger)
    ImageView messenger;
    @InjectView(R.id.facebook)
    ImageView facebook;
    @InjectView(R.id.evernote)
    ImageView evernote;
    @InjectView(R.id.sms)
    ImageView sms;
    @InjectView(R.id.delete_tweet)
    ImageView delete_tweet;
    @InjectView(R.id.open_tweet_browser)
    ImageView openTweetInBrowser;
    @InjectView(R.id.refresh_tweet)
    ImageView refresh;
    @InjectView(R.id.reply_retweet_imageView)
    ImageView reply_retweet_Imageview;
    /**
     * Temp file of the last media image that finished loading, written by imgLoadListener. While
     * it is null the share buttons send text only; with several images the one that finishes last
     * wins.
     */
    Uri diskUri = null;
    /**
     * Account index from setACCOUNT_NO, passed to every intent and service call; it stays 0 if the
     * setter is never called.
     */
    int ACCOUNT_NO;
    /**
     * Parsed from the tweet_layout preference in onCreate; odd values select the black look.
     */
    int LAYOUT;
    String tsCode = "";
    boolean error = false;
    /**
     * Screen width in pixels; every media image is laid out at exactly this width.
     */
    int width;
    /**
     * Kept in a field so onStop can cancel the search.
     */
    GetReplies getReplies;

    public ShowTweetDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Must be called before the dialog is shown: onCreate dereferences statusWrapper at once and
     * throws a NullPointerException if it is missing.
     */
    public void setStatus(StatusWrapper status) {
        this.statusWrapper = status;
    }

    /**
     * Must also come before show, since onCreate uses it to pick the Twitter client and every
     * listener captures it.
     */
    public void setACCOUNT_NO(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

    /**
     * Order matters here: requestWindowFeature must come before setContentView, which the platform
     * enforces, and ButterKnife.inject must follow it so the ids can be found. Registering on
     * AskBus is the last step, so no bus event reaches a half-built dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_show_tweet_dialog);
        ButterKnife.inject(this);
        context = getContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
        // Integer.valueOf throws NumberFormatException if the stored string is not a number. The
        // default "0" gives 0 % 2 = 0 and keeps the light look; "1" gives 1 and turns the
        // backgrounds black and the text grey.
        LAYOUT = Integer.valueOf(preferences.getString("tweet_layout", "0"));
        if (LAYOUT % 2 != 0) {
            this.scrollView.setBackgroundColor(Color.BLACK);
            this.parent_linearLayout.setBackgroundColor(Color.BLACK);
            text.setTextColor(Color.parseColor("#ffb2b2b2"));
            wrapperLayout.setBackgroundColor(Color.BLACK);
            via.setTextColor(Color.GRAY);
            favNreTweet.setTextColor(Color.GRAY);
        }
        userName.setTextColor(ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getHeader());
        width = getContext().getResources().getDisplayMetrics().widthPixels;
        twitter = GetTwitter.get(ACCOUNT_NO);
        twitter4j.Status status = statusWrapper.getStatus();
        twitter4j.Status parentStatus = null;
        String isRetweetedBy = "";
        final String metat;
        String metat1 = "";
        // For a retweet, status is swapped for the original tweet and parentStatus keeps the
        // retweet, so the header, text, media and counts describe the original while the title,
        // title color and mute menu use the retweeter. Example: if B retweets A's tweet, the
        // header shows A and the metadata row shows B's name.
        if (status.isRetweet()) {
            parentStatus = status;
            status = status.getRetweetedStatus();
            isRetweetedBy = "" + parentStatus.getUser().getName();
            metat1 = parentStatus.getUser().getScreenName();
        }
        // A reply overrides the retweet line set just above: the metadata row then reads "In reply
        // to @name", its click target becomes the replied-to screen name, and the icon switches to
        // the reply drawable.
        if (status.getInReplyToStatusId() != -1) {
            isRetweetedBy = "In reply to @" + status.getInReplyToScreenName();
            metat1 = status.getInReplyToScreenName();
            reply_retweet_Imageview.setImageResource(R.drawable.reply_btn);
        }
        // metat is copied into a final local only so the click listener below can capture it.
        metat = metat1;

        if (parentStatus == null) {
            screenName.setText(status.getUser().getName());
        } else {
            screenName.setText(parentStatus.getUser().getName());
        }
        screenName.setTextColor(Color.parseColor("#ffffffff"));


        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        // The title bar takes the profile link color of the retweeter when there is one, otherwise
        // of the author; Color.parseColor throws IllegalArgumentException if that value is not a
        // valid hex color.
        if (parentStatus == null) {
            titleBar.setBackgroundColor(Color.parseColor("#" + status.getUser().getProfileLinkColor()));
        } else {
            titleBar.setBackgroundColor(Color.parseColor("#" + parentStatus.getUser().getProfileLinkColor()));
        }


        // length > 1 is true only when one of the two branches above set a line; the empty default
        // hides the metadata row.
        if (isRetweetedBy.length() > 1) {
            metadata.setVisibility(View.VISIBLE);
            metadataText.setText(isRetweetedBy);
            metadata.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The click opens a custom scheme URI carrying the account index and the
                    // screen name in metat, which an intent filter has to resolve.
                    intent.setData(Uri.parse("sample-twitter-mention:///?account=" + ACCOUNT_NO + "&mention=" + metat));
                    context.startActivity(intent);
                }
            });

        } else {
            metadata.setVisibility(View.GONE);
        }

        // GetSpannedText turns the tweet into linked text and LinkMovementMethod makes those links
        // respond to taps. Emoji size and text size come from preferences, both defaulting to 20.
        text.setText(new GetSpannedText(status, getContext(), ACCOUNT_NO).getAsLinks());
        text.setEmojiconSize(preferences.getInt("emoji_size", 20));
        text.setLinkTextColor(ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getLinks());
        text.setTextSize(preferences.getInt("text_size", 20));
        text.setMovementMethod(LinkMovementMethod.getInstance());

        // Html.fromHtml parses the tweet's source field, which arrives as markup, into displayable
        // text.
        via.setText("-via " + Html.fromHtml(status.getSource()));
        via.setLinkTextColor(ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getLinks());
        via.setMovementMethod(LinkMovementMethod.getInstance());

        DisplayImageOptions options1 = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
                .displayer(new RoundedBitmapDisplayer(7)).build();
        // The profile image is cached in memory and on disk and shown unscaled with 7 px rounded
        // corners.
        ImageLoader.getInstance().displayImage(status.getUser().getBiggerProfileImageURL(), userImage, options1);
        userName.setEmojiconSize(preferences.getInt("text_size", 20));
        userName.setText(status.getUser().getName());
        userScreenName.setText("@" + status.getUser().getScreenName());

        // TimeSpanConverter turns the creation time in milliseconds into a relative time string.
        userTime.setText(new TimeSpanConverter().toTimeSpanString(status.getCreatedAt().getTime()));
        // Name, screen name and avatar each get their own listener, all opening the original
        // author's profile.
        userName.setOnClickListener(new UserClickListener(status.getUser(), context));
        userTime.setTextColor(ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getTime());
        userScreenName.setOnClickListener(new UserClickListener(status.getUser(), context));
        userImage.setOnClickListener(new UserClickListener(status.getUser(), context));
        // The counts line reads like "5 Favorites and 2 Retweet"; tapping it opens
        // UsersArrayActivity listing retweeters for this tweet id, which is captured as a final
        // for the listener.
        favNreTweet.setText(status.getFavoriteCount() + " Favorites and " + status.getRetweetCount() + " Retweet");
        final long id = status.getId();
        favNreTweet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UsersArrayActivity.class);
                intent.putExtra("ACCOUNT_NO", ACCOUNT_NO);
                intent.putExtra("TYPE", Constants.VIEW_RETWEETERS);
                intent.putExtra("id", id);
                context.startActivity(intent);
            }
        });
        if (status.getGeoLocation() != null) {
            meta.setText(status.getGeoLocation().toString());
        } else {
            meta.setVisibility(View.GONE);
        }

        // Replies go to the original tweet and its author, not to the retweet.
        reply.setOnClickListener(new ReplyClickListener(status.getId(), status.getUser().getScreenName()));

        // Favorite and retweet get the wrapper, not the unwrapped status, so they can flip its
        // transient flags. Share gets both the raw text and the linked text shown on screen.
        favorite.setOnClickListener(new FavoriteClickListner(statusWrapper));
        reTweet.setOnClickListener(new ReTweetClickListener(statusWrapper, text));
        share.setOnClickListener(new ShareClickListener(status.getText(), text.getText()));
        // The options listener gets the retweet itself when there is one, so it can offer muting
        // retweets from that user.
        if (parentStatus == null) {
            mute.setOnClickListener(new TweetOptionsClickListener(status));
        } else {
            mute.setOnClickListener(new TweetOptionsClickListener(parentStatus));
        }

        // Only a reply starts getStatus, which keeps progressBar visible until the chain is
        // inserted; otherwise the bar is hidden at once.
        if (status.getInReplyToStatusId() != -1) {
            new getStatus(status.getInReplyToStatusId()).execute();
        } else {
            progressBar.setVisibility(View.GONE);//turn it off if not in reply to
        }
        // Media images fade in over 700 ms, unscaled, cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(700)).imageScaleType(ImageScaleType.NONE)
                .build();


        List<TwitterMediaEntity> media = TwitterMediaEntity.createMediaEntity(status);
        for (final TwitterMediaEntity mediaEntity : media) {
            // Each media item gets its own ForegroundImageView; every type except PHOT0 gets the
            // overlay drawable to mark it as playable.
            ForegroundImageView image = new ForegroundImageView(getContext());
            if (mediaEntity.getType() != TwitterMediaEntity.TwType.PHOT0) {
                image.setForegroundResource(R.drawable.gif_foreg);
            }
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // PHOT0 and YVIDEO open ShowPhotoActivity with the entity; any other type
                    // shows a toast and opens a store page instead.
                    if (mediaEntity.getType() == TwitterMediaEntity.TwType.PHOT0 || mediaEntity.getType() == TwitterMediaEntity.TwType.YVIDEO) {
                        Intent intent = new Intent(getContext(), ShowPhotoActivity.class);
                        intent.putExtra("currentType", 1200);
                        intent.putExtra("initialType", 1200);
                        intent.putExtra("mediaEntity", mediaEntity);
                        getContext().startActivity(intent);
                    } else {
                        Toast.makeText(getContext(), "Buy Pro Version to play GIFs", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=dev.sample.blazeapppro"));
                        getContext().startActivity(intent);
                    }
                }
            });
            // Non-Twitter sources keep h = 300 and w = width, so their height is always 300 px.
            int w = width;
            int h = 300;
            if (mediaEntity.getSource() == TwitterMediaEntity.Source.TWITTER) {
                w = mediaEntity.getSize(TwitterMediaEntity.Size.LARGE).getWidth();
                h = mediaEntity.getSize(TwitterMediaEntity.Size.LARGE).getHeight();
            }

            // Example: a Twitter image whose large size is 1024 by 768 on a 1080 px screen gives
            // aspRatio 0.75 and height 810, so it fills the width and keeps its proportions.
            float aspRatio = (float) h / (float) w;
            int height = (int) (width * aspRatio);
            image.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            // The MEDIUM URL is loaded while the box is sized from the LARGE dimensions;
            // imgLoadListener saves each finished bitmap for sharing.
            ImageLoader.getInstance().displayImage(mediaEntity.getMediaUrl(TwitterMediaEntity.Size.MEDIUM), image, options, new imgLoadListener());
            imageParent.addView(image);
        }


        // Icons start from the server flags; a transient flag set by an earlier tap on the same
        // wrapper then forces the on icon even when the server flag is false.
        if (status.isRetweeted()) {
            reTweet.setImageResource(R.drawable.rt_on);
        } else {
            reTweet.setImageResource(R.drawable.rt_off);
        }
        if (status.isFavorited()) {
            favorite.setImageResource(R.drawable.fav_on);
        } else {
            favorite.setImageResource(R.drawable.fav_off);
        }

        if (statusWrapper.isFavoriteTransient()) {
            favorite.setImageResource(R.drawable.fav_on);
        }
        if (statusWrapper.isReTweetTransient()) {
            reTweet.setImageResource(R.drawable.rt_on);
        }

        // Constructing GetReplies here, on the main thread, also creates its list view.
        getReplies = new GetReplies(status);
        getReplies.execute();

        // Each expanded URL that starts with either prefix asks SendTweet to fetch longer text for
        // this tweet; a tweet carrying both kinds of link starts both requests.
        URLEntity[] entities = status.getURLEntities();
        for (URLEntity e : entities) {
            Log.i("urls", "" + e.getExpandedURL());
            if (e.getExpandedURL().startsWith("http://twishort.com")) {
                Log.w("urls", "matched");
                SendTweet.startActionTwiShortGet(getContext(), status, ACCOUNT_NO);
            }
            if (e.getExpandedURL().startsWith("http://tl.gd")) {
                Log.w("urls", "matched twitlonger");
                SendTweet.startActionTwitlongerGet(getContext(), status, ACCOUNT_NO);
            }
        }

        // Types 0 to 4 map to fixed targets in ShareAppClickListener; all of them send the
        // original tweet's plain text.
        whatsapp.setOnClickListener(new ShareAppClickListener(0, status.getText()));
        messenger.setOnClickListener(new ShareAppClickListener(1, status.getText()));
        facebook.setOnClickListener(new ShareAppClickListener(2, status.getText()));
        evernote.setOnClickListener(new ShareAppClickListener(3, status.getText()));
        sms.setOnClickListener(new ShareAppClickListener(4, status.getText()));

        // Delete appears only for a tweet that is not a retweet and whose author id equals the
        // account's own user id; otherwise the button keeps the visibility the layout gives it.
        // Accepting the confirmation hands the delete to TwitterUtilityService, and onTweetDeleted
        // handles the TweetDeletedEvent for this id.
        if ((!statusWrapper.getStatus().isRetweet()) && status.getUser().getId() == TwitterHelper.getNewInstance().getTwitterAskUser(MyApp.getContext(), ACCOUNT_NO).getId()) {
            delete_tweet.setVisibility(View.VISIBLE);
            delete_tweet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.gc.materialdesign.widgets.Dialog dialog = new com.gc.materialdesign.widgets.Dialog(context, null, "Are You sure to Delete?");
                    dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TwitterUtilityService.startActionDeleteTweet(context, ACCOUNT_NO, id);
                            Toast.makeText(context, "Deleting..", Toast.LENGTH_SHORT).show();
                        }
                    });
                    dialog.show();

                }
            });
        }

        openTweetInBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is built from the wrapper as given, so for a retweet it uses the
                // retweet's own user and id; it is opened through a custom scheme.
                String url = "https://twitter.com/" + statusWrapper.getStatus().getUser().getScreenName() + "/status/" + statusWrapper.getStatus().getId();
                String urlFinal = "sample-twitter-browser:///?url=" + url;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlFinal));
                context.startActivity(intent);
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh runs in the background and only updates the counts line.
                new Refresh().execute();
                Toast.makeText(getContext(), "Refreshing..", Toast.LENGTH_SHORT).show();
            }
        });
        // The only registration; the matching unregister is in onDetachedFromWindow.
        AskBus.getInstance().register(this);
    }


    /**
     * Converts to HSV, scales the value by 0.8 and converts back, keeping hue and saturation.
     * Example: a value of 1.0 becomes 0.8 and 0.5 becomes 0.4.
     */
    public int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;// value component
        color = Color.HSVToColor(hsv);
        return color;

    }

    /**
     * Bus events may arrive off the main thread, so the view update is posted to the main looper.
     * Only a GotFullTweet for this dialog's tweet (the original, for a retweet) replaces the text.
     */
    @Subscribe
    public void onTweet(final GotFullTweet tweet) {
        twitter4j.Status own = statusWrapper.getStatus();
        if (tweet.getStatus().getId() != (own.isRetweet() ? own.getRetweetedStatus() : own).getId())
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // getAsLinks is given the event's full text, so the spans are built from it rather
                // than from the status text.
                text.setText(new GetSpannedText(tweet.getStatus(), getContext(), ACCOUNT_NO).getAsLinks(tweet.getTweet()));
            }
        });

    }

    @Subscribe
    public void onTweetDeleted(TweetDeletedEvent event) {
        // Only a success for this tweet closes the dialog; the dismiss is posted 1000 ms later on
        // the main looper, and the catch absorbs an exception from dismiss if the window is
        // already gone.
        if (event.isSucceded() && event.getId() == statusWrapper.getStatus().getId()) {
            Toast.makeText(context, "Tweet Deleted", Toast.LENGTH_SHORT).show();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ShowTweetDialog.this.dismiss();
                    } catch (Exception e) {
                        //if the activity is not attached
                    }
                }
            }, 1000);

        } else {
            Toast.makeText(context, "Failed To Delete", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on every dismiss, back included. cancel(true) may interrupt the search thread.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (getReplies != null)
            getReplies.cancel(true);
    }

    /**
     * This is the only place the dialog unregisters from AskBus. The shown window is detached on
     * dismiss and also when the activity finishes with the dialog still shown, where onStop does
     * not run.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AskBus.getInstance().unregister(ShowTweetDialog.this);
    }

    /**
     * Builds a mute menu for the original tweet. parentStatus is set only when the constructor
     * gets a retweet, and only then does the retweeter mute item exist.
     */
    private class TweetOptionsClickListener implements View.OnClickListener {
        twitter4j.Status status;
        twitter4j.Status parentStatus;

        private TweetOptionsClickListener(twitter4j.Status status) {
            if (!status.isRetweet()) {
                this.status = status;
            } else {
                parentStatus = status;
                this.status = status.getRetweetedStatus();
            }

        }


        @Override
        public void onClick(View view) {
            PopupMenu popup = new PopupMenu(context, view);
            Menu m = popup.getMenu();
            addMuteOptions(m, status);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Ids 12345 and 123 are the user and retweeter items; groups 1234 and 1245 are
                    // the hashtag and mention rows. The word is recovered from the title: "mute
                    // #news" becomes "news" and "#news" is muted.
                    if (menuItem.getItemId() == 12345) {
                        TwitterMuteHandler.getHandler().addUserMute(status.getUser(), ACCOUNT_NO);
                    }
                    if (menuItem.getItemId() == 123) {
                        TwitterMuteHandler.getHandler().addUserRetweetMute(parentStatus.getUser(), ACCOUNT_NO);
                    }
                    switch (menuItem.getGroupId()) {
                        case 1234:
                            String hash = menuItem.getTitle().toString().replace("mute #", "");
                            TwitterMuteHandler.getHandler().addTextMute("#" + hash, ACCOUNT_NO);
                            break;
                        case 1245:
                            String mention = menuItem.getTitle().toString().replace("mute @", "");
                            TwitterMuteHandler.getHandler().addTextMute("@" + mention, ACCOUNT_NO);
                            break;
                    }
                    // A MuteEvent for this account is posted after any item, even one that matched
                    // no branch.
                    AskBus.getInstance().post(new MuteEvent(ACCOUNT_NO, false));
                    return true;
                }
            });
            popup.show();
        }

        /**
         * Hashtag i gets group 1234, id 1000 + i and order i; mention i gets group 1245 and id
         * 2000 + i. The user and retweeter items both use order 5. Example: two hashtags and one
         * mention give ids 1000, 1001 and 2000.
         */
        private void addMuteOptions(Menu m, twitter4j.Status s) {
            HashtagEntity[] hash = s.getHashtagEntities();
            UserMentionEntity[] mentions = s.getUserMentionEntities();
            for (int i = 0; i < hash.length; i++) {
                m.add(1234, i + 1000, i, "mute #" + hash[i].getText());
            }
            for (int i = 0; i < mentions.length; i++) {
                m.add(1245, i + 2000, i, "mute @" + mentions[i].getText());
            }
            m.add(4321, 12345, 5, "mute user @" + status.getUser().getScreenName());
            if (parentStatus != null) {
                m.add(4310, 123, 5, "mute retweets from @" + parentStatus.getUser().getScreenName());
            }
        }
    }

    /**
     * TYPE chooses one target app by package or action; onCreate uses values 0 to 4, and any other
     * value sends the plain ACTION_SEND built below without narrowing it to an app.
     */
    private class ShareAppClickListener implements View.OnClickListener {
        int TYPE;
        String text;

        private ShareAppClickListener(int TYPE, String text) {
            this.TYPE = TYPE;
            this.text = text;
        }

        @Override
        public void onClick(View v) {

            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, text);
                // Once imgLoadListener has saved an image, the share becomes an image share with
                // the text attached.
                if (diskUri != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, diskUri);
                    intent.setType("image/*");
                } else {
                    intent.setType("text/plain");
                }
                switch (TYPE) {
                    case 0:
                        intent.setPackage("com.whatsapp");
                        Toast.makeText(context, "Opening..", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        intent.setPackage("com.facebook.orca");
                        Toast.makeText(context, "Opening..", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        intent.setPackage("com.facebook.katana");
                        // This case also copies the text to the clipboard before opening the app.
                        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboardManager.setPrimaryClip(ClipData.newPlainText("Blaze For Twitter", text));
                        Toast.makeText(context, "Text Copied,paste it in the Composer. Opening Facebook..", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        // Replaces the send action with the note app's create action while keeping
                        // the extras already set.
                        intent.setAction("com.evernote.action.CREATE_NEW_NOTE");
                        intent.putExtra("SOURCE_APP", "Blaze for Twitter");
                        Toast.makeText(context, "Opening..", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        // The SMS case discards the intent built above and starts over with an
                        // sms: view intent, so EXTRA_TEXT and the MIME type do not carry over;
                        // only sms_body and the image are set.
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("sms:"));
                        intent.putExtra("sms_body", text);
                        if (diskUri != null) {
                            intent.putExtra(Intent.EXTRA_STREAM, diskUri);
                        }
                        Toast.makeText(context, "Opening..", Toast.LENGTH_SHORT).show();
                        break;
                }

                // If no installed app handles the intent, the ActivityNotFoundException is caught
                // and a toast is shown instead.
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                if (context != null) {
                    Toast.makeText(context, "Sorry, App not Installed", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    private class ReTweetClickListener implements View.OnClickListener {
        StatusWrapper status;
        TextView textView;

        private ReTweetClickListener(StatusWrapper status, TextView textView) {
            this.status = status;
            this.textView = textView;
        }

        private String getQuote() {
            String quote = "@" + status.getStatus().getUser().getScreenName() + ":\"" + status.getStatus().getText() + "\"";
            return quote;
        }

        @Override
        public void onClick(final View view) {
            final twitter4j.Status status1 = status.getStatus();
            final twitter4j.Status finalStatus;
            if (status1.isRetweet()) {
                finalStatus = status1.getRetweetedStatus();
            } else {
                finalStatus = status1;
            }
            PopupMenu popup = new PopupMenu(context, view);
            Menu m = popup.getMenu();
            m.add(100, 123, 0, "retweet");
            m.add(100, 124, 1, "copy");
            m.add(100, 125, 2, "quote");
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case 123:
                            // Retweets only when neither the transient flag nor the server flag is
                            // set, otherwise undoes. The flag and icon flip at once without
                            // waiting for the service, so a second tap undoes the first.
                            if (!status.isReTweetTransient() && (!finalStatus.isRetweeted())) {
                                RetweetAndFavorite.startActionReTweet(context, finalStatus, ACCOUNT_NO, "really", true);
                                status.setReTweetTransient(true);
                                ((ImageView) view).setImageResource(R.drawable.rt_on);
                            } else {
                                RetweetAndFavorite.startActionReTweet(context, finalStatus, ACCOUNT_NO, "really", false);
                                status.setReTweetTransient(false);
                                ((ImageView) view).setImageResource(R.drawable.rt_off);
                            }
                            break;
                        case 124:
                            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            // Copies the linked text as displayed, not the raw tweet text.
                            clipboardManager.setPrimaryClip(ClipData.newPlainText("Blaze For Twitter", textView.getText()));
                            Toast.makeText(context, "copied", Toast.LENGTH_SHORT).show();
                            break;
                        case 125:
                            Intent intent = new Intent(context, TweetBuilder.class);
                            intent.putExtra(Intent.EXTRA_TEXT, getQuote());
                            intent.putExtra("ACCOUNT_NO", ACCOUNT_NO);
                            context.startActivity(intent);
                            break;
                    }
                    return true;
                }
            });
            popup.show();

        }
    }

    private class FavoriteClickListner implements View.OnClickListener {
        StatusWrapper status;

        private FavoriteClickListner(StatusWrapper status) {
            this.status = status;
        }


        @Override
        public void onClick(View view) {
            twitter4j.Status status1 = status.getStatus();
            if (status1.isRetweet()) {
                status1 = status1.getRetweetedStatus();
            }
            // Same toggle rule as the retweet button: the first tap on an unfavorited tweet
            // favorites it and sets the transient flag, and the next tap sees the flag and
            // unfavorites. The else-if test is the negation of the if, so one branch runs on every
            // tap.
            if (!status.isFavoriteTransient() && (!status1.isFavorited())) {
                RetweetAndFavorite.startActionFavorite(context, status1, ACCOUNT_NO, "really", true);
                status.setFavoriteTransient(true);
                ((ImageView) view).setImageResource(R.drawable.fav_on);
            } else if (status.isFavoriteTransient()||status1.isFavorited()) {
                RetweetAndFavorite.startActionFavorite(context, status1, ACCOUNT_NO, "really", false);
                status.setFavoriteTransient(false);
                ((ImageView) view).setImageResource(R.drawable.fav_off);
            }

        }
    }

    /**
     * The one-argument constructor leaves text_html as "", so toString in onClick never meets
     * null.
     */
    private class ShareClickListener implements View.OnClickListener {
        String text = "";
        CharSequence text_html = "";

        private ShareClickListener(String text) {
            this.text = text;
        }

        private ShareClickListener(String text, CharSequence text_html) {
            this.text = text;
            this.text_html = text_html;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // Sends the plain text plus the displayed linked text as EXTRA_HTML_TEXT, without
            // wrapping the intent in a chooser.
            intent.putExtra(Intent.EXTRA_HTML_TEXT, text_html.toString());
            if (diskUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, diskUri);
                intent.setType("image/*");
            } else {
                intent.setType("text/plain");
            }
            context.startActivity(intent);
        }
    }

    /**
     * Opens TweetBuilder with the id and screen name to reply to.
     */
    private class ReplyClickListener implements View.OnClickListener {
        long replyId = 0;
        String replyName;

        private ReplyClickListener(long replyId, String replyName) {
            this.replyId = replyId;
            this.replyName = replyName;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, TweetBuilder.class);
            intent.putExtra("ACCOUNT_NO", ACCOUNT_NO);
            intent.putExtra("replyId", replyId);
            intent.putExtra("replyName", replyName);
            context.startActivity(intent);
        }
    }

    /**
     * The intent is built from the application context but started from the context passed in.
     */
    private class UserClickListener implements View.OnClickListener {
        User user;
        Context context;

        private UserClickListener(User user, Context context) {
            this.user = user;
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(MyApp.getContext(), TwitterUserActivity.class);
            intent.putExtra("user", user);
            intent.putExtra("ACCOUNT_NO", ACCOUNT_NO);
            context.startActivity(intent);
        }
    }

    /**
     * Walks the reply chain upward from the tweet this one answers and shows it, oldest first,
     * above the tweet.
     */
    private class getStatus extends AsyncTask<Void, Void, Void> {
        twitter4j.Status status = null;
        long id;
        List<StatusWrapper> list = new ArrayList<>();

        private getStatus(long id) {
            this.id = id;
        }


        /**
         * Runs on the main thread and inserts at index 0, so the chain sits above the tweet.
         * progressBar is hidden inside the try, so if building the list throws, the bar stays
         * visible.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                final AskListView listView = new AskListView(getContext());
                listView.setExpanded(true);
                listView.setDivider (new ColorDrawable(Color.TRANSPARENT));
                final TweetListAdapter adapter = new TweetListAdapter(list, context, ACCOUNT_NO);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new StatusClickListener(getContext(), ACCOUNT_NO));
                parent_linearLayout.addView(listView, 0);
                progressBar.setVisibility(View.GONE);
                Log.i("tweet dialog", "in reply to status added" + list.size());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                status = twitter.showStatus(id);
                list.add(new StatusWrapper(status));
                while (status.getInReplyToStatusId() != -1) {
                    status = twitter.showStatus(status.getInReplyToStatusId());
                    list.add(0, new StatusWrapper(status));
                }
            } catch (TwitterException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Only completed loads matter: the bitmap is written to a temp file and a non-null Uri
     * replaces diskUri.
     */
    private class imgLoadListener implements ImageLoadingListener {

        @Override
        public void onLoadingStarted(String s, View view) {
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            Uri u = new SaveDataToFile().setTempImage(bitmap);
            if (u != null) {
                diskUri = u;
            }
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    }

    /**
     * Re-fetches the original tweet and updates the counts line on the main looper. A
     * TwitterException shows a failure toast, and both UI posts swallow exceptions in case the
     * dialog is gone.
     */
    private class Refresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            final long id;
            if (statusWrapper.getStatus().isRetweet()) {
                id = statusWrapper.getStatus().getRetweetedStatus().getId();

            } else {
                id = statusWrapper.getStatus().getId();
            }
            // A zero id skips the request entirely, with no toast.
            if (id != 0) {
                try {
                    twitter4j.Status status = twitter.showStatus(id);
                    if (status.isRetweet()) {
                        status = status.getRetweetedStatus();
                    }
                    final twitter4j.Status finalStatus = status;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                favNreTweet.setText(finalStatus.getFavoriteCount() + " Favorites and " + finalStatus.getRetweetCount() + " Retweet");
                                Toast.makeText(context, "Refreshed", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {

                            }
                        }
                    });


                } catch (TwitterException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(context, "Failed to refresh", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            }
            return null;
        }
    }

    /**
     * The list view is created when the task is constructed in onCreate, on the main thread.
     * Matches go into statusList in the background and are only copied into list, the adapter's
     * data, on the main thread.
     */
    private class GetReplies extends AsyncTask<Void, Void, Void> {
        twitter4j.Status status;
        AskListView listView = new AskListView(getContext());
        List<twitter4j.Status> statusList = new ArrayList<>();
        List<StatusWrapper> list = new ArrayList<>();
        TweetListAdapter adapter;

        private GetReplies(twitter4j.Status s) {
            status = s;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The list and adapter are created on the main thread; matches are gathered here
                // and handed to the list that the adapter shows on the main thread too.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setExpanded(true);
                        listView.setDivider (new ColorDrawable(Color.TRANSPARENT));
                        adapter = new TweetListAdapter(list, context, ACCOUNT_NO);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(new StatusClickListener(getContext(), ACCOUNT_NO));
                        // childCount - 1 puts the replies just before the last child of
                        // parent_linearLayout; with three children the list goes in at index 2.
                        parent_linearLayout.addView(listView, parent_linearLayout.getChildCount() - 1);
                    }
                });

                // Searches for tweets addressed to the author posted since this tweet's id, 100
                // per page.
                Query query = new Query("to:@" + status.getUser().getScreenName());
                query.setSinceId(status.getId());
                query.setCount(100);
                QueryResult queryResult;
                List<twitter4j.Status> results;
                try {
                    // At most four pages (i = 0 to 3), following nextQuery while hasNext is true.
                    // Only results whose in-reply-to id equals this tweet are kept, so four full
                    // pages scan up to 400 tweets.
                    for (int i = 0; i <= 3; i++) {
                        queryResult = twitter.search(query);
                        results = queryResult.getTweets();
                        for (int k = 0; k < results.size(); k++) {
                            if (results.get(k).getInReplyToStatusId() == status.getId()) {
                                statusList.add(results.get(k));
                            }
                        }
                        if (queryResult.hasNext()) {
                            query = queryResult.nextQuery();
                        } else {
                            break;
                        }
                    }
                    // The adapter's list is changed only here on the main thread, followed by
                    // notifyDataSetChanged.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            for (twitter4j.Status reply : statusList) list.add(new StatusWrapper(reply));
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                } catch (TwitterException e) {
                    e.printStackTrace();
                }

                // Reached even after a TwitterException, so the replies progress bar is hidden
                // whether or not the search succeeded.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        repliesProgressBar.setVisibility(View.GONE);
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }


}
