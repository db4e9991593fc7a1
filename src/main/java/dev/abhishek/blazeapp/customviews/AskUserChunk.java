package dev.abhishek.blazeapp.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import dev.abhishek.blazeapp.R;

/**
 * A signed-in user shown as a row with picture, name and screen name, filled by its setters
 * rather than from a stored account.
 */
public class AskUserChunk extends RelativeLayout {

    ImageView profilePic;
    TextView name;
    TextView screenName;

    DisplayImageOptions options;

    public AskUserChunk(Context context) {
        super(context);
        init(context);
    }

    public AskUserChunk(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    private void init(Context context) {
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(7))
                .resetViewBeforeLoading(true)
                .build();

        View view = LayoutInflater.from(context).inflate(R.layout.ask_account_chunk_layout, null);
        profilePic = (ImageView) view.findViewById(R.id.account_chunk_pic);
        name = (TextView) view.findViewById(R.id.account_chunk_name);
        screenName = (TextView) view.findViewById(R.id.account_chunk_screenName);
        addView(view, 0);
    }

    public void setImage(String url) {
        ImageLoader.getInstance().displayImage(url, profilePic, options);
    }

    public void setName(String name) {
        this.name.setText(name);
    }

    public void setScreenName(String screenName) {
        this.screenName.setText(screenName);
    }
}
