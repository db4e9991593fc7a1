/*
 * Binds a list of wrapped twitter4j statuses to list rows, and picks one of eight row layouts from
 * the "tweet_layout" preference each time getView runs. An ordinary row shows the author, the text
 * with tappable links, retweet or reply metadata, counts, media previews and action buttons. Those
 * buttons start activities or the RetweetAndFavorite service, or open a mute menu. A row whose
 * text starts with the load-more URI prefix becomes a placeholder, and tapping it starts
 * LoadBetweenTweets. addBetweenTweets inserts fetched statuses after a matched row. removeLoadMore
 * drops a placeholder by the same creation time that getView hands to LoadBetweenTweets. The list
 * object is shared with callers through the constructor, getAll and setAll.
 */
package dev.abhishek.blazeapp.adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.StatusWrapper;
import dev.abhishek.blazeapp.activities.ShowPhotoActivity;
import dev.abhishek.blazeapp.activities.TwitterUserActivity;
import dev.abhishek.blazeapp.asyncTasks.LoadBetweenTweets;
import dev.abhishek.blazeapp.customviews.ForegroundImageView;
import dev.abhishek.blazeapp.database.TwitterMuteHandler;
import dev.abhishek.blazeapp.dialogs.ChoosePhotoSizeActivity;
import dev.abhishek.blazeapp.editors.TweetBuilder;
import dev.abhishek.blazeapp.helpers.AskDisplayer;
import dev.abhishek.blazeapp.helpers.ColorScheme;
import dev.abhishek.blazeapp.helpers.GetSpannedText;
import twitter4j.util.TimeSpanConverter;
import dev.abhishek.blazeapp.helpers.TwitterMediaEntity;
import dev.abhishek.blazeapp.ottoEvents.GotBetweenTweets;
import dev.abhishek.blazeapp.ottoEvents.MuteEvent;
import dev.abhishek.blazeapp.services.RetweetAndFavorite;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.util.List;

import twitter4j.HashtagEntity;
import twitter4j.Status;
import twitter4j.UserMentionEntity;

/**
 * The list is held by reference, so changes made through addStatus, deleteTweet and similar
 * methods are seen by any caller holding the same list. Only some mutators refresh the view
 * themselves.
 */
