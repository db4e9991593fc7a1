/*
 * Shows a Twitter user's profile. onCreateView inflates a light or dark layout, depending on the
 * tweet_layout preference, and injects the views. If a user was already given through setUser, it
 * then calls setUpUser. setUpUser fills in the name, images, location, link and counts, wires the
 * buttons to other screens, and starts a background lookup of how the signed-in account relates to
 * this user. The resulting relationship field is shared by the lookup task, the newRelation bus
 * subscriber, the options menu and the follow button. Follow and unfollow update the button at
 * once, and a FollowEvent that reports failure reverts it.
 */
package dev.abhishek.blazeapp.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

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
import dev.abhishek.blazeapp.activities.ChooseListActivity;
import dev.abhishek.blazeapp.activities.NewDirectMessage;
import dev.abhishek.blazeapp.activities.ShowPhotoActivity;
import dev.abhishek.blazeapp.activities.UserLists;
import dev.abhishek.blazeapp.activities.UserStatuses;
import dev.abhishek.blazeapp.activities.UsersArrayActivity;
import dev.abhishek.blazeapp.helpers.ColorScheme;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.ottoEvents.FollowEvent;
import dev.abhishek.blazeapp.ottoEvents.NewRelationship;
import dev.abhishek.blazeapp.services.TwitterUserService;

import twitter4j.Relationship;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

