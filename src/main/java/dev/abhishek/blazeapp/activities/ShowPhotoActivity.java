/*
 * Shows one image full-screen with pinch zoom, plus buttons to save it to a file or share it. The
 * image comes either from a tweet media entity, at a size chosen by intent extras, or from a plain
 * "url" extra. Both paths load through Universal Image Loader into the same ImageView. On
 * completion each path keeps the bitmap for saving, records a file Uri for sharing and attaches a
 * PhotoViewAttacher. With an entity, a thumbnail load is issued first and then the requested size.
 * A main-thread handler re-applies the full-screen window flag on a timer, and an event-bus
 * subscription warns when the network drops.
 */
package dev.abhishek.blazeapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.nispok.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.Constants;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.activities.util.SystemUiHider;
import dev.abhishek.blazeapp.helpers.CheckConnection;
import dev.abhishek.blazeapp.helpers.SaveDataToFile;
import dev.abhishek.blazeapp.helpers.TwitterMediaEntity;
import dev.abhishek.blazeapp.ottoEvents.NetworkChanged;

import java.io.File;
import java.util.UUID;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowPhotoActivity extends Activity{

    private final static boolean TOGGLE_ON_CLICK = true;

    /**
     * Window flag re-applied by mHideRunnable each time a hide fires.
     */
    private final static int HIDER_FLAGS = WindowManager.LayoutParams.FLAG_FULLSCREEN;

    private final static boolean AUTO_HIDE = true;
    private final static int AUTO_HIDE_DELAY_MILLIS = 3000;

    private SystemUiHider mSystemUiHider;

    private PhotoViewAttacher attacher;
    ImageView imageView;
    Bitmap          bitmapOriginal;

    int currentType, initialType;

    TwitterMediaEntity entity;

    ProgressBarCircularIndeterminate progressBar;

    ImageButton saveImage, shareImage;

    /**
     * Each touch restarts the 3000 ms hide timer; returning false leaves the touch for the view's
     * own handling.
     */
    View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (AUTO_HIDE) {
                delayedHide(AUTO_HIDE_DELAY_MILLIS);
            }
            return false;
        }
    };

    /**
     * Stays null until a load completes and yields a file; the share button depends on it being
     * set.
     */
    Uri diskUri = null;

    View optionsView;
    Activity activity = this;

    /**
     * Images are cached in memory and on disk, faded in over 1000 ms, and ImageScaleType.NONE
     * keeps the loader from downscaling them, so the saved bitmap is the full decoded image.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new FadeInBitmapDisplayer(1000, true, true, false))
            .imageScaleType(ImageScaleType.NONE)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen is requested before the layout is inflated, so the photo is laid out without
        // the status bar from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_show_photo);

        imageView = (ImageView) findViewById(R.id.show_photo_photoView);
        progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.show_image_progressBar);
        saveImage = (ImageButton) findViewById(R.id.save_image_imageButton);
        shareImage = (ImageButton) findViewById(R.id.share_image_button);

        saveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving is ignored until a load has completed. A random UUID after "ask" gives
                // each save a new file name, so repeated saves do not overwrite each other.
                if(bitmapOriginal!=null) {
                    UUID uuid = UUID.randomUUID();
                    new SaveDataToFile().saveImage(bitmapOriginal, "ask"+uuid.toString());
                    Toast.makeText(activity, "saved", Toast.LENGTH_SHORT).show();
                }
            }
        });

        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the file Uri of the loaded image through ACTION_SEND; before any load
                // completes, the user gets "Not Yet Loaded" instead.
                if(diskUri!=null) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, diskUri);
                    activity.startActivity(intent);
                }
                else
                    Toast.makeText(activity, "Not Yet Loaded", Toast.LENGTH_SHORT).show();
            }
        });

        entity = (TwitterMediaEntity) getIntent().getSerializableExtra("mediaEntity");

        if(entity!=null) {
            // The defaults select the thumbnail and the large size in loadImage.
            initialType = getIntent().getIntExtra("initialType", Constants.THUMB_IMAGE);
            currentType = getIntent().getIntExtra("currentType", Constants.FULL_IMAGE);

            // The thumbnail load (initial=true) shows something quickly; the second call then
            // loads the chosen size into the same ImageView.
            loadImage(initialType, true);
            loadImage(currentType, false);
        }
        else {
            // Without a media entity, the plain "url" extra is shown; its share Uri comes from the
            // disk cache rather than a temporary file.
            loadUrlImage(getIntent().getStringExtra("url"));
        }

        if(!CheckConnection.getInstance().check()) {
            Snackbar.with(this) // context
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT) // make it shorter
                    .text("No Internet Connection") // text to be displayed
                    .swipeToDismiss(false)
                    .show(this); // activity where it is displayed
        }
        // Registered after the first connectivity check; onDestroy unregisters.
        AskBus.getInstance().register(this);
    }

    @Subscribe
    public void onNetworkChanged(NetworkChanged changed) {
        if(!CheckConnection.getInstance().check()) {
            Snackbar.with(this) // context
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT) // make it shorter
                    .text("No Internet Connection") // text to be displayed
                    .swipeToDismiss(false)
                    .show(this); // activity where it is displayed
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AskBus.getInstance().unregister(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // A zero delay hides the system UI as soon as creation finishes.
        delayedHide(0);
    }

    public void loadImage(int type, boolean initial) {
        // The thumbnail is the fallback. An initial load, or a type other than the four image
        // sizes, keeps it.
        String url = entity.getMediaUrl(TwitterMediaEntity.Size.THUMB);
        Log.i("media url", ""+ url);

        // With initial=true the type is ignored, so loadImage(FULL_IMAGE, true) still loads the
        // THUMB url.
        if(!initial) {
            switch (type) {
                case Constants.THUMB_IMAGE:
                    url = entity.getMediaUrl(TwitterMediaEntity.Size.THUMB);
                    break;

                case Constants.SMALL_IMAGE:
                    url = entity.getMediaUrl(TwitterMediaEntity.Size.SMALL);
                    break;

                case Constants.NORMAL_IMAGE:
                    url = entity.getMediaUrl(TwitterMediaEntity.Size.MEDIUM);
                    break;

                case Constants.FULL_IMAGE:
                    url = entity.getMediaUrl(TwitterMediaEntity.Size.LARGE);
                    break;
            }
        }



        // The progress bar appears when loading starts and is hidden only on completion. Failure
        // and cancellation do nothing, so the bar stays visible if the image never arrives.
        ImageLoader.getInstance().displayImage(url, imageView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // A new attacher is created on every completion, so after the thumbnail and the
                // larger image both finish, the zoom handler matches the image shown last.
                attacher = new PhotoViewAttacher(imageView);
                progressBar.setVisibility(View.GONE);
                bitmapOriginal = bitmap;

                Log.i("image url", "" + s);

                // The bitmap is written to a temporary image for sharing. A null result keeps the
                // Uri from an earlier load, such as the thumbnail.
                Uri uri = new SaveDataToFile().setTempImage(bitmap);
                if(uri!=null)
                    diskUri = uri;

                if(diskUri!=null)
                    Log.i("image url to disk", diskUri.toString());
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * Like loadImage, but the share Uri is built from the loader's disk-cache file for the url.
     */
    private void loadUrlImage(String url) {

        ImageLoader.getInstance().displayImage(url, imageView, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        attacher = new PhotoViewAttacher(imageView);
                        progressBar.setVisibility(View.GONE);
                        bitmapOriginal = bitmap;

                        Log.i("image url", "" + s);

                        // No cache file for the url means diskUri stays null and sharing keeps
                        // showing "Not Yet Loaded".
                        File file = ImageLoader.getInstance().getDiskCache().get(s);
                        if(file!=null)
                            diskUri = Uri.parse("file:///" + file.getAbsolutePath());

                        if(diskUri!=null)
                            Log.i("image url to disk", diskUri.toString());
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                }
        );
    }

    /**
     * Created as a field during construction on the main thread, so the hide runnable runs on the
     * UI thread and may change window flags.
     */
    Handler mHideHandler = new Handler();
    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            ShowPhotoActivity.this.getWindow().setFlags(HIDER_FLAGS, HIDER_FLAGS);
        }
    };

    private void delayedHide(int delayMillis) {
        // Removing first keeps at most one hide pending; a later call replaces the earlier timer
        // instead of adding a second one.
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }
}
