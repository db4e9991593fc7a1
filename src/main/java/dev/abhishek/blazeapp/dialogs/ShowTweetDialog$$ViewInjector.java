/*
 * Binds each view field of ShowTweetDialog to the view with the matching resource id in the
 * source, and can clear those fields again. inject looks up each id through the ButterKnife
 * Finder, casts the view to the field's widget type and stores it on the target. reset sets the
 * same fields back to null. ShowTweetDialog calls ButterKnife.inject(this) right after
 * setContentView, so the content layout must already contain every id listed here.
 */
package dev.abhishek.blazeapp.dialogs;

import android.view.View;

import butterknife.ButterKnife;

import dev.abhishek.blazeapp.R;

public class ShowTweetDialog$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView, which throws with the quoted field description when
   * the id is absent from the source, so one missing id stops the dialog from being built. A view
   * of a different widget class fails at its cast with a ClassCastException instead. The single
   * local View is reused for every lookup and holds no state between them.
   */
  public static void inject(ButterKnife.Finder finder, final dev.abhishek.blazeapp.dialogs.ShowTweetDialog target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_parent, "field 'imageParent'");
    target.imageParent = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tweet_layout_buttons_favorite, "field 'favorite'");
    target.favorite = (android.widget.ImageView) view;
    // The field named mute is bound to the options button id; the dialog hangs its mute popup menu
    // on this view.
    view = finder.findRequiredView(source, R.id.tweet_layout_buttons_option, "field 'mute'");
    target.mute = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.tweet_layout_buttons_reply, "field 'reply'");
    target.reply = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.tweet_layout_buttons_retweet, "field 'reTweet'");
    target.reTweet = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.tweet_layout_buttons_share, "field 'share'");
    target.share = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.favorite_and_reTweet_textView, "field 'favNreTweet'");
    target.favNreTweet = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.meta_textView, "field 'meta'");
    target.meta = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.show_tweet_progressBar, "field 'progressBar'");
    target.progressBar = (android.widget.ProgressBar) view;
    view = finder.findRequiredView(source, R.id.show_tweet_replies_progressBar, "field 'repliesProgressBar'");
    target.repliesProgressBar = (android.widget.ProgressBar) view;
    view = finder.findRequiredView(source, R.id.parent_linearLayout, "field 'parent_linearLayout'");
    target.parent_linearLayout = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.via, "field 'via'");
    target.via = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tweet_layout_header_user_image, "field 'userImage'");
    target.userImage = (android.widget.ImageView) view;
    // userName, text and screenName are cast to EmojiconTextView, so the layout must use that
    // class at these three ids and not a plain TextView.
    view = finder.findRequiredView(source, R.id.tweet_layout_header_textView, "field 'userName'");
    target.userName = (github.ankushsachdeva.emojicon.EmojiconTextView) view;
    view = finder.findRequiredView(source, R.id.tweet_layout_header_textView2, "field 'userScreenName'");
    target.userScreenName = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tweet_layout_header_textView3, "field 'userTime'");
    target.userTime = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.parent_scrollView, "field 'scrollView'");
    target.scrollView = (android.widget.ScrollView) view;
    view = finder.findRequiredView(source, R.id.status_text, "field 'text'");
    target.text = (github.ankushsachdeva.emojicon.EmojiconTextView) view;
    view = finder.findRequiredView(source, R.id.screen_name, "field 'screenName'");
    target.screenName = (github.ankushsachdeva.emojicon.EmojiconTextView) view;
    view = finder.findRequiredView(source, R.id.wrapper_linearLayout, "field 'wrapperLayout'");
    target.wrapperLayout = (android.widget.LinearLayout) view;
    // metadata is stored as a plain View with no cast, so any widget type at this id is accepted;
    // the dialog only toggles its visibility and sets a click listener on it.
    view = finder.findRequiredView(source, R.id.tweet_layout_metadata_parent, "field 'metadata'");
    target.metadata = view;
    view = finder.findRequiredView(source, R.id.tweet_layout_metadata_textView, "field 'metadataText'");
    target.metadataText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.whatsapp, "field 'whatsapp'");
    target.whatsapp = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.messenger, "field 'messenger'");
    target.messenger = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.facebook, "field 'facebook'");
    target.facebook = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.evernote, "field 'evernote'");
    target.evernote = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.sms, "field 'sms'");
    target.sms = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.delete_tweet, "field 'delete_tweet'");
    target.delete_tweet = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.open_tweet_browser, "field 'openTweetInBrowser'");
    target.openTweetInBrowser = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.refresh_tweet, "field 'refresh'");
    target.refresh = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.reply_retweet_imageView, "field 'reply_retweet_Imageview'");
    target.reply_retweet_Imageview = (android.widget.ImageView) view;
  }

  /**
   * Sets every field that inject filled back to null, in the same order, which drops the dialog's
   * references to its view tree. Any code that touches these fields after reset gets a
   * NullPointerException, so reset belongs only after the views are no longer used.
   */
  public static void reset(dev.abhishek.blazeapp.dialogs.ShowTweetDialog target) {
    target.imageParent = null;
    target.favorite = null;
    target.mute = null;
    target.reply = null;
    target.reTweet = null;
    target.share = null;
    target.favNreTweet = null;
    target.meta = null;
    target.progressBar = null;
    target.repliesProgressBar = null;
    target.parent_linearLayout = null;
    target.via = null;
    target.userImage = null;
    target.userName = null;
    target.userScreenName = null;
    target.userTime = null;
    target.scrollView = null;
    target.text = null;
    target.screenName = null;
    target.wrapperLayout = null;
    target.metadata = null;
    target.metadataText = null;
    target.whatsapp = null;
    target.messenger = null;
    target.facebook = null;
    target.evernote = null;
    target.sms = null;
    target.delete_tweet = null;
    target.openTweetInBrowser = null;
    target.refresh = null;
    target.reply_retweet_Imageview = null;
  }
}