public class TweetListAdapter extends BaseAdapter {
    /**
     * Row order is display order: index 0 is the top row, and getItemId returns the status id at
     * each position.
     */
    List<StatusWrapper> statusList;
    Context context;
    DisplayMetrics dm;
    /**
     * Style numbers 0 to 7 choose the row layout. Odd numbers pick the dark variants, and getView
     * rereads this value on every call.
     */
    int layoutStyle;
    SharedPreferences preferences;
    /**
     * Full row width for media in styles 0 and 1. setDm recomputes it, which makes it the only
     * size that follows metric changes.
     */
    int width;
    int imageMaxWidth;
    int imageMaxHeight;
    /**
     * Passed to every LoadBetweenTweets task started from a placeholder row.
     */
    boolean mention=false;
/**
 * Account index added to every intent and service call started from a row, so actions go to the
 * right account.
 */
private  int ACCOUNT_NO;
    /**
     * No copy is made of s, and the preference is parsed with Integer.valueOf. A non-numeric
     * "tweet_layout" value therefore throws here.
     */
    public TweetListAdapter(List<StatusWrapper> s, Context context,int accountno) {
        statusList = s;
        this.context = context;
this.ACCOUNT_NO=accountno;
        preferences = PreferenceManager.getDefaultSharedPreferences(MyApp
                .getContext());
        dm = context.getResources().getDisplayMetrics();
        layoutStyle=Integer.valueOf(preferences.getString("tweet_layout","0"));
       // On a 1080 px screen at density 3, width is 1080-42=1038, imageMaxWidth is 1080-210=870
       // and imageMaxHeight is 420.
       width = dm.widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm);
       imageMaxWidth=dm.widthPixels-(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, dm);
       imageMaxHeight=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, dm);
    }
    /**
     * Only read when a placeholder is tapped. Setting it later affects gap loads started after
     * that point.
     */
    public void setMention(boolean b){
        mention =b;
    }
 /**
  * Finds the row whose status id equals event.getMaxid(), then inserts the event's statuses right
  * after it in their given order. Example: a match at index 4 with three statuses puts them at 5,
  * 6 and 7.
  */
 public  synchronized void addBetweenTweets(GotBetweenTweets event){

     // Stays -1 when no row matches. Because of the check below, a match at index 0 also inserts
     // nothing.
     int index=-1;
     for(int i=0;i<statusList.size();i++) {
         if (event.getMaxid() == statusList.get(i).getStatus().getId()) {

index=i;
             break;

         }
     }
     Log.i("between","index ="+index);
     if(index>0) {

         List<Status> list = event.getStatusList();

         for (Status s : list) {
             // Inserting at index+1 and then advancing index keeps each new status after the one
             // just added, so the event's order is preserved.
             statusList.add(index + 1, new StatusWrapper(s));
             index++;
             Log.i("between","index =" + index+" added");
         }
         // Refreshes only when something was inserted.
         notifyDataSetChanged();
     }
 }
    /**
     * Placeholder rows are found by creation time in milliseconds, the same value getView hands to
     * LoadBetweenTweets as the request time. Returns the time its URI carries, under which the
     * database keeps it, or -1 when no row matched; the list is refreshed either way.
     */
    public synchronized long removeLoadMore(long tim){

        // Default result when no placeholder has this creation time.
        long mTime=-1;
        for (int i=0;i<statusList.size();i++){
            if(statusList.get(i).getStatus().getCreatedAt().getTime()==tim) {
                // The placeholder's text is a URI, and its "time" query parameter is parsed as a
                // long. If that parameter is missing or not numeric, parsing throws.
                mTime=Long.parseLong(Uri.parse(statusList.get(i).getStatus().getText()).getQueryParameter("time"));
                // Removes the first matching row only. The break also stops the loop from running
                // on with shifted indices.
                statusList.remove(i);
           break;
            }
        }
        notifyDataSetChanged();
return mTime;
    }

    /**
     * Only width follows the new metrics; imageMaxWidth and imageMaxHeight keep their constructor values.
     */
    public void setDm(DisplayMetrics d) {
        this.dm = d;
        // Same 14 dip margin as in the constructor, converted with the new metrics.
        width = dm.widthPixels
                - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm);
    }

    @Override
    public int getCount() {
        return statusList.size();
    }

    @Override
    public Object getItem(int position) {
        return statusList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return statusList.get(position).getStatus().getId();
    }

    /**
     * Prepends at index 0 so the status shows at the top, and ignores null. It does not notify, so
     * the caller must refresh the view.
     */
    public synchronized void addStatus(Status s) {

        if (s != null) {
            statusList.add(0, new StatusWrapper(s));
        }
    }
    /**
     * Appends at the end without a null check and without notifying.
     */
    public synchronized void addMoreStatus(Status s) {


            statusList.add(statusList.size(), new StatusWrapper(s));

    }

    /**
     * Returns the live list, not a copy.
     */
    public List<StatusWrapper> getAll() {
        return statusList;
    }

    /**
     * Swaps in the caller's list object and redraws.
     */
    public void setAll(List<StatusWrapper> list) {
        statusList = list;
        notifyDataSetChanged();
    }

    /**
     * Replaces the matched row with a fresh StatusWrapper around newStatus, which also drops that
     * row's transient retweet and favorite flags. Returns whether a row was found, and does not
     * notify.
     */
    public boolean updateStatus(Status oldStatus, Status newStatus) {

        int index = -1;
        // Reference equality selects retweet matching. This branch reads
        // oldStatus.getRetweetedStatus(), so it expects oldStatus to be a retweet.
        if (oldStatus == newStatus) {
            int i;
            for (i = 0; i < statusList.size(); i++) {
                // A row matches if it is the original tweet itself, or if it is another retweet of
                // the same original.
                if (statusList.get(i).getStatus().getId() == oldStatus
                        .getRetweetedStatus().getId()) {
                    index = i;
                    break;
                }
                else if(statusList.get(i).getStatus().isRetweet()){
                    if(statusList.get(i).getStatus().getRetweetedStatus().getId()== oldStatus
                            .getRetweetedStatus().getId()){
                        index = i;
                        break;
                    }

                }
            }

        } else {
            int i;
            // Otherwise the rows are matched on plain status id.
            for (i = 0; i < statusList.size(); i++) {
                if (oldStatus.getId() == statusList.get(i).getStatus().getId()) {
                    index = i;
                    break;
                }
            }

        }

        if (index >= 0) {
            statusList.remove(index);
            statusList.add(index, new StatusWrapper(newStatus));
            return true;
        }
        return false;
    }


    /**
     * Returns the removed row's creation time in milliseconds, or -1 when no row has this id. The
     * loop has no break, so if ids repeat, the last matching row is removed. The view is not
     * notified.
     */
    public synchronized long deleteTweet(long id){
        int index=-1;;
        long t=-1;
        for (int i=0;i<statusList.size();i++){
            if(statusList.get(i).getStatus().getId()==id)
                index=i;

        }
        if(index>-1){
            t=statusList.get(index).getStatus().getCreatedAt().getTime();
            statusList.remove(index);}
        return t;

    }
    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
