package dev.abhishek.blazeapp.customviews;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A signed-in user shown as a row with picture, name and screen name, filled by its setters
 * rather than from a stored account.
 */
public class AskUserChunk extends AskAccountChunk {

    public AskUserChunk(Context context) {
        super(context);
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
