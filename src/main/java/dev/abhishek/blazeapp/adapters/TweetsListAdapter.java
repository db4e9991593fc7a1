/*
 * Fills tweet rows from a cursor whose rows hold a serialized Twitter4J Status in a "blob" column
 * and an integer in a "num" column. newView only inflates the layout. CursorAdapter calls bindView
 * for both new and recycled views, and bindView finds the child views, deserializes the status and
 * fills in name, handle, linked text, relative time and images. Profile and media pictures load
 * asynchronously through the Universal Image Loader singleton with one shared set of display
 * options.
 */
package dev.abhishek.blazeapp.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.helpers.ColorScheme;
import dev.abhishek.blazeapp.helpers.GetSpannedText;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import twitter4j.MediaEntity;
import twitter4j.Status;
import twitter4j.util.TimeSpanConverter;

public class TweetsListAdapter extends CursorAdapter {

    /**
     * bindView reassigns these at its start, so they always point at the row being bound and hold
     * no per-row state between calls.
     */
    ImageView statusImage, userImage;
    TextView name, screenName, text, time;

    /**
     * Images are cached in memory and on disk and fade in over 500 ms. The target view is cleared
     * before loading, so a recycled row never shows the previous row's picture while the new one
     * loads.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .resetViewBeforeLoading(true)
            .displayer(new FadeInBitmapDisplayer(500))
            .build();

    public TweetsListAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.tweet_layout, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        text = (TextView) view.findViewById(R.id.tweet_layout_status_text_view);
        screenName = (TextView) view.findViewById(R.id.tweet_layout_header_textView2);
        name = (TextView) view.findViewById(R.id.tweet_layout_header_textView);
        time = (TextView) view.findViewById(R.id.tweet_layout_header_textView3);
        statusImage = (ImageView) view.findViewById(R.id.status_imageView);
        userImage = (ImageView) view.findViewById(R.id.tweet_layout_header_user_image);

        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no "blob"
        // column. The bytes must be a Java-serialized Status for the cast below to succeed.
        byte[] blob = cursor.getBlob(cursor.getColumnIndexOrThrow("blob"));
        ByteArrayInputStream inStream = new ByteArrayInputStream(blob);

        Status status = null;

        // Deserialization errors are only printed, and status is left null; such a row is left
        // unbound.
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(inStream);
            status = (Status) objectInputStream.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (status == null) return;

        text.setText(status.getText());
        time.setText(cursor.getInt(cursor.getColumnIndexOrThrow("num")) + " ");
        screenName.setText("@" + status.getUser().getScreenName());
        screenName.setOnClickListener(new UserClickListener(status, context));
        name.setText(status.getUser().getName());
        name.setOnClickListener(new UserClickListener(status, context));
        // The plain text set above is replaced with spanned text. LinkMovementMethod is what makes
        // those spans respond to taps.
        text.setText(new GetSpannedText(status, context, 0).get());
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setLinkTextColor(ColorScheme.getInstance().getColorScheme(context).getLinks());
        time.setText(new TimeSpanConverter().toTimeSpanString(status.getCreatedAt()));
        ImageLoader.getInstance().displayImage(status.getUser().getBiggerProfileImageURLHttps(), userImage, options);
        userImage.setOnClickListener(new UserClickListener(status, context));
        // The old picture is cleared and any pending load is cancelled. Without this, a recycled
        // row could keep or later receive media from the tweet it showed before, for example when
        // the new tweet has no photo.
        statusImage.setImageDrawable(null);
        ImageLoader.getInstance().cancelDisplayTask(statusImage);

        MediaEntity[] mediaEntities = status.getMediaEntities();

        // Every entity is logged, and each photo entity starts a load into the same single image
        // view. A tweet with no media leaves the view empty after the clearing above.
        for (MediaEntity media : mediaEntities) {
            Log.i("media", media.getMediaURL());
            if (media.getType().equals("photo")) {
                ImageLoader.getInstance().displayImage(media.getMediaURL(), statusImage, options);
            }
        }
    }

    /**
     * Keeps the status and context for a tapped name, handle or avatar. Every bind creates a new
     * instance for each of those three views.
     */
    private class UserClickListener implements View.OnClickListener {
        Status status;
        Context context;

        private UserClickListener(Status status, Context context) {
            this.status = status;
            this.context = context;
        }

        @Override
        public void onClick(View view) {

        }
    }
}
