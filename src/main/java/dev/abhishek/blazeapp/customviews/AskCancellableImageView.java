/*
 * Wraps an image with a cancel button that is visible only while an image is shown. setBitmap or
 * setBitmapFile shows the image and the button, and removeBitmap clears both. Tapping the button
 * only tells the listener; the view keeps its image until the listener's owner calls removeBitmap.
 */
package dev.abhishek.blazeapp.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import dev.abhishek.blazeapp.R;

import java.io.File;

public class AskCancellableImageView extends RelativeLayout {

    ImageView image;
    ImageButton cancel;

    Listener listener;

    public AskCancellableImageView(Context context) {
        this(context, null);
    }

    public AskCancellableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AskCancellableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        View view = LayoutInflater.from(context).inflate(R.layout.cancellable_image_view_layout, null);
        image = (ImageView) view.findViewById(R.id.image);
        cancel = (ImageButton)view.findViewById(R.id.imageButton);
        addView(view);

        // The listener is read at tap time, so it may be set at any point after construction. With
        // none set, a tap does nothing.
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.cancelled();
            }
        });
    }

    public void setBitmap(Bitmap bitmap){
        image.setImageBitmap(bitmap);
        cancel.setVisibility(VISIBLE);
    }

    public void setBitmapFile(File file){
        // The file scheme is put in front of the absolute path so ImageLoader reads the image from
        // local storage. These options ask for no caching and clear the old image first.
        ImageLoader.getInstance().displayImage("file:///" + file.getAbsolutePath(), image,
                new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
                        .imageScaleType(ImageScaleType.EXACTLY).build());
        cancel.setVisibility(VISIBLE);
    }

    public void removeBitmap(){
        image.setImageBitmap(null);
        cancel.setVisibility(GONE);
    }

    public ImageView getImageView(){
        return image;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Called when the cancel button is tapped.
     */
    public static interface Listener{
        public void cancelled();
    }
}
