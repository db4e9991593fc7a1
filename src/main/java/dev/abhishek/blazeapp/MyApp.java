/*
 * Application subclass that on creation publishes itself as a static singleton, configures the
 * shared image loader, then starts crash reporting and analytics. It also acts as in-memory
 * storage shared across screens: a home and a mention list for each of three account slots,
 * numbered 0 to 2, and one current Activity reference. Callers fill the lists with the setters and
 * read them back later; nothing here loads, copies or clears them.
 */
package dev.abhishek.blazeapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.List;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

/**
 * ACRA reads this annotation during init: reports go out as JSON by HTTP PUT to formUri with
 * basic-auth login, and TOAST mode shows the crash_toast_text string.
 */
@ReportsCrashes(
                formKey = "",
                formUri = "https://crash-reports.example/acra-myapp/_design/acra" +
                        "-storage/_update/report",
                formUriBasicAuthLogin = "crash-reporter",
                formUriBasicAuthPassword = "YOUR_REPORT_PASSWORD",
                httpMethod = HttpSender.Method.PUT,
                reportType = HttpSender.Type.JSON,
                mode = ReportingInteractionMode.TOAST,
                resToastText = R.string.crash_toast_text //optional, displayed as soon as the crash
                //occurs, before collecting data which can take a few seconds
                )
public class MyApp extends Application {

    /** Signature permission that the app's broadcast receivers require of a sender (see the manifest). */
    public static final String BROADCAST_PERMISSION = "dev.abhishek.blazeapp.permission.BROADCAST";

    /**
     * Stays referenced until setActivity is called again; nothing here clears it.
     */
    Activity activity;
    /**
     * One home and one mention list per account slot, each null until its setter runs.
     */
    List<StatusWrapper> homeList2,homeList1,homeList0,mentionList2,mentionList1,mentionList0;

    /**
     * Only slots 0, 1 and 2 are stored; any other accountNo falls through the switch and is
     * silently ignored.
     */
    public void setHomeList(List<StatusWrapper> homeList, int accountNo) {
        switch (accountNo){
            case 0 : homeList0= homeList;
                    break;
            case 1 : homeList1= homeList;
                    break;
            case 2 : homeList2= homeList;
                    break;
        }
    }

    /**
     * Returns null for an unset slot or any accountNo outside 0 to 2, so callers must check before
     * use.
     */
    public List<StatusWrapper> getHomeList(int accountNo) {
        switch (accountNo){
            case 0 : return homeList0;
            case 1 : return homeList1;
            case 2 : return homeList2;

        }
        return null;
    }

    public List<StatusWrapper> getMentionList(int accountNo) {
        switch (accountNo){
            case 0 : return mentionList0;
            case 1 : return mentionList1;
            case 2 : return mentionList2;

        }
        return null;
    }

    public void setMentionList(List<StatusWrapper> mentionList, int accountNo) {
        switch (accountNo){
            case 0 : mentionList0= mentionList;
                break;
            case 1 : mentionList1= mentionList;
                break;
            case 2 : mentionList2= mentionList;
                break;
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance and getContext work as soon as onCreate has begun.
        singleton = this;
        // Four low-priority threads take requests newest first (LIFO), memory cache gets 8 percent
        // of available memory, and disk files are named by MD5 hash with a 10 MB cap.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(Thread.MIN_PRIORITY)
                .threadPoolSize(4)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCacheSizePercentage(8)
                .diskCacheSize(10 * 1024 * 1024) //10mb
                .build();
        // Must happen before any ImageLoader display or load call, which is why it runs in
        // onCreate.
        ImageLoader.getInstance().init(config);
        // The following line triggers the initialization of ACRA
        ACRA.init(this);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
    }
    private static MyApp singleton;

    public static MyApp getInstance(){
        return singleton;
    }

    /**
     * Precondition: onCreate must have run, because singleton is dereferenced without a null
     * check.
     */
    public static  Context getContext(){
        return singleton.getApplicationContext();
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