public class TwitterUserProfileFragment extends Fragment {
    /**
     * Assigned by the generated injector in onCreateView and nulled by ButterKnife.reset in
     * onDestroyView. Outside that window these widget fields are null.
     */
    @InjectView(R.id.followers_button)
    Button followers;
    @InjectView(R.id.followings_button)
    Button followings;
    @InjectView(R.id.lists_button)
    Button lists;
    @InjectView(R.id.listed_on__button)
    Button listed_on;
    @InjectView(R.id.favorites_button)
    Button favorites;
    @InjectView(R.id.options)
    ImageView optionsBtn;
    @InjectView(R.id.textView)
    TextView linkIcon;
    @InjectView(R.id.textView1)
    TextView locationIcon;
    @InjectView(R.id.name)
    TextView name;
    @InjectView(R.id.screenName)
    TextView screenName;
    @InjectView(R.id.send_dm_button)
    Button send_dm;
    /**
     * Tracks what the follow button currently shows. Clicks are ignored until relationship is
     * known, so this starting value only matters once onPostExecute or a click overwrites it.
     */
    boolean following = true;
    /**
     * Set in onAttach and used as the Context for most intents, the popup menu and the service
     * calls.
     */
    Activity activity;
    int ACCOUNT_NO;
    User user;
    /**
     * An AsyncTask can be executed only once. A new instance is therefore created before each
     * setUpUser call, and setUpUser executes it.
     */
    getUserRelationShip getRelationship;
    /**
     * Null until a lookup or a NewRelationship event supplies it. It is written from the
     * background thread in doInBackground and read on the UI thread.
     */
    Relationship relationship;
    Button followButton;
    Button addToList;
    ImageView profilePic;
    ImageView cover;
    TextView description;
    TextView location;
    TextView link;
    View view;
    DisplayImageOptions profilePicOptions;
    /**
     * Options for the cover image. In the dark layout, onCreateView replaces them with black
     * placeholders.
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

    /**
     * Options for the profile picture. The rounded displayer is added later in onCreateView,
     * because its radius needs the screen's display metrics.
     */
    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .resetViewBeforeLoading(true);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The only place the fragment registers with the bus. cancel is the only place it
        // unregisters.
        AskBus.getInstance().register(this);
    }

    /**
     * Expected to be called before onCreateView. If so, onCreateView fills the views from this
     * user.
     */
    public void setUser(User user) {
        this.user = user;
    }

    public void setACCOUNT(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An odd value selects the dark layout. For example, "3" gives 3 % 2 = 1, which is dark,
        // and "0" or "2" is light. A value that is not an integer makes parseInt throw.
        int layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).getString("tweet_layout", "0"));
        if (layout_no % 2 != 0) {
            view = inflater.inflate(R.layout.fragment_twitter_user_profile_dark, container, false);
        } else
            view = inflater.inflate(R.layout.fragment_twitter_user_profile, container, false);
        // Must run before linkIcon and locationIcon are styled below, since injection is what
        // assigns them.
        ButterKnife.inject(this, view);
        // For the dark layout, black placeholders are shown while the cover loads, on failure and
        // for a missing URL.
        if (layout_no % 2 != 0) {
            Drawable drawable = new ColorDrawable(Color.BLACK);
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(drawable)
                    .showImageOnFail(drawable)
                    .showImageOnLoading(drawable)
                    .displayer(new FadeInBitmapDisplayer(1000))
                    .build();
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts a corner radius of 5dp to pixels. On a screen with density 2.0 that is 10
        // pixels.
        builder.displayer(new RoundedBitmapDisplayer((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm)));
        profilePicOptions = builder.build();
        profilePic = (ImageView) view.findViewById(R.id.twitter_user_profilePic);
        cover = (ImageView) view.findViewById(R.id.twitter_user_cover);
        description = (TextView) view.findViewById(R.id.twitter_user_description);
        location = (TextView) view.findViewById(R.id.twitter_user_location);
        // Loads the icon font from assets and applies it to the two icon text views beside the
        // location and the link.
        Typeface font = Typeface.createFromAsset(getResources().getAssets(), "fonts/fa.otf");
        locationIcon.setTypeface(font);
        link = (TextView) view.findViewById(R.id.twitter_user_link);
        linkIcon.setTypeface(font);
        locationIcon.setTextColor(ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getHeader());
        linkIcon.setTextColor(ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getHeader());
        followButton = (Button) view.findViewById(R.id.follow_button);
        addToList = (Button) view.findViewById(R.id.add_to_list_button);
        followButton.setOnClickListener(new followClickListener());
        // Opens the list chooser for this user's screen name under the current account, with a
        // slide-in transition.
        addToList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), ChooseListActivity.class);
                i.putExtra("account_no", ACCOUNT_NO);
                i.putExtra("screen_name", user.getScreenName());
                getActivity().startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });
        getRelationship = new getUserRelationShip();
        if (user != null) {
            setUpUser(user);
        }
        return view;
    }

    /**
     * Used when the user arrives after the view exists. It needs a fresh task because the previous
     * one may already have run. Any exception thrown while filling the views is printed rather
     * than propagated.
     */
    public void setPostUser(User user) {
        this.user = user;
        getRelationship = new getUserRelationShip();
        try {
            setUpUser(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works only while the injected views exist: name is null before onCreateView and after
     * ButterKnife.reset, and then nothing happens.
     */
    private void setUpUser(final User user) {

        if (name != null) {
            name.setText(user.getName());
            screenName.setText("@" + user.getScreenName());

            // With the light options, a null banner URL shows the profile_cover_back drawable.
            ImageLoader.getInstance().displayImage(user.getProfileBannerIPadURL(), cover, options);

            ImageLoader.getInstance().displayImage(user.getOriginalProfileImageURLHttps(), profilePic, profilePicOptions);

            if (user.getDescription() != null)
                description.setText(user.getDescription());
            // A null or empty location hides both the text and its icon, so no lone icon is left.
            if (user.getLocation() != null && user.getLocation().length() > 0)
                location.setText(user.getLocation());
            else {
                location.setVisibility(View.GONE);
                locationIcon.setVisibility(View.GONE);
            }
            link.setMovementMethod(new LinkMovementMethod());
            if (user.getURL() != null) {
                // The link points to the entity's URL, while its visible text is the display URL
                // preceded by spaces. LinkMovementMethod, set above, makes the link tappable.
                String source = "<a href=\"" + user.getURLEntity().getURL() + "\">      " + user.getURLEntity().getDisplayURL() + "</a>";
                link.setText(Html.fromHtml(source));
            } else {
                link.setVisibility(View.GONE);
                linkIcon.setVisibility(View.GONE);
            }

            // Looks up the relationship in the background. When it finishes, onPostExecute sets
            // the follow button.
            getRelationship.execute();
            // Each button's label matches the list it opens. The followings button shows the
            // follower count and opens GET_FOLLOWERS. The followers button shows the friends count
            // and opens GET_FRIENDS.
            followings.setText("Followers (" + user.getFollowersCount() + ")");
            followers.setText("Followings (" + user.getFriendsCount() + ")");
            listed_on.setText("Lists (Listed " + user.getListedCount() + " times)");
            favorites.setText("Favorites (" + user.getFavouritesCount() + ")");

            followers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity, UsersArrayActivity.class);
                    i.putExtra("screenName", user.getScreenName());
                    i.putExtra("ACCOUNT_NO", ACCOUNT_NO);
                    i.putExtra("TYPE", Constants.GET_FRIENDS);
                    i.putExtra("id", user.getId());
                    startActivity(i);
                }
            });

            followings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity, UsersArrayActivity.class);
                    i.putExtra("screenName", user.getScreenName());
                    i.putExtra("ACCOUNT_NO", ACCOUNT_NO);
                    i.putExtra("TYPE", Constants.GET_FOLLOWERS);
                    i.putExtra("id", user.getId());
                    startActivity(i);
                }
            });

            favorites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity, UserStatuses.class);
                    i.putExtra("screenName", user.getScreenName());
                    i.putExtra("ACCOUNT_NO", ACCOUNT_NO);
                    i.putExtra("TYPE", Constants.GET_FAVORITES);
                    i.putExtra("id", user.getId());
                    startActivity(i);
                }
            });

            lists.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity, UserLists.class);
                    i.putExtra("screenName", user.getScreenName());
                    i.putExtra("ACCOUNT_NO", ACCOUNT_NO);
                    i.putExtra("id", user.getId());
                    startActivity(i);
                }
            });

            listed_on.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            send_dm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity, NewDirectMessage.class);
                    i.putExtra("screenName", user.getScreenName());
                    i.putExtra("account_no", ACCOUNT_NO);
                    i.putExtra("id", user.getId());
                    startActivity(i);
                }
            });

            // The menu is built fresh on each tap from the current relationship. Until
            // relationship is known, the tap does nothing.
            optionsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (relationship != null) {
                        PopupMenu popupMenu = new PopupMenu(activity, optionsBtn);
                        Menu menu = popupMenu.getMenu();
                        // Each setting adds one of a pair of item ids: 100/150 for retweets,
                        // 200/250 for mute and 300/350 for block. The lower id undoes the current
                        // state and the higher id turns it on.
                        if (relationship.isSourceWantRetweets())
                            menu.add(1, 100, 0, "Turn off Retweets");
                        else
                            menu.add(1, 150, 0, "Turn on Retweets");
                        if (relationship.isSourceMutingTarget())
                            menu.add(1, 200, 0, "Unmute @" + user.getScreenName());
                        else
                            menu.add(1, 250, 0, "Mute @" + user.getScreenName());
                        if (relationship.isSourceBlockingTarget())
                            menu.add(1, 300, 0, "Unblock @" + user.getScreenName());
                        else
                            menu.add(1, 350, 0, "Block @" + user.getScreenName());

                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                // Each id starts the matching TwitterUserService action for
                                // ACCOUNT_NO and this user's id. Ids not listed are ignored.
                                switch (menuItem.getItemId()) {
                                    case 100:
                                        TwitterUserService.startActionTurnOffRetweet(activity, ACCOUNT_NO, user.getId());
                                        break;
                                    case 150:
                                        TwitterUserService.startActionTurnOnRetweet(activity, ACCOUNT_NO, user.getId());
                                        break;
                                    case 200:
                                        TwitterUserService.startActionUnMute(activity, ACCOUNT_NO, user.getId());
                                        break;
                                    case 250:
                                        TwitterUserService.startActionMute(activity, ACCOUNT_NO, user.getId());
                                        break;
                                    case 300:
                                        TwitterUserService.startActionUnBlock(activity, ACCOUNT_NO, user.getId());
                                        break;
                                    case 350:
                                        TwitterUserService.startActionBlock(activity, ACCOUNT_NO, user.getId());
                                        break;
                                }
                                return false;
                            }
                        });
                        popupMenu.show();
                    }
                }
            });
            // Opens the full-size original profile image.
            profilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity, ShowPhotoActivity.class);
                    i.putExtra("url", user.getOriginalProfileImageURLHttps());
                    startActivity(i);
                }
            });

            cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only opens a viewer when a retina banner URL exists. This is a different URL
                    // from the one loaded into the cover view.
                    if (user.getProfileBannerIPadRetinaURL() != null) {
                        Intent i = new Intent(activity, ShowPhotoActivity.class);
                        i.putExtra("url", user.getProfileBannerIPadRetinaURL());
                        startActivity(i);
                    }
                }
            });
        }
    }

    @Subscribe
    public void newRelation(NewRelationship newRelationship) {
        relationship = newRelationship.getRelationship();
    }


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
     * Cancels any running lookup and drops it, then leaves the bus. Exceptions from unregistering
     * are swallowed, so a repeated call does not throw.
     */
    public void cancel() {
        if (getRelationship != null)
            getRelationship.cancel(true);
        getRelationship = null;
        try {
            AskBus.getInstance().unregister(this);
        } catch (Exception e) {
        }
    }

    @Subscribe
    public void onFollowEvent(final FollowEvent followEvent) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (followEvent.getTYPE() == FollowEvent.TYPE.FOLLOW) {
                    if (!followEvent.getIsSuccessFul()) {
                        setFollowingUser(false);
                    }
                }
                if (followEvent.getTYPE() == FollowEvent.TYPE.UNFOLLOW) {
                    if (!followEvent.getIsSuccessFul()) {
                        setFollowingUser(true);
                    }
                }
            }
        });

    }

    /**
     * Updates both the following flag and the button. Any exception is swallowed: for example,
     * followButton being null before onCreateView, or getResources failing while detached.
     */
    public void setFollowingUser(boolean value) {
        try {

            following = value;
            if (value) {
                followButton.setText("FOLLOWING");
                followButton.setBackgroundResource(R.drawable.follow_on_selector);
                followButton.setTextColor(Color.WHITE);
            } else {
                followButton.setBackgroundResource(R.drawable.follow_off_selector);
                followButton.setText("FOLLOW");
                followButton.setTextColor(getResources().getColor(R.color.tumblr_light));
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the injected fields so that later setUpUser calls skip their work.
        ButterKnife.reset(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fetches how the account relates to the user, off the UI thread, into the shared relationship
     * field.
     */
    private class getUserRelationShip extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // relationship stays null if the lookup failed, and then the button keeps its current
            // text.
            if (relationship != null) {
                if (relationship.isSourceFollowingTarget())
                    setFollowingUser(true);
                else
                    setFollowingUser(false);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The account's own id is the source and the profile user is the target. A
            // TwitterException is printed and leaves relationship unchanged.
            Twitter twitter = GetTwitter.get(ACCOUNT_NO);
            try {
                relationship = twitter.showFriendship(twitter.getId(), user.getId());
            } catch (TwitterException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private class followClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Before the relationship is known, a click only shows "wait".
            if (relationship == null)
                followButton.setText("wait");
            else {
                // The request is handed to the service and the button changes at once.
                // onFollowEvent reverts it if the service reports failure.
                if (!following) {
                    TwitterUserService.startActionFollow(getActivity(), ACCOUNT_NO, user.getId());
                    setFollowingUser(true);
                } else {
                    TwitterUserService.startActionUnFollow(getActivity(), ACCOUNT_NO, user.getId());
                    setFollowingUser(false);
                }
            }
        }
    }
}