// Reread on every call, so a changed preference takes effect on the next row built.
layoutStyle=Integer.valueOf(preferences.getString("tweet_layout","0"));
        // A fresh holder is made even when a recycled view will supply its own from the tag.
        Viewhldr hold = new Viewhldr();
        // Placeholder rows are tagged "dirty" instead of with a holder, so they are never reused
        // as tweet rows and a new layout is inflated. Any other recycled view is expected to carry
        // a Viewhldr tag.
        if (convertView == null || convertView.getTag().equals("dirty")) {

            // Only values 0 to 7 inflate a layout. Any other value leaves convertView null, and
            // the findViewById calls below then fail.
            switch(layoutStyle){
                case 0:
                    convertView= LayoutInflater.from(parent.getContext()).

                            inflate(R.layout.tweet_layout, null);
                    break;
                case 1:
                    convertView= LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.tweet_layout_dark, null);
                    break;
                case 2:
                    convertView= LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.tweet_layout_medium_image, null);
                    break;
                case 3:
                    convertView= LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.tweet_layout_medium_dark, null);
                    break;
                case 4:
                    convertView= LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.tweet_layout_compact, null);
                    break;
                case 5:
                    convertView= LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.tweet_layout_compact_dark, null);
                    break;
                case 6:
                    convertView= LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.tweet_layout_thumbnail, null);
                    break;
                case 7:
                    convertView= LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.tweet_layout_thumbnail_dark, null);
                    break;
            }

            // All views are looked up once per inflation and cached in the holder, which is stored
            // as the view's tag.
            hold.name = (TextView) convertView
                    .findViewById(R.id.tweet_layout_header_textView);

            hold.screenName = (TextView) convertView
                    .findViewById(R.id.tweet_layout_header_textView2);

            hold.text = (EmojiconTextView) convertView
                    .findViewById(R.id.tweet_layout_status_text_view);
            hold.time = (TextView) convertView
                    .findViewById(R.id.tweet_layout_header_textView3);
            hold.metadataText=(TextView) convertView
                    .findViewById(R.id.tweet_layout_metadata_textView);
            hold.statusImage = (ImageView) convertView
                    .findViewById(R.id.status_imageView);
            hold.userImage = (ImageView) convertView
                    .findViewById(R.id.tweet_layout_header_user_image);

            hold.reply = (ImageView) convertView
                    .findViewById(R.id.tweet_layout_buttons_reply);
            hold.favorite = (ImageView) convertView
                    .findViewById(R.id.tweet_layout_buttons_favorite);
            hold.reTweet = (ImageView) convertView
                    .findViewById(R.id.tweet_layout_buttons_retweet);
            hold.share = (ImageView) convertView
                    .findViewById(R.id.tweet_layout_buttons_share);
            hold.header = convertView.findViewById(R.id.tweet_header);
            hold.footer = convertView
                    .findViewById(R.id.tweet_layout_buttons_parent);
            hold.tweetOptions = (ImageView) convertView
                    .findViewById(R.id.tweet_layout_buttons_option);
             hold.metadata = convertView.findViewById(R.id.tweet_layout_metadata_parent);
            hold.favCount=(TextView)convertView

                    .findViewById(R.id.fav_count_textView);
            hold.rtCount=(TextView)convertView
                    .findViewById(R.id.retweet_count_textView);
            hold.statusImageParent=(LinearLayout)convertView
                    .findViewById(R.id.status_imageView_parent);
            hold.replyRetweetImageView=(ImageView)convertView
                    .findViewById(R.id.meta_data_reply_retweet_ImageView);
            convertView.setTag(hold);

        } else {
            hold = (Viewhldr) convertView.getTag();
        }
        final StatusWrapper wrapped_status;
        // Stays 0 for ordinary rows. For a placeholder it is the creation time that removeLoadMore
        // will later match.
        long requestTime=0;

        String metaData = "",metaData1="";
        // placeholder entries stand for a gap in the timeline that can be loaded on click
        if(statusList.get(pos).getStatus().getText().startsWith("appuser-twitter-loadmore:///?")){
            requestTime= statusList.get(pos).getStatus().getCreatedAt().getTime();
         // Even style numbers use the light placeholder and odd ones the dark one, matching the
         // tweet layouts.
         if(layoutStyle%2==0){
             convertView = LayoutInflater.from(context).inflate(
                     R.layout.load_more, null);
         }
             else {
             convertView = LayoutInflater.from(context).inflate(
                     R.layout.load_more_dark, null);
         }
            // Marks this view so that getView does not reuse it as a tweet row later.
            convertView.setTag("dirty");

            final long finalRequestTime = requestTime;
            final int finalPos = pos;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gap lies between the row above (id1, or -1 when the placeholder is
                    // first) and the row below (id2). The position is captured when the row is
                    // built, not looked up at click time.
                    long id1;
                    if(finalPos !=0)
                     id1 =  statusList.get(finalPos -1).getStatus().getId();
                    else
                    id1 = -1;
                    long id2 =  statusList.get(finalPos +1).getStatus().getId();
                    LoadBetweenTweets task=new LoadBetweenTweets(id1,id2, ACCOUNT_NO, finalRequestTime, mention);
                    task.execute();
                    // The task runs asynchronously, and only this toast is shown here.
                    Toast.makeText(context,"Loading...",Toast.LENGTH_LONG).show();

                }
            });

        }

        else
            {
                // Reset first because the holder may be recycled from a reply row, which had set
                // the reply icon.
                hold.replyRetweetImageView.setImageResource(R.drawable.rt_on);
wrapped_status = statusList.get(pos);
        Status status = wrapped_status.getStatus();

        String profileUrl;
        // For a retweet, the original author's picture is shown. The retweeter's name and screen
        // name go into the metadata, and status switches to the original, so everything below
        // shows the original tweet.
        if (!status.isRetweet()) {

            profileUrl = status.getUser().getBiggerProfileImageURL();
        } else {
            profileUrl = status.getRetweetedStatus().getUser()
                    .getBiggerProfileImageURL();

            metaData = metaData + status.getUser().getName();
            metaData1= status.getUser().getScreenName();
            status = status.getRetweetedStatus();
        }
         // Reply metadata replaces the retweet metadata when the original is also a reply. In
         // twitter4j, -1 means the status is not a reply.
         if(status.getInReplyToStatusId()!=-1){
             metaData="In reply to @"+status.getInReplyToScreenName();
             metaData1=status.getInReplyToScreenName();
             hold.replyRetweetImageView.setImageResource(R.drawable.reply_btn);
         }
            hold.screenName.setText("@" + status.getUser().getScreenName());
        hold.name.setText(status.getUser().getName());

            hold.name.setTextColor(ColorScheme.getInstance().getColorScheme(context).getHeader());
             // Counts come from the original tweet when the row is a retweet.
             hold.rtCount.setText(""+status.getRetweetCount());
             hold.favCount.setText(""+status.getFavoriteCount());
        hold.share
                .setOnClickListener(new ShareClickListener(status.getText()));
        // Default emoji size is 16 sp in pixels, used unless the "emoji_size" preference holds a
        // value.
        int emoji_size=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm);
