/*
 * Shows an account's own Twitter profile and lets the user edit it. The fragment registers on the
 * AskBus event bus in onCreate and inflates a light or dark layout chosen by the tweet_layout
 * preference. Once both a User and the views exist, setUpUser fills in the name, counts, banner,
 * avatar, location and link. Tapping a count button starts a list or timeline activity with the
 * screen name, id and ACCOUNT_NO. Tapping an edit field opens a dialog whose result goes to
 * TwitterUserService, as does a picked avatar or banner image; an UpdatedUserEvent for the same
 * ACCOUNT_NO redraws the page on the main thread.
 */
package dev.abhishek.blazeapp.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nispok.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.Constants;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.activities.UserLists;
import dev.abhishek.blazeapp.activities.UserStatuses;
import dev.abhishek.blazeapp.activities.UsersArrayActivity;
import dev.abhishek.blazeapp.helpers.ColorScheme;
import dev.abhishek.blazeapp.ottoEvents.UpdatedUserEvent;
import dev.abhishek.blazeapp.services.TwitterUserService;

import twitter4j.User;

public class OwnProfileFragment extends Fragment {
    @InjectView(R.id.followers_button)
    Button followers;
    @InjectView(R.id.followings_button)
    Button followings;
    @InjectView(R.id.lists_button)
    Button lists;
    @InjectView(R.id.favorites_button)
    Button favorites;
    @InjectView(R.id.options)
    ImageView optionsBtn;
    /**
     * These are looked up with findViewById in onCreateView rather than injected, so onDestroyView
     * does not clear them.
     */
    ImageView profilePic;
    TextView description, location, link;
    @InjectView(R.id.textView)
    TextView linkIcon;
    @InjectView(R.id.textView1)
    TextView locationIcon;
    @InjectView(R.id.name)
    TextView name;
    @InjectView(R.id.name_edit)
    TextView name_edit;
    @InjectView(R.id.desc_edit)
    TextView desc_edit;
    @InjectView(R.id.location_edit)
    TextView location_edit;
    @InjectView(R.id.link_edit)
    TextView link_edit;
    /**
     * Shared avatar builder: onCreateView adds a rounded-corner displayer to it each time the view
     * is made and rebuilds profilePicOptions from it.
     */
    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .resetViewBeforeLoading(true);
    DisplayImageOptions profilePicOptions;
    /**
     * Banner options for the light layout: the image fades in over 1000 ms, and profile_cover_back
     * shows while loading or when the URL is empty. onCreateView replaces these options for dark
     * layouts.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .resetViewBeforeLoading(true)
            .displayer(new FadeInBitmapDisplayer(1000))
            .showImageOnLoading(R.drawable.profile_cover_back)
            .showImageForEmptyUri(R.drawable.profile_cover_back)
            .build();
    ImageView cover;
    @InjectView(R.id.screenName)
    TextView screenName;
    /**
     * Account index passed to every started activity and service call, and compared against bus
     * events so that only this account's updates redraw the page.
     */
    int ACCOUNT_NO;
    /**
     * Set in onAttach and used as the Context for intents, dialogs and the Snackbar, so those need
     * the fragment to be attached.
     */
    Activity activity;
    View view;
    /**
     * Profile currently shown; it may be set before the view exists, in which case onCreateView
     * draws it.
     */
    User user;
    Button addToList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until cancel is called, because onDestroyView does not unregister.
        // update can therefore run while no view exists, and setUpUser then skips the redraw.
        AskBus.getInstance().register(this);

    }

    /**
     * Stores the user and redraws at once. If the view isn't built yet, setUpUser ignores the call
     * and onCreateView draws the stored user later.
     */
    public void setPostUser(User user) {
        this.user = user;
        setUpUser(user);
    }

    /**
     * Stores the user without drawing it, for callers that set it before the view exists.
     */
    public void setUser(User user) {
        this.user = user;
    }

    public void setACCOUNT(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // tweet_layout is stored as a string, and parseInt throws if it holds a non-number.
        // Example: "3" gives 3 % 2 = 1, the dark layout, while "0" or "4" give the light one.
        int layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).getString("tweet_layout", "0"));
        // Odd layout numbers use the dark theme
        if (layout_no % 2 != 0) {
            view = inflater.inflate(R.layout.fragment_own_profile_dark, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_own_profile, container, false);
        }
        // Must run before the lines below, which use the injected locationIcon and linkIcon.
        ButterKnife.inject(this, view);
        // Dark layouts show plain black for loading, empty and failed banners instead of
        // profile_cover_back. This option set has no scale type and no reset-before-loading.
        if (layout_no % 2 != 0) {
            Drawable color = new ColorDrawable(Color.BLACK);
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(color)
                    .showImageOnFail(color)
                    .showImageOnLoading(color)
                    .displayer(new FadeInBitmapDisplayer(1000))
                    .build();
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Corner radius of 5dp converted to pixels and truncated by the int cast; on a screen with
        // density 2.0 that is 10 px.
        builder.displayer(new RoundedBitmapDisplayer((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm)));
        profilePicOptions = builder.build();
        profilePic = (ImageView) view.findViewById(R.id.twitter_user_profilePic);
        cover = (ImageView) view.findViewById(R.id.twitter_user_cover);
        description = (TextView) view.findViewById(R.id.twitter_user_description);
        location = (TextView) view.findViewById(R.id.twitter_user_location);
        // Icon font shared by the location and link icon labels, which are tinted below with the
        // colour scheme's header colour.
        Typeface fa = Typeface.createFromAsset(getResources().getAssets(),"fonts/fa.otf");
        locationIcon.setTypeface(fa);
        link = (TextView) view.findViewById(R.id.twitter_user_link);
        linkIcon.setTypeface(fa);
        locationIcon.setTextColor(ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getHeader());
        linkIcon.setTextColor(ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getHeader());
        // Draws a user supplied earlier through setUser or setPostUser.
        if (user != null) {
            setUpUser(user);
        }
        return view;
    }

    public void setUpUser(User user) {
        // name is null until the views are injected and again after onDestroyView. This check
        // guards every widget access below, and the call silently does nothing when it fails.
        if (name != null) {
            name.setText(user.getName());
            screenName.setText(user.getScreenName());
            ImageLoader.getInstance().displayImage(user.getProfileBannerIPadURL(), cover, options);
            ImageLoader.getInstance().displayImage(user.getOriginalProfileImageURLHttps(), profilePic, profilePicOptions);
            // A null or empty description leaves whatever text the view already held.
            if (user.getDescription() != null && user.getDescription().length() > 0) {
                description.setText(user.getDescription());
            }
            // Location and its icon are hidden together when there is no location text and shown
            // again otherwise, so switching users restores them.
            if (user.getLocation() == null || user.getLocation().length() <= 0) {
                location.setVisibility(View.GONE);
                locationIcon.setVisibility(View.GONE);
            } else {
                location.setText(user.getLocation());
                location.setVisibility(View.VISIBLE);
                locationIcon.setVisibility(View.VISIBLE);
            }
            link.setMovementMethod(new LinkMovementMethod());
            if (user.getURL() != null) {
                // Builds an anchor that targets the URL entity's URL and shows its display URL
                // after six spaces. The LinkMovementMethod set above makes the anchor tappable.
                String htmlString = "<a href=\"" + user.getURLEntity().getURL() + "\">" +
                        "      " + user.getURLEntity().getDisplayURL() + "</a>";
                link.setText(Html.fromHtml(htmlString));
                link.setVisibility(View.VISIBLE);
                linkIcon.setVisibility(View.VISIBLE);

            } else {
                link.setVisibility(View.GONE);
                linkIcon.setVisibility(View.GONE);

            }
            // The counts are written into the button labels on every call. The listeners below
            // capture the user passed in here, so a later call replaces them with listeners for
            // the new user.
            followings.setText("Followers (" + user.getFollowersCount() + ")");
            followers.setText("Followings (" + user.getFriendsCount() + ")");
            lists.setText("Lists (Listed " + user.getListedCount() + " times)");
            favorites.setText("Favorites (" + user.getFavouritesCount() + ")");
            // Each count button starts an activity with the same screen name, ACCOUNT_NO and id
            // extras. TYPE picks what UsersArrayActivity or UserStatuses loads, and UserLists gets
            // no TYPE.
            followers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, UsersArrayActivity.class);
                    intent.putExtra("screenName", user.getScreenName());
                    intent.putExtra("ACCOUNT_NO", ACCOUNT_NO);
                    intent.putExtra("TYPE", Constants.GET_FRIENDS);
                    intent.putExtra("id", user.getId());
                    startActivity(intent);
                }
            });
            followings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, UsersArrayActivity.class);
                    intent.putExtra("screenName", user.getScreenName());
                    intent.putExtra("ACCOUNT_NO", ACCOUNT_NO);
                    intent.putExtra("TYPE", Constants.GET_FOLLOWERS);
                    intent.putExtra("id", user.getId());
                    startActivity(intent);
                }
            });
            favorites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, UserStatuses.class);
                    intent.putExtra("screenName", user.getScreenName());
                    intent.putExtra("ACCOUNT_NO", ACCOUNT_NO);
                    intent.putExtra("TYPE", Constants.GET_FAVORITES);
                    intent.putExtra("id", user.getId());
                    startActivity(intent);
                }
            });
            lists.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, UserLists.class);
                    intent.putExtra("screenName", user.getScreenName());
                    intent.putExtra("ACCOUNT_NO", ACCOUNT_NO);
                    intent.putExtra("id", user.getId());
                    startActivity(intent);
                }
            });
            // The number picks which profile field the dialog edits: 0 is the name, 1 the
            // description, 2 the location and 3 the URL.
            name_edit.setOnClickListener(new UpdateClickListener(0, user));
            desc_edit.setOnClickListener(new UpdateClickListener(1, user));
            location_edit.setOnClickListener(new UpdateClickListener(2, user));
            link_edit.setOnClickListener(new UpdateClickListener(3, user));
            // Both images open a picker for any image type, and the request code tells
            // onActivityResult which image to replace.
            profilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, 2);
                }
            });
            cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, 1);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a content Uri are dropped. The boolean passed to
        // TwitterUserService is true for the avatar and false for the banner.
        if (resultCode == Activity.RESULT_OK) {
            if (data.getData() != null) {
                // 2: new profile picture, 1: new cover image
                if (requestCode == 2) {
                    TwitterUserService.startActionUpdateImage(activity, ACCOUNT_NO, data.getData(), true);
                }
                if (requestCode == 1) {
                    TwitterUserService.startActionUpdateImage(activity, ACCOUNT_NO, data.getData(), false);
                }
            }
        }
    }

    @Subscribe
    public void update(final UpdatedUserEvent event) {
        // Events for other accounts, or without a user, are ignored. Posting to the main looper
        // lets the redraw and the Snackbar touch views whatever thread delivered the event.
        if (ACCOUNT_NO == event.getACCOUNT_NO()) {
            if (event.getUser() != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        setPostUser(event.getUser());
                        Snackbar.with(activity).text("Profile Updated").show(activity);
                    }
                });
            }
        }
    }

    /**
     * Applies the black button selector and white text; setBackground needs API 16, which the
     * annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void darkenIt(Button view) {
        view.setBackground(getResources().getDrawable(R.drawable.button_selector_black));
        view.setTextColor(Color.WHITE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }


    /**
     * The only place the fragment leaves the bus, so its owner must call it. Any exception from
     * unregister is printed and swallowed.
     */
    public void cancel() {
        try {
            AskBus.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the injected fields, which turns later setUpUser calls into no-ops until the view
        // is made again.
        ButterKnife.reset(this);
    }

    /**
     * Edit-field listener holding the field number and the user snapshot it was built with. The
     * dialog prefills from that snapshot and resends the other fields unchanged.
     */
    private class UpdateClickListener implements View.OnClickListener {
        int type;
        User user;

        private UpdateClickListener(int type, User user) {
            this.type = type;
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            final EditText editText = new EditText(activity);
            // A type outside 0 to 3 leaves the dialog untitled and empty, and its update button
            // then sends nothing.
            switch (type) {
                case 0:
                    alert.setTitle("Edit Name");
                    editText.setText(user.getName());
                    break;
                case 1:
                    alert.setTitle("Edit Description");
                    editText.setText(user.getDescription());
                    break;
                case 2:
                    alert.setTitle("Edit Location");
                    editText.setText(user.getLocation());
                    break;
                case 3:
                    alert.setTitle("Edit Url");
                    editText.setText(user.getURL());
                    break;
            }
            alert.setView(editText);
            alert.setPositiveButton("update", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The service takes name, description, URL and location in that order, and
                    // only the edited field comes from the text box. Example: type 2 with the text
                    // "Paris" sends the old name, description and URL plus the location "Paris".
                    switch (type) {
                        case 0:
                            TwitterUserService.startActionUpdateProfile(activity, ACCOUNT_NO, editText.getText().toString(), user.getDescription(), user.getURL(), user.getLocation());
                            break;
                        case 1:
                            TwitterUserService.startActionUpdateProfile(activity, ACCOUNT_NO, user.getName(), editText.getText().toString(), user.getURL(), user.getLocation());
                            break;
                        case 2:
                            TwitterUserService.startActionUpdateProfile(activity, ACCOUNT_NO, user.getName(), user.getDescription(), user.getURL(), editText.getText().toString());
                            break;
                        case 3:
                            TwitterUserService.startActionUpdateProfile(activity, ACCOUNT_NO, user.getName(), user.getDescription(), editText.getText().toString(), user.getLocation());
                            break;
                    }
                    dialog.dismiss();
                }
            });
            alert.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
        }
    }


}
