package dev.abhishek.blazeapp.helpers;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Scales the bitmap to the full width of the box and crops its middle to the box height when it
 * is taller.
 */
public class AskDisplayer implements BitmapDisplayer {

    int maxHeight;
    int maxWidth;

    public AskDisplayer(int maxHeight, int maxWidth) {
        this.maxHeight = maxHeight;
        this.maxWidth = maxWidth;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        int scaledHeight = Math.max(1, Math.round((float) bitmap.getHeight() * maxWidth / bitmap.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, maxWidth, scaledHeight, true);
        int height = Math.min(maxHeight, scaledHeight);
        imageAware.setImageBitmap(Bitmap.createBitmap(scaled, 0, (scaledHeight - height) / 2, maxWidth, height));
    }
}