hold.text.setEmojiconSize(preferences.getInt
        ("emoji_size",emoji_size));

            GetSpannedText spannedText=new GetSpannedText(status,context,ACCOUNT_NO);

            hold.text.setText(spannedText.getAsLinks());

            hold.text.setLinkTextColor(ColorScheme.getInstance().getColorScheme(context).getLinks());
            // setTextSize with one argument reads the value as sp, and the default is 20.
            hold.text.setTextSize(preferences.getInt("text_size", 20));
             // Handles link taps by hand. The touch point is turned into a character offset, and
             // if that offset lies inside a ClickableSpan, the span fires on release. Returning
             // false lets touches outside links reach the row.
             hold.text.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    TextView widget = (TextView) v;

                    Spannable buffer = new SpannableString(widget.getText());

                    int action = event.getAction();

                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Moves from view coordinates to text layout coordinates by removing padding
                    // and adding scroll, so that getLineForVertical and getOffsetForHorizontal get
                    // positions inside the text.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    // touches right of the line's text do not hit a link
                    int lineEnd = layout.getLineEnd(line)-1;
                    if(line==(layout.getLineCount()-1)) {
                        lineEnd += 1;
                    }
                    // Without this check, a touch in the empty space after a short line maps to
                    // the nearest offset, which could be the last link on that line.
                    if(x>layout.getPrimaryHorizontal(lineEnd)){
                        return false;
                    }
                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                    if (link.length != 0) {
                        // ACTION_UP fires the link and ACTION_DOWN only selects its range. Any
                        // other action on a link still consumes the event.
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(widget);
                        } else if (action == MotionEvent.ACTION_DOWN) {
                            Selection.setSelection(buffer,
                                    buffer.getSpanStart(link[0]),
                                    buffer.getSpanEnd(link[0]));
                        }
                        return true;
                    }
                       Selection.removeSelection(buffer);
                    return false;
                }
            });
             // metaData1 is reassigned only for retweets and replies. Otherwise it still holds the
             // empty literal it started with, and the time shown is the original tweet's.
             if(metaData1=="") {
                 hold.time.setText(new TimeSpanConverter().toTimeSpanString(status
                         .getCreatedAt()));
             }
             else {
                 // Retweet and reply rows show the time of the wrapped status, which for a retweet
                 // is when the retweet was made.
                 hold.time.setText(new TimeSpanConverter().toTimeSpanString(wrapped_status.getStatus()
                         .getCreatedAt()));

             }
