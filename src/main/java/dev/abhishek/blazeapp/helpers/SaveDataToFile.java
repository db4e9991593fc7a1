package dev.abhishek.blazeapp.helpers;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import dev.abhishek.blazeapp.MyApp;

/**
 * Writes bitmaps as JPEG files on the shared storage, where the gallery and other apps can read
 * them.
 */
public class SaveDataToFile {

    /**
     * Saves a copy in the Pictures folder and lets the gallery list it.
     */
    public void saveImage(Bitmap bitmap, String name) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        if (write(bitmap, file))
            MediaScannerConnection.scanFile(MyApp.getContext(), new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * Writes the one temporary image that is handed to other apps when sharing, and returns its
     * URI, or null when it could not be written.
     */
    public Uri setTempImage(Bitmap bitmap) {
        File dir = MyApp.getContext().getExternalCacheDir();
        if (dir == null)
            return null;
        File file = new File(dir, "share_image.jpg");
        return write(bitmap, file) ? Uri.fromFile(file) : null;
    }

    private boolean write(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
