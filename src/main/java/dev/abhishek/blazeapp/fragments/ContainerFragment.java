/*
 * Hosts one account's five timeline pages in a ViewPager, with a tab strip above it and a
 * slide-down options panel. onCreateView builds the child fragments, gives each the account number
 * and, for some, a ScrollListener, and then links pager and tabs both ways: TabListener moves the
 * pager, and pageChangeListener selects the tab. ScrollListener fades the tab strip and hides or
 * shows the action bar as a page scrolls, with the direction set by the "read_from" preference.
 * actionBarTweetClicked opens the options panel over a dimmed backdrop, and undoTweetClicked
 * closes it. setAccount must be called before the view is built, and startWith may be called
 * before or after.
 */
package dev.abhishek.blazeapp.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.activities.BlocksActivity;
import dev.abhishek.blazeapp.activities.DraftsActivity;
import dev.abhishek.blazeapp.activities.SettingsActivity;
import dev.abhishek.blazeapp.activities.TwitterMuteAcivity;
import dev.abhishek.blazeapp.activities.TwitterSearchActivity;
import dev.abhishek.blazeapp.customviews.AskTwitterTabStrip;
import dev.abhishek.blazeapp.customviews.ScrollInterface;
import dev.abhishek.blazeapp.helpers.ColorScheme;
import dev.abhishek.blazeapp.ottoEvents.OnLayoutChanged;
import dev.abhishek.blazeapp.ottoEvents.TabReselected;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContainerFragment extends Fragment implements Serializable{

    /**
     * Copied into each child fragment and into the intents for search, mutes and blocks; it must
     * be set through setAccount before onCreateView runs.
     */
    private int ACCOUNT_NO;
    View view;
    TwitterFragment home;
    ViewPager pager;
    AskTwitterTabStrip tabStrip;
    List<Fragment> fragments = new ArrayList<>( );
    SharedPreferences preferences;
    /**
     * 0 makes scrolling up reveal the tab strip and action bar and scrolling down fade them out;
     * any other value swaps the two.
     */
    int scrollDir = 0;
    View option,dim;
    /**
     * The button last passed to actionBarTweetClicked; the option buttons use it to shrink the
     * panel back, and it is null until the panel has first been opened.
     */
    View optButton = null;
    int animTime = 250;
    boolean attached = false;
    /**
     * Kept so that a pager built later by onCreateView opens on this page.
     */
    int startWith = 0;
    public ContainerFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("containerFrag","into it0");

        super.onCreate(savedInstanceState);
        setRetainInstance(false);
    }
    public void setAccount(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
    }
    /**
     * Switches at once only when a pager with an adapter already exists; the stored value is
     * applied when the view is created.
     */
    public void startWith(int position){
        if(pager !=null && pager.getAdapter()!=null) {
            pager.setCurrentItem(position);
        }
        startWith = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_container, container, false);

        // New child instances are made each time the view is created; the adapter's getItem hands
        // out only pages the child manager does not already hold.
        home = new TwitterFragment();
        home.setACCOUNT_NO(ACCOUNT_NO);
        home.setScrollListener(new ScrollListener());
        TwitterMentionsFragment mentions = new TwitterMentionsFragment();
        mentions.setScrollListener(new ScrollListener());
        DirectMessageConversation dm = new DirectMessageConversation();
        dm.setACCOUNT_NO(ACCOUNT_NO);
        DirectMessageConversation dmLink = new DirectMessageConversation();
        dmLink.setACCOUNT_NO(ACCOUNT_NO);
        dm.setScroll(new ScrollListener());
        mentions.setACCOUNT(ACCOUNT_NO);
        TwitterTrendsFragment trends = new TwitterTrendsFragment();
        trends.setACCOUNT_NO(ACCOUNT_NO);
        TwitterListFragment lists = new TwitterListFragment();
        lists.setACCOUNT_NO(ACCOUNT_NO);
        // The add order fixes the page indices used by TabListener and TabReselected: 0 home, 1
        // mentions, 2 DMs, 3 lists, 4 trends. A view made again starts the list afresh; the child
        // manager keeps the pages it already has.
        fragments.clear();
        fragments.add(home);
        fragments.add(mentions);
        fragments.add(dm);
        fragments.add(lists);
        fragments.add(trends);
        tabStrip = (AskTwitterTabStrip) view.findViewById(R.id.container_fragment_tab_strip);
        dim = view.findViewById(R.id.container_fragment_dim);
        option = view.findViewById(R.id.container_fragment_options);
        option.setBackgroundColor(ColorScheme.getInstance().getColorScheme(getActivity()).getOverAll());
        pager = new ViewPager(getActivity());
        // FragmentPagerAdapter names and finds its page fragments by the pager's container id, so
        // a pager made in code needs a fixed id.
        pager.setId(R.id.askViewPager);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        pager.setLayoutParams(params);
        adapter adapt =new adapter(getChildFragmentManager(),fragments);
        pager.setAdapter(adapt);
        adapt.notifyDataSetChanged();
        pager.setOnPageChangeListener(new pageChangeListener());
        // With five pages, the farthest is four pages away, so a limit of 5 keeps every page alive
        // and off-screen pages keep their state.
        pager.setOffscreenPageLimit(5);
        ((LinearLayout) view.findViewById(R.id.container_fragment_container)).addView(pager);
        tabStrip.setListener(new TabListener());
        setOptions();
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The preference is stored as a string; a value that does not parse as an integer makes
        // Integer.valueOf throw NumberFormatException.
        scrollDir = Integer.valueOf(preferences.getString("read_from","0"));
        Log.e("containerFrag","into it3");
        // Registered here and unregistered in onDestroyView; onLayoutChange touches option and
        // tabStrip, which exist only after the inflation above.
        AskBus.getInstance().register(this);
        pager.setCurrentItem(startWith);
        return view;
    }
    /**
     * Bus event after a theme change: it recolors the options panel and refreshes the tab strip,
     * both built in onCreateView.
     */
    @Subscribe
    public void onLayoutChange(OnLayoutChanged event){
        option.setBackgroundColor(ColorScheme.getInstance().getColorScheme(getActivity()).getOverAll());
        tabStrip.refresh();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so events stop once the views are gone.
        AskBus.getInstance().unregister(this);
    }

    /**
     * Each button starts its activity with a slide-up transition and then closes the panel over
     * 500 ms; drafts gets no account number, and the other three get it as the "ACCOUNT_NO" extra.
     */
    private void setOptions() {
        ImageButton settings = (ImageButton) view.findViewById(R.id.options_settings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(),SettingsActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_up_in,R.anim.slide_up_out);
                undoTweetClicked(optButton,500);

            }
        });
        ImageButton search = (ImageButton) view.findViewById(R.id.options_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),TwitterSearchActivity.class);
                intent.putExtra("ACCOUNT_NO",ACCOUNT_NO);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_up_in,R.anim.slide_up_out);
                undoTweetClicked(optButton,500);
            }
        });
        ImageButton mute = (ImageButton) view.findViewById(R.id.options_manage_mutes);
        mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),TwitterMuteAcivity.class);
                intent.putExtra("ACCOUNT_NO",ACCOUNT_NO);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_up_in,R.anim.slide_up_out);
                undoTweetClicked(optButton,500);
            }
        });
        ImageButton drafts = (ImageButton) view.findViewById(R.id.options_drafts);
        drafts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),DraftsActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_up_in,R.anim.slide_up_out);
                undoTweetClicked(optButton,500);
            }
        });
        ImageButton blocks = (ImageButton) view.findViewById(R.id.options_blocks);
        blocks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), BlocksActivity.class);
                intent.putExtra("ACCOUNT_NO",ACCOUNT_NO);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_up_in,R.anim.slide_up_out);
                undoTweetClicked(optButton,500);
            }
        });
    }

    /**
     * Opens the options panel in two steps: the panel slides from Y -195 to 0 over animTime (250
     * ms), and then, after that same delay, the tweet button shrinks to 0.7 and the dim layer
     * fades to alpha 0.5 over another 250 ms. Both are made visible when the slide starts, and a
     * tap on the dim layer closes the panel over 300 ms.
     */
    public void actionBarTweetClicked(final View tweetButton) {


        if(option == null){
            Log.i("options","option is null1");
        }
        optButton = tweetButton;
        ObjectAnimator animator = ObjectAnimator.ofFloat(option,"Y",-195,0);
        animator.setDuration(animTime);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                option.setVisibility(View.VISIBLE);
                dim.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                dim.setVisibility(View.VISIBLE);
                return;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
               return;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                return;
            }
        });
        animator.start();

        Log.i("options","also one01");
        animator = ObjectAnimator.ofFloat(tweetButton, "scaleX", 0.7f);
        animator.setDuration(animTime);
        animator.setStartDelay(animTime);
        animator.start();
        animator = ObjectAnimator.ofFloat(tweetButton, "scaleY", 0.7f);
        animator.setDuration(animTime);
        animator.setStartDelay(animTime);
        animator.start();

        animator = ObjectAnimator.ofFloat(dim,"alpha",0.5f);
        animator.setDuration(animTime);
        animator.setStartDelay(animTime);
        animator.start();
        Log.i("options","also one1");

        dim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                undoTweetClicked(tweetButton,300);
            }
        });
    }
    /**
     * Reverses actionBarTweetClicked at once with no delay: the panel slides back to Y -195 and
     * the dim fades to 0 over time ms, while the button grows back to full size over time + 300 ms
     * (500 gives 800). When the slide ends, both panel and dim are set to GONE, so the dim stops
     * taking taps.
     */
    public void undoTweetClicked(View tweetButton,int time) {

        ObjectAnimator animator = ObjectAnimator.ofFloat(option,"Y",-195);
        animator.setDuration(time);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                return;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                dim.setVisibility(View.GONE);
                option.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                return;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                return;
            }
        });
        animator.start();
        animator = ObjectAnimator.ofFloat(tweetButton, "scaleX", 1f);
        animator.setDuration(time + 300);
        animator.start();
        animator = ObjectAnimator.ofFloat(tweetButton, "scaleY", 1f);
        animator.setDuration(time + 300);
        animator.start();

        animator = ObjectAnimator.ofFloat(dim,"alpha",0f);
        animator.setDuration(time);

        animator.start();

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    /**
     * Each child gets its own instance, so top is tracked per page, and while that page reports
     * being at its top, scrollUp and scrollDown change nothing. Each call moves the strip's alpha
     * by 0.03: starting from 1, about 33 fade-out calls bring it to roughly 0.01, which is at or
     * below 0.02, so the bar and strip are hidden, while a fade-in shows them again once alpha
     * passes 0.1.
     */
    private class ScrollListener implements ScrollInterface{
        Boolean top = true;
        @Override
        public void scrollUp() {


            if (scrollDir == 0 ){
                if(!top) {
                    if (tabStrip.getAlpha() < 1) {
                        tabStrip.setAlpha(tabStrip.getAlpha() + 0.03f);
                    }
                    if (tabStrip.getAlpha() > 0.1) {
                        getActivity().getActionBar().show();
                        tabStrip.setVisibility(View.VISIBLE);
                    }
                }
            }else {
                if(!top) {
                    if (tabStrip.getAlpha() > 0)
                        tabStrip.setAlpha(tabStrip.getAlpha() - 0.03f);

                    if (tabStrip.getAlpha() <= 0.02) {
                        getActivity().getActionBar().hide();
                        tabStrip.setVisibility(View.GONE);
                    }
                }
            }


        }

        @Override
        public void scrollDown() {
            if (scrollDir == 0){
                if(!top) {
                    if (tabStrip.getAlpha() > 0)
                        tabStrip.setAlpha(tabStrip.getAlpha() - 0.03f);

                    if (tabStrip.getAlpha() <= 0.02) {
                        getActivity().getActionBar().hide();
                        tabStrip.setVisibility(View.GONE);
                    }
                }
            }else {
                if(!top) {
                    if (tabStrip.getAlpha() < 1) {
                        tabStrip.setAlpha(tabStrip.getAlpha() + 0.03f);
                    }
                    if (tabStrip.getAlpha() > 0.1) {
                        getActivity().getActionBar().show();
                        tabStrip.setVisibility(View.VISIBLE);
                    }
                }
            }


        }

        /**
         * The color passed in is ignored; the tab is always given -1, and only while the fragment
         * is attached.
         */
        @Override
        public void toggleColor(int pageId, int color) {
            if(attached) {
                tabStrip.toggleColor(pageId, -1);
            }
        }

        @Override
        public void putPosition(int pageId, int position) {
            if(attached) {
                tabStrip.setCount(pageId, position);
            }
        }

        /**
         * At the top the bar and strip are restored in full, whatever fade scrolling left, and the
         * tab takes the scheme's overall color.
         */
        @Override
        public void isOnTop(int pageID,Boolean isTop) {
            this.top = isTop;
            if(isTop && attached) {
                getActivity().getActionBar().show();
                tabStrip.setAlpha(1f);
                tabStrip.setVisibility(View.VISIBLE);
                tabStrip.toggleColor(pageID, ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getOverAll());
            }

        }

        @Override
        public void isOnBottom(int pageId, Boolean isOnBottom) {

        }

        @Override
        public void isNearBottom(int PageId, int Remaining, Boolean isNearBottom) {


        }
    }

    /**
     * The indices follow the order of the fragments list: favoritesSelected opens page 4, which
     * holds the trends fragment. Reselection posts a TabReselected event with the account and page
     * index, and only pages 0 to 2 have such a callback.
     */
    private class TabListener implements AskTwitterTabStrip.Listener{
        @Override
        public void homeSelected() {
            pager.setCurrentItem(0,true);
        }

        @Override
        public void mentionsSelected() {
            pager.setCurrentItem(1,true);
        }

        @Override
        public void DMSelected() {
            pager.setCurrentItem(2,true);
        }

        @Override
        public void favoritesSelected() {
            pager.setCurrentItem(4,true);
        }

        @Override
        public void listsSelected() {
            pager.setCurrentItem(3,true);
        }

        @Override
        public void homeReselected() {
            AskBus.getInstance().post(new TabReselected(ACCOUNT_NO,0));

        }

        @Override
        public void mentionReselected() {
            AskBus.getInstance().post(new TabReselected(ACCOUNT_NO,1));
        }

        @Override
        public void dmReselected() {
            AskBus.getInstance().post(new TabReselected(ACCOUNT_NO,2));
        }
    }

    private class pageChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrolled(int i, float v, int i2) {
            return;
        }

        /**
         * Changing page restores the strip and action bar in full, undoing any fade that scrolling
         * on the previous page left.
         */
        @Override
        public void onPageSelected(int i) {

            tabStrip.select(i);
            getActivity().getActionBar().show();
            tabStrip.setVisibility(View.VISIBLE);
            tabStrip.setAlpha(1f);

        }

        @Override
        public void onPageScrollStateChanged(int i) {
            return;
        }
    }
    private class adapter extends FragmentPagerAdapter{
        List<Fragment> frags = new ArrayList<>();
        private adapter(FragmentManager fm,List<Fragment> frags) {
            super(fm);
            // The adapter holds the caller's list itself, not a copy, so it sees the clear and
            // re-adds that onCreateView makes on the fragments field.
            this.frags=frags;
        }

        @Override
        public Fragment getItem(int i) {
            return this.frags.get(i);
        }

        @Override
        public int getCount() {
            return this.frags.size();
        }
    }

    public interface OnFragmentInteractionListener {

        public void onFragmentInteraction(Uri uri);

    }

}