hold.time.setTextColor(ColorScheme.getInstance().getColorScheme(context).getTime());

        // Plain rows have empty metadata, so the metadata strip is hidden.
        if (metaData.length() > 1) {
            hold.metadata.setVisibility(View.VISIBLE);
            hold.metadataText.setText(metaData);
        final String finalMeta = metaData1;
        hold.metadata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW);

                    // Opens an app URI carrying the account and the retweeter's or replied-to
                    // screen name, for whatever activity handles it.
                    i.setData(Uri.parse("example-twitter-mention:///?account="+ACCOUNT_NO+"&mention="+ finalMeta));
                    context.startActivity(i);
                }

            });
        } else {
            hold.metadata.setVisibility(View.GONE);
        }

        // Layouts that hide the profile picture skip loading it.
        if (hold.userImage.getVisibility() == View.VISIBLE) {
            // Medium styles 2 and 3 get square profile pictures; the other styles get rounded
            // ones.
            if(layoutStyle==2 || layoutStyle==3) {
                ImageLoader.getInstance().displayImage(
                        profileUrl, hold.userImage, hold.options1);

            }
            else {
                ImageLoader.getInstance().displayImage(
                        profileUrl, hold.userImage, hold.options2);

            }
        }

        int c = 0;
        // Hidden by default and shown once there is media, because a recycled holder may still
        // show an earlier row's images.
        hold.statusImageParent.setVisibility(View.GONE);
        ViewGroup.LayoutParams layParams=hold.statusImage.getLayoutParams();
        List<TwitterMediaEntity> media_urls= TwitterMediaEntity.createMediaEntity(status);

        // Compact styles 4 and 5 show no media. Their parent stays hidden and keeps any old
        // children.
        if (layoutStyle != 4 && layoutStyle != 5){
            hold.statusImageParent.removeAllViews();


            for (TwitterMediaEntity media:media_urls){

                hold.statusImageParent.setVisibility(View.VISIBLE);


                // Non-Twitter media assumes row width by 300, so its height becomes 300 px
                // whatever the width is. For Twitter media a LARGE size of 2048x1024 gives a =
                // 0.5, and with width 1038 the height is 519 px.
                int width_temp = width;
                int height_temp = 300;
                if (media.getSource() == TwitterMediaEntity.Source.TWITTER) {
                    width_temp = media.getSize(TwitterMediaEntity.Size.LARGE)
                            .getWidth();
                    height_temp = media.getSize(TwitterMediaEntity.Size.LARGE)
                            .getHeight();
                }
                float a = (float) height_temp / width_temp;
                int height_pixels;
                height_pixels = (int) (width * a);

                ForegroundImageView image=new ForegroundImageView(context);

                // Any media that is neither a photo nor a YVIDEO gets the GIF overlay. The click
                // handler below tests the same condition.
                if(media.getType()!= TwitterMediaEntity.TwType.PHOT0 && media.getType()!=TwitterMediaEntity.TwType.YVIDEO)
                    image.setForegroundResource(R.drawable.gif_foreg);

                LinearLayout.LayoutParams imageParams;

                // Only styles 0 and 1 use the computed size. The other styles reuse the status
                // image's layout params object for every image, so the margin set below applies to
                // that shared object.
                if(layoutStyle!=0&&layoutStyle!=1)
                    imageParams=(LinearLayout.LayoutParams) layParams;
                else
                    imageParams=new LinearLayout.LayoutParams(width, height_pixels);

                // Adds a 10 px top gap before every image except the first.
                if(c>0)
                    imageParams.setMargins(0,10,0,0);
                image.setLayoutParams(imageParams);

                hold.statusImageParent.addView(image,c);

                // The image size follows the style: MEDIUM with rounded corners for 0/1, SMALL
                // bounded by imageMaxWidth and imageMaxHeight for 2/3, and THUMB for 6/7.
                if (layoutStyle == 1 ||layoutStyle == 0) {

                    ImageLoader.getInstance().displayImage(
                            media.getMediaUrl(TwitterMediaEntity.Size.MEDIUM),image,hold.options);
                } else if (layoutStyle == 2 ||layoutStyle == 3) {

                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true).cacheOnDisk(true)
                            .displayer(new AskDisplayer(imageMaxHeight,imageMaxWidth))
                            .build();

                    ImageLoader.getInstance().displayImage(
                            media.getMediaUrl(TwitterMediaEntity.Size.SMALL),image, options);

                } else if (layoutStyle == 6 || layoutStyle == 7) {
                    ImageLoader.getInstance().displayImage(
                            media.getMediaUrl(TwitterMediaEntity.Size.THUMB),image, hold.options);
                }
                final TwitterMediaEntity tm = media;
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on GIF-type media open a store page instead of playing them.
                        if(media.getType()!= TwitterMediaEntity.TwType.PHOT0&&media.getType()!= TwitterMediaEntity.TwType.YVIDEO){

                            Toast.makeText(context,"Buy Pro Version to play GIFs",Toast.LENGTH_LONG).show();

                            Intent browserIntent1 = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.example.blazeapppro"));
                            context.startActivity(browserIntent1);
                        }

                        else{
                        final Intent i;
                        // A value of 1000 in "choose_photo_size" means no fixed size was chosen.
                        // The size then comes from the "openimagesize" store, and if that also
                        // holds 1000, the user is asked with ChoosePhotoSizeActivity.
                        int key=Integer.valueOf(preferences.getString(
                                "choose_photo_size",String.valueOf(1000)));
                        SharedPreferences switch_pref=context.getSharedPreferences
                                ("openimagesize",0);
                        int m=switch_pref.getInt("imagesize",1000);

                        if(key==1000){
                            if(m==1000){
                                i = new Intent(context, ChoosePhotoSizeActivity.class);
                                i.putExtra("mediaEntity",tm);
                                context.startActivity(i);
                            }
                            else {
                                i = new Intent(context, ShowPhotoActivity.class);
                                i.putExtra("currentType", m);
                                i.putExtra("initialType", m);
                                i.putExtra("mediaEntity",tm);
                                context.startActivity(i);


                            }
                        }

                        else {
                            // A fixed preference opens the viewer directly, with that size as both
                            // the current and the initial type.
                            i = new Intent(context, ShowPhotoActivity.class);
                            i.putExtra("currentType", key);
                            i.putExtra("initialType", key);
                            i.putExtra("mediaEntity",tm);
                            context.startActivity(i);

                        }
                    }}
                });
                c++;
            }
        }

        // Replies target the original tweet and its author when the row is a retweet.
        hold.reply.setOnClickListener(new ReplyClickListener(status.getId(),status.getUser().getScreenName()));
        // Both branches attach the same favorite listener, built from the wrapped row, not from
        // the original status.
        if(metaData1=="")
              hold.favorite.setOnClickListener(new FavoriteClickListner(statusList.get(pos),pos));
            else {
                hold.favorite.setOnClickListener(new FavoriteClickListner(statusList.get(pos),pos));
        }
        hold.reTweet.setOnClickListener(new ReTweetClickListener(statusList.get(pos),pos,hold.text));
        // Icons reflect the original tweet's flags. Transient flags set by the listeners below
        // override these to show actions still pending.
        if(status.isRetweeted())
            hold.reTweet.setImageResource(R.drawable.rt_on);
        else
            hold.reTweet.setImageResource(R.drawable.rt_off);
        if(status.isFavorited())
            hold.favorite.setImageResource(R.drawable.fav_on);
        else
            hold.favorite.setImageResource(R.drawable.fav_off);
        if(statusList.get(pos).isFavoriteTransient())
            hold.favorite.setImageResource(R.drawable.fav_on);
        if(statusList.get(pos).isReTweetTransient())
            hold.reTweet.setImageResource(R.drawable.rt_on);
            // Retweet rows pass the wrapped status, so the options menu can also offer muting
            // retweets from the retweeter.
            if(metaData1=="")
                hold.tweetOptions.setOnClickListener(new TweetOptionsClickListener(status));
            else
                hold.tweetOptions.setOnClickListener(new TweetOptionsClickListener(wrapped_status.getStatus()));

            // Full and compact styles make the picture, name and screen name open the profile;
            // other styles make only the picture do so. In both cases it is the original author's
            // profile.
            if(layoutStyle==0||layoutStyle==1||layoutStyle==4||layoutStyle==5){
            hold.userImage.setOnClickListener(new UserClickListener(status,context));
                hold.name.setOnClickListener(new UserClickListener(status,context));
            hold.screenName.setOnClickListener(new UserClickListener(status,context));

        }
        else{
            hold.userImage.setOnClickListener(new UserClickListener(status,context));
        }

        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

    }

    /**
     * Views looked up once per inflated row, plus image options built per holder. options carries
     * rounded corners with EXACTLY scaling and is used for media in styles 0/1 and 6/7. options1
     * is used for square profile pictures in styles 2/3, and options2 for rounded profile pictures
     * in the other styles.
     */
    private class Viewhldr {
        EmojiconTextView text;
        public TextView name, screenName, time;
        public ImageView statusImage, userImage, reply, favorite, reTweet,
                share,tweetOptions,replyRetweetImageView;
        public View header, footer,metadata;
        public TextView metadataText,favCount,rtCount;
        public LinearLayout statusImageParent;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(7))
                .imageScaleType(ImageScaleType.EXACTLY).build();
        DisplayImageOptions options1 = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true)

                .build();
        DisplayImageOptions options2 = new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(true)
                .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(7))
                .build();


    }

    /**
     * Opens the user screen for the author of the status given, passing the user object and the
     * account index.
     */
    private class UserClickListener implements View.OnClickListener{
        Status status;Context context;private UserClickListener(Status status,Context context){
            this.status=status;
        this.context=context;
    }

        @Override
        public void onClick(View v) {
    Intent i=new Intent(context, TwitterUserActivity.class);
            i.putExtra("user", status.getUser());
            i.putExtra("ACCOUNT_NO",ACCOUNT_NO);
            context.startActivity(i);
        }
    }
    /**
     * Builds a popup of mute choices for the original tweet's hashtags, mentions and author. When
     * the tweet was shown as a retweet, it also offers muting that retweeter. Any selection posts
     * a MuteEvent.
     */
    private class TweetOptionsClickListener implements View.OnClickListener{
      Status status;Status parentStatus;
        private TweetOptionsClickListener(Status status) {

       // parentStatus stays null for non-retweets, and addMuteOptions uses that to leave out the
       // retweeter option.
       if(!status.isRetweet())
         this.status=status;
            else {
           parentStatus=status;
           this.status=status.getRetweetedStatus();
       }
        }
        @Override
        public void onClick(View v){
            PopupMenu popup;
            popup=new PopupMenu(context,v);
                Menu m = popup.getMenu();

                addMuteOptions(m,status);

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id=item.getItemId();
                    // Item 12345 mutes the author, and item 123 mutes retweets from the retweeter.
                    // Any other item is matched by group below.
                    if(id==12345)
                        TwitterMuteHandler.getHandler().addUserMute(status.getUser(),ACCOUNT_NO);
                    if(id==123)
                        TwitterMuteHandler.getHandler().addUserRetweetMute(parentStatus.getUser(),ACCOUNT_NO);
                    String text;
                    int groupId=item.getGroupId();
                    switch (groupId){
                        // Groups 1234 and 1245 hold the hashtag and mention items. Each title has
                        // its "mute #" or "mute @" prefix removed, and the prefix character is put
                        // back before the text is stored.
                        case 1234:
                            text = item.getTitle().toString();
                            String hash=text.replace("mute #","");
                            TwitterMuteHandler.getHandler().addTextMute("#"+hash,ACCOUNT_NO);
                            break;
                        case 1245:
                          text = item.getTitle().toString();
                            hash=text.replace("mute @","");
                            TwitterMuteHandler.getHandler().addTextMute("@"+hash,ACCOUNT_NO);

                            break;
                    }
                    // Posted after every selection, including items that changed nothing.
                    AskBus.getInstance().post(new MuteEvent(ACCOUNT_NO,false));
                    return true;
                }



            });
            popup.show();
        }
        private void addMuteOptions(Menu m,Status s){
            HashtagEntity[] hash= s.getHashtagEntities();
            UserMentionEntity[] mentions=s.getUserMentionEntities();

            // Item ids are offset by 1000 for hashtags and 2000 for mentions, so they stay clear
            // of the fixed ids 12345 and 123 for up to 1000 entries each.
            for(int i=0;i<hash.length;i++)
                m.add(1234,i+1000,i,"mute #"+hash[i].getText());
            for(int i=0;i<mentions.length;i++)
                m.add(1245,i+2000,i,"mute @"+mentions[i].getText());
            m.add(4321,12345,5,"mute user @"+status.getUser().getScreenName());
            if(parentStatus!=null)
            m.add(4310,123,5,"mute retweets from @"+parentStatus.getUser().getScreenName());
        }
    }
    /**
     * Toggles the given footer between visible and gone on each click.
     */
    private class ViewClickListener implements View.OnClickListener{
        View footer;
        private ViewClickListener(View footer){
            this.footer=footer;
        }
        @Override
        public void onClick(View v){
            if(footer.getVisibility() == View.GONE)

                footer.setVisibility(View.VISIBLE);
            else
                footer.setVisibility(View.GONE);
        }

    }
    /**
     * Shares the text given through an ACTION_SEND plain-text intent. Only text is added to the
     * intent; text_html is not.
     */
    private class ShareClickListener implements View.OnClickListener {


        String text="";
        String text_html="";

        private  ShareClickListener(String text){
            this.text=text;
        }
        private ShareClickListener(String text,String text_html){

            this.text=text;
            this.text_html=text_html;

        }
        @Override
        public void onClick(View v) {

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, text);
            context.startActivity(share);
        }

    }
    /**
     * Opens the tweet editor with the id and screen name to reply to, plus the account index.
     */
    private class ReplyClickListener implements View.OnClickListener{
        long replyId=0;
        String replyName;
        private ReplyClickListener(long id,String name){
            this.replyId=id;
            this.replyName=name;
        }
        @Override
        public void onClick(View v) {
            Intent i=new Intent(context,TweetBuilder.class);
            i.putExtra("ACCOUNT_NO",ACCOUNT_NO);
            i.putExtra("replyId",replyId);
            i.putExtra("replyName",replyName);
            context.startActivity(i);
        }
    }
    /**
     * Shows a popup with retweet, copy and quote for the row. Retweet toggles against the original
     * tweet, while pos points into statusList for the transient flag.
     */
    private class ReTweetClickListener implements View.OnClickListener{

        StatusWrapper status;
        int pos;
        TextView textView;
        private ReTweetClickListener(StatusWrapper status, int i, TextView text ){
            this.status=status;
        pos=i;
            textView=text;
        }
        @Override
        public void onClick(View v) {
            Status status1=status.getStatus();
            if(status1.isRetweet())
                status1=status1.getRetweetedStatus();
final Status finalStatus = status1;
            PopupMenu popup=new PopupMenu(context,v);
            Menu m=popup.getMenu();
            m.add(100,123,0,"retweet");
            m.add(100,124,1,"copy");
            m.add(100,125,2,"quote");

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case 123:
                            // A retweet is started only when none is pending and the original is
                            // not yet retweeted. Otherwise the call is made with false and the
                            // pending mark is cleared, so a second tap undoes the first.
                            if (!status.isReTweetTransient() && !finalStatus.isRetweeted()) {
                                RetweetAndFavorite.startActionReTweet(context, finalStatus,ACCOUNT_NO, "really", true);
                                statusList.get(pos).setReTweetTransient(true);
                                ((ImageView) v).setImageResource(R.drawable.rt_on);

                            } else {
                                RetweetAndFavorite.startActionReTweet(context, finalStatus,ACCOUNT_NO, "really", false);
                                statusList.get(pos).setReTweetTransient(false);
                                ((ImageView) v).setImageResource(R.drawable.rt_off);

                            }
                            break;
                        case 124:
                            ClipboardManager clipboard=(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            // Copies the text shown in the row's text view, as bound when the
                            // listener was created.
                            ClipData clip= ClipData.newPlainText("Blaze For Twitter", textView.getText());
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(context,"copied",Toast.LENGTH_SHORT).show();
                            break;
                        case 125:
                            Intent i = new Intent(context, TweetBuilder.class);
                            // The quote goes to the editor as a text extra, with the account
                            // index.
                            i.putExtra("android.intent.extra.TEXT", getQuote());
                            i.putExtra("ACCOUNT_NO",ACCOUNT_NO);
                            context.startActivity(i);

                            break;
                    }
                    return true;
                }



            });
            popup.show();
        }
        private String getQuote(){
            String quote="@"+status.getStatus().getUser().getScreenName()+":"+"\""+status.getStatus().getText()+"\"";
            return quote;
        }
    }
    /**
     * Toggles a favorite on the original tweet. The transient flag in the row's wrapper marks a
     * favorite that was sent but not yet reflected in the status.
     */
    private class FavoriteClickListner implements View.OnClickListener{

        StatusWrapper status;
        int pos;
        private FavoriteClickListner(StatusWrapper status,int i){
            this.status=status;
            pos=i;
        }
        @Override
        public void onClick(View v) {
            Status status1=status.getStatus();
            if(status1.isRetweet())
                status1=status1.getRetweetedStatus();



            // Three cases: with nothing pending and the tweet not favorited, a favorite is sent
            // and marked pending. With nothing pending and the tweet already favorited, an
            // unfavorite is sent. With a favorite pending, it is undone and the mark cleared.
            if(!status.isFavoriteTransient() ){if(!status1.isFavorited()){
                RetweetAndFavorite.startActionFavorite(context,status1 ,ACCOUNT_NO, "really", true);

                statusList.get(pos).setFavoriteTransient(true);
                ((ImageView) v).setImageResource(R.drawable.fav_on);}
                else{
                    RetweetAndFavorite.startActionFavorite(context, status1,ACCOUNT_NO, "really", false);
                    statusList.get(pos).setFavoriteTransient(false);

                    ((ImageView) v).setImageResource(R.drawable.fav_off);


                }


            } else{
RetweetAndFavorite.startActionFavorite(context, status1,ACCOUNT_NO, "really", false);
statusList.get(pos).setFavoriteTransient(false);
                ((ImageView) v).setImageResource(R.drawable.fav_off);

            }

        }



    }











}
