/*
 * Shows one stored account with a delete button and reports taps on it as that account's id.
 * setACCOUNT loads the user through TwitterHelper, fills the picture and names, and binds the
 * delete click; before that first call the button does nothing. The listener is fetched at tap
 * time, so setDeleteListener may come before or after setACCOUNT. Without a listener, taps are
 * ignored.
 */
package dev.abhishek.blazeapp.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.helpers.AskTwitterUser;
import dev.abhishek.blazeapp.helpers.TwitterHelper;

public class AskDeleteAccountChunk extends RelativeLayout {

    CircularImageView profilePic;
    TextView name;
    TextView screenName;
    ImageView close;

    DisplayImageOptions options;
    DisplayMetrics metrics;

    ImageView delete;

    Context context;

    int account;

    DeleteListener deleteListener;

    public AskDeleteAccountChunk(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public AskDeleteAccountChunk(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public AskDeleteAccountChunk(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {

        // The 300 ms fade plays only for images fetched from the network. Copies from the memory
        // or disk cache appear at once.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(300, true, false, false))
                .resetViewBeforeLoading(true)
                .build();

        // Inflated with a null root and placed at index 0. The layout must hold a
        // CircularImageView under account_chunk_pic, or the cast fails.
        View view = LayoutInflater.from(context).inflate(R.layout.delete_account_chunk, null);
        profilePic = (CircularImageView) view.findViewById(R.id.account_chunk_pic);
        name = (TextView) view.findViewById(R.id.account_chunk_name);
        screenName = (TextView) view.findViewById(R.id.account_chunk_screenName);
        delete = (ImageView) view.findViewById(R.id.delete);
        addView(view, 0);
        invalidate();
    }

    public void setACCOUNT(int account) {
        this.account = account;
        AskTwitterUser user = TwitterHelper.getNewInstance().getTwitterAskUser(MyApp.getContext(), account);
        ImageLoader.getInstance().displayImage(user.getProfilePicUrl(), profilePic, options);
        name.setText(user.getName());
        screenName.setText("@" + user.getScreenName());
        // Each call replaces the previous click listener, so a reused row reports the id from its
        // latest setACCOUNT call. For example, after setACCOUNT(2) and then setACCOUNT(5), a tap
        // reports 5.
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.deleteClicked(account);
                }
            }
        });
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public static interface DeleteListener {
        public void deleteClicked(int accountId);
    }
}
