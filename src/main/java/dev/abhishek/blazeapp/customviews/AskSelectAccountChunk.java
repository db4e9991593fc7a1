/*
 * Shows one stored account with a checkbox and reports checking or unchecking it as that account's
 * id. setACCOUNT loads the user through TwitterHelper, fills the picture and names, and sets the
 * box to the given state. Only then does it attach a listener, so only user changes are reported.
 * A row can be reused for another account by calling setACCOUNT again.
 */
package dev.abhishek.blazeapp.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class AskSelectAccountChunk extends RelativeLayout {

    CircularImageView profilePic;
    TextView name;
    TextView screenName;
    ImageView close;
    CheckBox checkBox;

    DisplayImageOptions options;
    DisplayMetrics metrics;

    int account;

    SelectionListener selectionListener;

    Context context;

    public AskSelectAccountChunk(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public AskSelectAccountChunk(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public AskSelectAccountChunk(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {

        // Same options as the delete row: exact scaling, memory and disk caching, and a 300 ms
        // fade only for images freshly downloaded.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(300, true, false, false))
                .resetViewBeforeLoading(true)
                .build();

        // The layout must provide a CircularImageView at account_chunk_pic and a CheckBox at
        // select_account_checkBox, or the casts fail.
        View view = LayoutInflater.from(context).inflate(R.layout.select_account_chunk, null);
        profilePic = (CircularImageView) view.findViewById(R.id.account_chunk_pic);
        name = (TextView) view.findViewById(R.id.account_chunk_name);
        screenName = (TextView) view.findViewById(R.id.account_chunk_screenName);
        checkBox = (CheckBox) view.findViewById(R.id.select_account_checkBox);

        addView(view, 0);
        invalidate();
    }

    public void setACCOUNT(int account, boolean selected) {
        this.account = account;
        AskTwitterUser user = TwitterHelper.getNewInstance().getTwitterAskUser(MyApp.getContext(), account);
        ImageLoader.getInstance().displayImage(user.getProfilePicUrl(), profilePic, options);
        name.setText(user.getName());
        screenName.setText("@" + user.getScreenName());
        // The box is checked with no listener attached (an earlier account's is dropped first), so
        // restoring the initial state reports no account as selected or deselected.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(selected);
        // The new listener captures this call's account. After setACCOUNT(3, false), checking the
        // box reports accountSelected(3) and clearing it reports accountDeSelected(3).
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // selectionListener is read when the box changes, so setSelectionListener must
                // have been called before the user can toggle it.
                if (isChecked) {
                    selectionListener.accountSelected(account);
                } else {
                    selectionListener.accountDeSelected(account);
                }
            }
        });
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Each user toggle produces exactly one of these two calls, carrying the id from the latest
     * setACCOUNT.
     */
    public static interface SelectionListener {
        public void accountSelected(int accountID);

        public void accountDeSelected(int accountID);
    }
}
