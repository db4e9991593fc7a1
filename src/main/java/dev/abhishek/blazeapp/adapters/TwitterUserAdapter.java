/*
 * Shows Twitter4J users as rows with handle, name and a rounded profile picture. Users can be
 * added at the front with addUser or at the end with addMoreUser. As with any BaseAdapter, the
 * list view only redraws after notifyDataSetChanged. The dark flag is fixed in the constructor
 * from the "tweet_layout" preference and only changes the row background. Each getView call
 * inflates a new row.
 */
package dev.abhishek.blazeapp.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.helpers.ColorScheme;

import java.util.ArrayList;
import java.util.List;

import twitter4j.User;

public class TwitterUserAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's list, so both add methods also change the
     * caller's list.
     */
    List<User> userList = new ArrayList<User>();
    /**
     * Pictures are stretched to the view bounds, get rounded corners with radius 7, are cached in
     * memory and on disk, and the view is cleared before each load.
     */
    DisplayImageOptions options= new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .displayer(new RoundedBitmapDisplayer(7))
            .resetViewBeforeLoading(true)
            .build();
    boolean dark = false;
    Context context;
    private int ACCOUNT_NO;
    SharedPreferences preferences;

    public TwitterUserAdapter(List<User> userList, Context context, int ACCOUNT_NO) {
        this.userList = userList;
        this.context = context;
        this.ACCOUNT_NO = ACCOUNT_NO;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An odd value such as "1" selects dark and an even one such as "0" selects light.
        // Integer.valueOf throws NumberFormatException on non-numeric text. layoutStyle is
        // declared further down, but because it has no initializer the value set here is kept.
        layoutStyle = Integer.valueOf(preferences.getString("tweet_layout", "0"));

        if(layoutStyle%2 == 0) {
            dark = false;
        } else {
            dark = true;
        }
    }

    int layoutStyle;


    public void addUser(User user) {
        // Inserting at index 0 puts the new user at the top of the list.
        userList.add(0, user);
    }


    public void addMoreUser(User user) {
        // Adding at index size() appends the user after the current last one.
        userList.add(userList.size(), user);
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The user's numeric id is stable when users are inserted at the front, unlike a position.
        return userList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final User user = userList.get(position);
        final View cView = LayoutInflater.from(parent.getContext()).inflate(R.layout.twitter_user, null);

        TextView username = (TextView) cView.findViewById(R.id.twitter_user_screenName);
        TextView name = (TextView) cView.findViewById(R.id.twitter_user_name);
        ImageView profilePic = (ImageView) cView.findViewById(R.id.twitter_user_imageView);

        username.setText("@" + user.getScreenName());
        name.setText(user.getName());
        name.setTextColor(ColorScheme.getInstance().getColorScheme(context).getHeader());

        ImageLoader.getInstance().displayImage(user.getProfileImageURL(), profilePic, options);

        // Only dark rows get an explicit background. Light rows keep whatever the layout defines.
        if(dark) {
            cView.setBackgroundColor(context.getResources().getColor(R.color.dark_background));
        }

        return cView;
    }
}
