/*
 * Shows one stored account as a row. init inflates a layout that holds a picture and two text
 * views, and setACCOUNT looks the account up through TwitterHelper and fills them. The row shows
 * nothing until setACCOUNT is called. Calling setACCOUNT again with another id reuses the same
 * views, and the image options clear the old picture before the new one loads.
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.helpers.AskTwitterUser;
import dev.abhishek.blazeapp.helpers.TwitterHelper;

public class AskAccountChunk extends RelativeLayout {

    ImageView profilePic;
    TextView name;
    TextView screenName;

    DisplayImageOptions options;

    DisplayMetrics metrics;

    int account;


    public AskAccountChunk(Context context) {
        super(context);
        init(context);
    }

    public AskAccountChunk(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public AskAccountChunk(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }

    private void init(Context context) {

        // Images are cached in memory and on disk, scaled to the exact view size, and drawn with
        // corners rounded by a radius of 7 pixels.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(7))
                .resetViewBeforeLoading(true)
                .build();

        // The layout is inflated with a null root and added at index 0, so it is drawn below any
        // child added later.
        View view = LayoutInflater.from(context).inflate(R.layout.ask_account_chunk_layout, null);
        profilePic = (ImageView) view.findViewById(R.id.account_chunk_pic);
        name = (TextView) view.findViewById(R.id.account_chunk_name);
        screenName = (TextView) view.findViewById(R.id.account_chunk_screenName);
        addView(view, 0);
        invalidate();
    }

    public void setACCOUNT(int account){
        this.account = account;
        AskTwitterUser user = TwitterHelper.getNewInstance().getTwitterAskUser(MyApp.getContext(), account);
        ImageLoader.getInstance().displayImage(user.getProfilePicUrl(), profilePic, options);
        name.setText(user.getName());
        // An at sign is put in front of the screen name, so "jack" shows as "@jack".
        screenName.setText("@"+user.getScreenName());
    }

}
