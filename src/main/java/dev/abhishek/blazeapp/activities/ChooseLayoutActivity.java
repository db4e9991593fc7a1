/*
 * Lets the user preview a sample tweet in one of eight layouts and pick a layout, light or dark
 * variant, color scheme, text size and emoji size, then saves the choice and applies it. A
 * four-page ViewPager holds one PlaceholderFragment per layout family. Page index p and the darkit
 * flag combine into layout number 2*p for light or 2*p+1 for dark. The light/dark buttons, the
 * color radio group and both sliders all act on the fragment at currentPage, and the page listener
 * reapplies sizes, layout and color when the user swipes. The choose button writes default shared
 * preferences, sets the global color scheme, posts OnLayoutChanged on the bus, then finishes or
 * opens MainActivity.
 */
package dev.abhishek.blazeapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gc.materialdesign.views.Slider;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.helpers.AskColorScheme;
import dev.abhishek.blazeapp.helpers.AskDisplayer;
import dev.abhishek.blazeapp.helpers.ColorScheme;
import dev.abhishek.blazeapp.helpers.ColorSchemes;
import dev.abhishek.blazeapp.helpers.GetSpannedText;
import dev.abhishek.blazeapp.ottoEvents.OnLayoutChanged;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Status;

public class ChooseLayoutActivity extends FragmentActivity {

    /**
     * Slider holding four times the text size, range 0..100, so the size passed to fragments and
     * saved is value/4 (0..25); a stored size of 20 shows as 80.
     */
    Slider textSize;
    /**
     * Slider whose value is the emoji size itself, range 0..100, default 40 when nothing is
     * stored.
     */
    Slider emojiSize;
    /**
     * True while the dark variant is chosen; it adds 1 to the layout number and selects the _dark
     * scheme for colors that have one.
     */
    boolean darkit=false;
    /**
     * The activity itself, kept so anonymous listeners can use it as the Context and finish it.
     */
    Activity activity=this;
    /**
     * Index 0..3 of the page on screen, kept by PgChngListener; every control uses it to pick the
     * fragment it changes.
     */
    int currentPage=0;
    /**
     * The same four instances are returned by the adapter's getItem, or the ones the system
     * restored once the pager has taken them. This lets the activity call preview methods on them
     * directly by page index.
     */
    List<Fragment> fragments=new ArrayList<Fragment>();
    Button dark,light;
    /**
     * Set from the "main" intent extra; when true, choosing a layout starts MainActivity before
     * finishing.
     */
    boolean main=false;
    ViewPager mViewPager;
    SectionsPagerAdapter mSectionsPagerAdapter;
    RadioGroup radioGroup;
    Button chooseIt;
    PgChngListener chngListener;
    RadioGroup.OnCheckedChangeListener checkedChangeListener;
    PagerTitleStrip strip;
    /**
     * Scheme last applied by the radio listener, passed to changeLayout so a freshly inflated
     * preview gets the chosen colors. It starts as red to match the action bar and title strip
     * colors set in onCreate.
     */
    AskColorScheme currentScheme= ColorSchemes.red;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide-in transition for entering this screen.
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
        setContentView(R.layout.activity_choose_layout);
        // Without the extra, main stays false and choosing just finishes back to the caller.
        if(getIntent()!=null)main=getIntent().getBooleanExtra("main",false);
        // Builds four fragments with section numbers 0, 2, 4 and 6, so page i first shows layout
        // 2*i, the light variant of its family.
        for(int i=0;i<=3;i++){
           fragments.add(PlaceholderFragment.newInstance(2*i,activity));
        }

        // The adapter shares this same list, so getItem hands back these instances until
        // instantiateItem replaces them.
        mSectionsPagerAdapter = new  SectionsPagerAdapter(getSupportFragmentManager(),fragments);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        strip=(PagerTitleStrip)findViewById(R.id.strip);
        strip.setTextColor(Color.WHITE);
        // Red here and on the action bar below matches the initial currentScheme.
        strip.setBackgroundColor(ColorSchemes.red.getOverAll());
        chngListener=new PgChngListener();
        mViewPager.setOnPageChangeListener(chngListener);
        radioGroup=(RadioGroup)findViewById(R.id.choose_color_radioGroup);
        light=(Button)findViewById(R.id.button_light);
        dark=(Button)findViewById(R.id.button_dark);
        getActionBar().setBackgroundDrawable(new ColorDrawable(ColorSchemes.red.getOverAll()));
        // Light is the starting mode: its button is dimmed and disabled so it cannot be pressed
        // again, matching darkit=false.
        light.setAlpha(0.7f);
        light.setEnabled(false);

        // Switching to light swaps which button is dimmed and disabled, then rebuilds the current
        // preview with its light layout.
        light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkit=false;
                light.setAlpha(0.7f);
                light.setEnabled(false);
                dark.setAlpha(1.0f);
                dark.setEnabled(true);
                // Replays the color listener with the checked id so currentScheme, action bar and
                // strip switch to the non-dark scheme before the preview is rebuilt with
                // currentScheme as layout 2*currentPage (page 1 gives layout 2). With no button
                // checked the id is -1, no case matches and currentScheme stays as it was.
                if(checkedChangeListener!=null)checkedChangeListener.onCheckedChanged(radioGroup,radioGroup.getCheckedRadioButtonId());
                ((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeLayout(2*currentPage,currentScheme,textSize.getValue()/4,emojiSize.getValue());
                // Light background behind the light preview.
                mViewPager.setBackgroundColor(getResources().getColor(R.color.list_light_color));
            }
        });
        // Mirror of the light button: after replaying the color listener for the dark schemes, the
        // preview is rebuilt as layout 2*currentPage+1, so page 3 gives layout 7.
        dark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkit=true;
                dark.setAlpha(0.7f);
                dark.setEnabled(false);
                light.setAlpha(1.0f);
                light.setEnabled(true);
                if(checkedChangeListener!=null)checkedChangeListener.onCheckedChanged(radioGroup,radioGroup.getCheckedRadioButtonId());
                ((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeLayout(2*currentPage+1,currentScheme,textSize.getValue()/4,emojiSize.getValue());
                // Black background behind the dark preview.
                mViewPager.setBackgroundColor(Color.BLACK);
            }
        });

        emojiSize=(Slider)findViewById(R.id.choose_layout_seekBar);
        emojiSize.setMin(0);
        emojiSize.setMax(100);
        // Restores the saved emoji size, or 40 when none is stored.
        emojiSize.setValue(PreferenceManager.getDefaultSharedPreferences(this).getInt("emoji_size",40));
        // Live update of only the current page; other pages take the slider value in
        // onPageSelected.
        emojiSize.setOnValueChangedListener(new Slider.OnValueChangedListener() {
            @Override
            public void onValueChanged(int i) {
                ((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeEmojiSize(i);
            }
        });
        textSize=(Slider)findViewById(R.id.text_size_seekBar);
        textSize.setMin(0);
        textSize.setMax(100);
        // Stored text size is in sp and the slider holds four times it: default 20 becomes 80, and
        // saving divides by 4 again.
        textSize.setValue(PreferenceManager.getDefaultSharedPreferences(this).getInt("text_size",20)*4);
        // Integer division drops the remainder, so slider values 80 to 83 all give size 20.
        textSize.setOnValueChangedListener(new Slider.OnValueChangedListener() {
            @Override
            public void onValueChanged(int i) {
                ((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeTextSize(i/4);
            }
        });
        chooseIt=(Button)findViewById(R.id.button_choose_it);
        // Saves the current choice, applies it app-wide and leaves this screen.
        chooseIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(activity);
                SharedPreferences.Editor editor=preferences.edit();
                // The layout number is stored as a string: page 2 light saves "4", page 2 dark
                // saves "5".
                if(!darkit)editor.putString("tweet_layout",String.valueOf(currentPage*2));
                else  editor.putString("tweet_layout",String.valueOf(currentPage*2+1));
                editor.putInt("emoji_size",emojiSize.getValue());
                // Saved in sp units, the slider value divided by 4, the same unit read back on the
                // next visit.
                editor.putInt("text_size",textSize.getValue()/4);
                // commit writes synchronously, so the preferences are on disk before the bus event
                // is posted and the activity finishes.
                editor.commit();
                // Maps the checked button to the global scheme, using the _dark variant when
                // darkit is set; blue and orange have one scheme for both modes, and if no button
                // is checked no scheme is set.
                switch (radioGroup.getCheckedRadioButtonId()){
                    case R.id.radioButton_red:if(!darkit)
                        ColorScheme.getInstance().setColorScheme(activity,ColorSchemes.red);
                    else ColorScheme.getInstance().setColorScheme(activity,ColorSchemes.red_dark);
                        break;
                    case R.id.radioButton_pink:if(!darkit)
                        ColorScheme.getInstance().setColorScheme(activity,ColorSchemes.pink);
                    else ColorScheme.getInstance().setColorScheme(activity,ColorSchemes.pink_dark);
                    break;
                    case R.id.radioButton_blue: ColorScheme.getInstance().setColorScheme(activity,ColorSchemes.blue);
                        break;
                    case R.id.radioButton_orange: ColorScheme.getInstance().setColorScheme(activity,ColorSchemes.orange);
                        break;
                    case R.id.radioButton_green:if(!darkit)
                        ColorScheme.getInstance().setColorScheme(activity,ColorSchemes.green);
                    else ColorScheme.getInstance().setColorScheme(activity,ColorSchemes.green_dark);
                        break;
                    case R.id.radioButton_line:if(!darkit)
                        ColorScheme.getInstance().setColorScheme(activity,ColorSchemes.line);
                    else ColorScheme.getInstance().setColorScheme(activity,ColorSchemes.line_dark);
                        break;
                    case R.id.radioButton_realBlue:if(!darkit)
                        ColorScheme.getInstance().setColorScheme(activity,ColorSchemes.real_blue);
                    else ColorScheme.getInstance().setColorScheme(activity,ColorSchemes.real_blue_dark);
                        break;
                }
                // Posts the same layout number that was just saved.
                if(!darkit)AskBus.getInstance().post(new OnLayoutChanged(currentPage*2));
                else AskBus.getInstance().post(new OnLayoutChanged(currentPage*2+1));
                // Opened from elsewhere, the activity simply finishes; opened with "main", it
                // starts MainActivity first and then finishes with the slide transition.
                if (!main)activity.finish();
                else {
                    Intent intent=new Intent();
                    intent.setClass(activity, MainActivity.class);
                    startActivity(intent);
                    activity.finish();
                    overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
                }
            }
        });
        // The button handlers call this listener directly and check it for null first, so it can
        // be registered last.
        checkedChangeListener=new ColorCheckedListener();
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverse slide when leaving by back.
        overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
    }

    /**
     * For the checked id, picks the scheme (dark variant when darkit for red, pink, green, line
     * and realBlue), recolors the current preview's link, header and time text, paints the action
     * bar and title strip, and records the scheme in currentScheme. Unknown ids, including -1 for
     * none checked, change nothing.
     */
    private class ColorCheckedListener  implements  RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            switch (i){
                case R.id.radioButton_red:  if(!darkit) {
                    ((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeColor(ColorSchemes.red);
                    getActionBar().setBackgroundDrawable(new ColorDrawable(ColorSchemes.red.getOverAll()));
                    strip.setBackgroundColor(ColorSchemes.red.getOverAll());
                    currentScheme=ColorSchemes.red;
                }
                else {
                    ((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeColor(ColorSchemes.red_dark);
                    getActionBar().setBackgroundDrawable(new ColorDrawable(ColorSchemes.red_dark.getOverAll()));
                    strip.setBackgroundColor(ColorSchemes.red_dark.getOverAll());
                    currentScheme=ColorSchemes.red_dark;
                }
                    break;
                case R.id.radioButton_pink:  if(!darkit) {
                    ((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeColor(ColorSchemes.pink);
                    getActionBar().setBackgroundDrawable(new ColorDrawable(ColorSchemes.pink.getOverAll()));
                    strip.setBackgroundColor(ColorSchemes.pink.getOverAll());
                    currentScheme=ColorSchemes.pink;
                }
                else {((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeColor(ColorSchemes.pink_dark);
                    getActionBar().setBackgroundDrawable(new ColorDrawable(ColorSchemes.pink_dark.getOverAll()));
                    strip.setBackgroundColor(ColorSchemes.pink_dark.getOverAll());
                    currentScheme=ColorSchemes.pink_dark;
                }
                	break;
                // Blue ignores darkit and uses one scheme in both modes.
                case R.id.radioButton_blue:
                    ((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeColor(ColorSchemes.blue);
                    getActionBar().setBackgroundDrawable(new ColorDrawable(ColorSchemes.blue.getOverAll()));
                    strip.setBackgroundColor(ColorSchemes.blue.getOverAll());
                    currentScheme=ColorSchemes.blue;
                	break;
                // Orange, like blue, has a single scheme for both modes.
                case R.id.radioButton_orange:
                    ((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeColor(ColorSchemes.orange);
                    getActionBar().setBackgroundDrawable(new ColorDrawable(ColorSchemes.orange.getOverAll()));
                    strip.setBackgroundColor(ColorSchemes.orange.getOverAll());
                    currentScheme=ColorSchemes.orange;
                    break;
                case R.id.radioButton_green:
                    if(!darkit) {
                        ((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeColor(ColorSchemes.green);
                        getActionBar().setBackgroundDrawable(new ColorDrawable(ColorSchemes.green.getOverAll()));
                        strip.setBackgroundColor(ColorSchemes.green.getOverAll());
                        currentScheme=ColorSchemes.green;
                    }
                    else {
                        ((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeColor(ColorSchemes.green_dark);
                        getActionBar().setBackgroundDrawable(new ColorDrawable(ColorSchemes.green_dark.getOverAll()));
                        strip.setBackgroundColor(ColorSchemes.green_dark.getOverAll());
                        currentScheme=ColorSchemes.green_dark;
                    }
                	break;
                case R.id.radioButton_line:
                    if(!darkit) {
                        ((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeColor(ColorSchemes.line);
                        getActionBar().setBackgroundDrawable(new ColorDrawable(ColorSchemes.line.getOverAll()));
                        strip.setBackgroundColor(ColorSchemes.line.getOverAll());
                        currentScheme=ColorSchemes.line;
                    }
                    else  {
                        ((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeColor(ColorSchemes.line_dark);
                        getActionBar().setBackgroundDrawable(new ColorDrawable(ColorSchemes.line_dark.getOverAll()));
                        strip.setBackgroundColor(ColorSchemes.line_dark.getOverAll());
                        currentScheme=ColorSchemes.line_dark;
                    }
                	break;
                case R.id.radioButton_realBlue:
                    if(!darkit) {
                        ((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeColor(ColorSchemes.real_blue);
                        getActionBar().setBackgroundDrawable(new ColorDrawable(ColorSchemes.real_blue.getOverAll()));
                        strip.setBackgroundColor(ColorSchemes.real_blue.getOverAll());
                        currentScheme=ColorSchemes.real_blue;
                    }
                    else  {
                        ((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeColor(ColorSchemes.real_blue_dark);
                        getActionBar().setBackgroundDrawable(new ColorDrawable(ColorSchemes.real_blue_dark.getOverAll()));
                        strip.setBackgroundColor(ColorSchemes.real_blue_dark.getOverAll());
                        currentScheme=ColorSchemes.real_blue_dark;
                    }
                	break;
            }
        }
    }

    /**
     * Serves four fixed pages whose fragments come from the activity's shared list, so the
     * activity can reach the same instances by index.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;
        public SectionsPagerAdapter(FragmentManager fm,List<Fragment> fragments) {
            super(fm);
            this.fragments=fragments;
        }
        /**
         * Titles by page index, in step with the layout families: page 0 uses layouts 0/1, page 1
         * uses 2/3, page 2 uses 4/5, page 3 uses 6/7.
         */
        String[] strings={"Full","Medium","Text Only","Thumbnail"};
        @Override
        public  CharSequence getPageTitle(int position) {
            return strings[position];
        }
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
        /**
         * After a restore the pager shows the fragments the system kept, so the list is pointed at
         * them and the activity's controls reach the page on screen.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the FragmentManager already holds for this position, or
            // one from getItem, and that instance overwrites the list entry.
            fragments.set(position, (Fragment) super.instantiateItem(container, position));
            return fragments.get(position);
        }
        @Override
        public int getCount() {
            // Must equal the fragment list size and the title count; a larger count would index
            // past both.
            return 4;
        }
    }

    /**
     * Keeps currentPage in step with the pager and brings the newly shown page up to date with the
     * current controls.
     */
    public class PgChngListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Updated first because every call below finds its fragment through currentPage.
            currentPage=position;
            ((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeEmojiSize(emojiSize.getValue());
            ((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeTextSize(textSize.getValue()/4);
            // Rebuilds the page's preview with the current sizes and currentScheme as layout
            // 2*position, or 2*position+1 in dark mode; page 3 in dark mode gives layout 7.
            if(!darkit)((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeLayout(2*position,currentScheme,textSize.getValue()/4,emojiSize.getValue());
            else ((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeLayout(2*position+1,currentScheme,textSize.getValue()/4,emojiSize.getValue());
            // Reapplies the checked color to the new page, the action bar and the strip;
            // currentScheme is not reassigned here since the radio listener already set it.
            int i=radioGroup.getCheckedRadioButtonId();
            switch (i){
                case R.id.radioButton_red:  if(!darkit){ ((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeColor(ColorSchemes.red);
                    getActionBar().setBackgroundDrawable(new ColorDrawable(ColorSchemes.red.getOverAll()));
                    strip.setBackgroundColor(ColorSchemes.red.getOverAll());
                }
                else {((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeColor(ColorSchemes.red_dark);
                    getActionBar().setBackgroundDrawable(new ColorDrawable(ColorSchemes.red_dark.getOverAll()));
                    strip.setBackgroundColor(ColorSchemes.red_dark.getOverAll());
                }
                break;
                case R.id.radioButton_pink:  if(!darkit) {((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeColor(ColorSchemes.pink);
                    getActionBar().setBackgroundDrawable(new ColorDrawable(ColorSchemes.pink.getOverAll()));
                    strip.setBackgroundColor(ColorSchemes.pink.getOverAll());
                }
                else {((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeColor(ColorSchemes.pink_dark);
                    getActionBar().setBackgroundDrawable(new ColorDrawable(ColorSchemes.pink_dark.getOverAll()));
                    strip.setBackgroundColor(ColorSchemes.pink_dark.getOverAll());
                }
                break;
                // Blue and orange, as in the radio listener, have no dark variant.
                case R.id.radioButton_blue:((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeColor(ColorSchemes.blue);
                    getActionBar().setBackgroundDrawable(new ColorDrawable(ColorSchemes.blue.getOverAll()));
                    strip.setBackgroundColor(ColorSchemes.blue.getOverAll());
                    break;
                case R.id.radioButton_orange:((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeColor(ColorSchemes.orange);
                    getActionBar().setBackgroundDrawable(new ColorDrawable(ColorSchemes.orange.getOverAll()));
                    strip.setBackgroundColor(ColorSchemes.orange.getOverAll());
                    break;
                case R.id.radioButton_green:if(!darkit) {((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeColor(ColorSchemes.green);
                    getActionBar().setBackgroundDrawable(new ColorDrawable(ColorSchemes.green.getOverAll()));
                    strip.setBackgroundColor(ColorSchemes.green.getOverAll());
                }
                else {((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeColor(ColorSchemes.green_dark);
                    getActionBar().setBackgroundDrawable(new ColorDrawable(ColorSchemes.green_dark.getOverAll()));
                    strip.setBackgroundColor(ColorSchemes.green_dark.getOverAll());

                }
                	break;
                case R.id.radioButton_line:if(!darkit) {
                    ((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeColor(ColorSchemes.line);
                    getActionBar().setBackgroundDrawable(new ColorDrawable(ColorSchemes.line.getOverAll()));
                    strip.setBackgroundColor(ColorSchemes.line.getOverAll());
                }
                else {
                    ((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeColor(ColorSchemes.line_dark);
                    getActionBar().setBackgroundDrawable(new ColorDrawable(ColorSchemes.line_dark.getOverAll()));
                    strip.setBackgroundColor(ColorSchemes.line_dark.getOverAll());
                }
                	break;
                case R.id.radioButton_realBlue: if(!darkit){ ((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeColor(ColorSchemes.real_blue);
                    getActionBar().setBackgroundDrawable(new ColorDrawable(ColorSchemes.real_blue.getOverAll()));
                    strip.setBackgroundColor(ColorSchemes.real_blue.getOverAll());
                }
                else {((PlaceholderFragment)mSectionsPagerAdapter.getItem(currentPage)).changeColor(ColorSchemes.real_blue_dark);
                    getActionBar().setBackgroundDrawable(new ColorDrawable(ColorSchemes.real_blue_dark.getOverAll()));
                    strip.setBackgroundColor(ColorSchemes.real_blue_dark.getOverAll());

                }
                	break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * Argument key for the layout number, kept in the fragment's arguments so it survives when
         * the system recreates the fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * View inflated in onCreateView that holds the preview container.
         */
        View rootView;
        /**
         * Container in which one sample tweet view is swapped; null until onCreateView, so
         * changeLayout does nothing before then.
         */
        LinearLayout parent;
        int layout_no;
        Activity activity;

        List<Status> list;
        ImageView userImage,statusImage;
        /**
         * Set by changeLayout; changeColor, changeEmojiSize and changeTextSize use these views, so
         * they need changeLayout to have run with a non-null parent.
         */
        EmojiconTextView text;
        public TextView name,screenName,time;
        /**
         * The layout number goes into arguments while the activity is set on the field directly,
         * which is why onCreateView sets the activity again.
         */
        public static PlaceholderFragment newInstance(int sectionNumber, Activity activity) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            fragment.setActivity(activity);
            return fragment;
        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        /**
         * Clears the container, inflates one of eight layouts (even numbers light, odd dark),
         * binds the text, name and time views, applies the scheme colors and sizes, then loads the
         * sample images.
         */
        public void changeLayout(int layout, AskColorScheme currentScheme, int textSize, int emojiSize){
            if (parent!=null){
                // Drops the old preview without asking for a layout pass; the addView below asks
                // for one.
                parent.removeAllViewsInLayout();
                View view=null;
                switch (layout){
                    // No root is given, so the layout's own root params are not applied and
                    // addView supplies default ones.
                    case 0:view= LayoutInflater.from(activity).inflate(R.layout.tweet_layout, null);
                        break;
                    case 1:view= LayoutInflater.from(activity).inflate(R.layout.tweet_layout_dark, null);
                        break;
                    case 2:view= LayoutInflater.from(activity).inflate(R.layout.tweet_layout_medium_image, null);
                        break;
                    case 3:view= LayoutInflater.from(activity).inflate(R.layout.tweet_layout_medium_dark, null);
                        break;
                    case 4:view= LayoutInflater.from(activity).inflate(R.layout.tweet_layout_compact, null);
                        break;
                    case 5:view= LayoutInflater.from(activity).inflate(R.layout.tweet_layout_compact_dark, null);
                        break;
                    case 6:view= LayoutInflater.from(activity).inflate(R.layout.tweet_layout_thumbnail, null);
                        break;
                    case 7:view= LayoutInflater.from(activity).inflate(R.layout.tweet_layout_thumbnail_dark, null);
                        break;
                }
                parent.addView(view);
                text=(EmojiconTextView) view.findViewById(R.id.tweet_layout_status_text_view);
                // The scheme gives link color, header color and time color.
                text.setLinkTextColor(currentScheme.getLinks());
                text.setEmojiconSize(emojiSize);
                // setTextSize treats the number as sp.
                text.setTextSize(textSize);

                name=(TextView) view.findViewById(R.id.tweet_layout_header_textView);
                name.setTextColor(currentScheme.getHeader());
                time=(TextView) view.findViewById(R.id.tweet_layout_header_textView3);
                time.setTextColor(currentScheme.getTime());
                // Appends a fixed run of characters, written as surrogate pairs, to the layout's
                // sample text and re-spans the whole string with GetSpannedText so the preview
                // shows colored text with emoji at the chosen size.
                text.setText(new GetSpannedText(text.getText()+"  \uD83D\uDE0B\uD83D\uDC44\uD83D\uDC45\uD83D\uDCA6",getActivity()).spanTextColorOnly());
                screenName=(TextView) view.findViewById(R.id.tweet_layout_header_textView2);
                statusImage=(ImageView) view.findViewById(R.id.status_imageView);
                userImage=(ImageView) view.findViewById(R.id.tweet_layout_header_user_image);

                // Rounded corners of radius 7 with safe scaling, used for the status image in
                // every layout but medium and for the avatar outside medium.
                DisplayImageOptions options1=new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(7)).resetViewBeforeLoading(true).imageScaleType(ImageScaleType.NONE_SAFE).build();
                // Plain options with reset only, used for the medium layouts' avatar.
                DisplayImageOptions options2=new DisplayImageOptions.Builder().resetViewBeforeLoading(true).build();
                DisplayMetrics dm=getResources().getDisplayMetrics();
                // These are the bounds handed to AskDisplayer for medium layouts. For a 720 px
                // wide screen at density 2: imageMaxWidth = 720 - 140 = 580 and imageMaxHeight = 280.
                int imageMaxWidth=dm.widthPixels-(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, dm);
                int imageMaxHeight=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, dm);
                // Full layouts size the status image to screen width minus 14dp, with height
                // width*0.80022; a 720 px screen at density 2 gives 692 by 553.
                if(layout==0 || layout==1){
                    int finalWidth = getResources().getDisplayMetrics().widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
                    int finalHeight = (int) (finalWidth * 0.80022);
                    statusImage.setLayoutParams(new LinearLayout.LayoutParams(finalWidth, finalHeight));
                }
                // Medium layouts load the status image through AskDisplayer bounded by the sizes
                // computed above, with memory and disk caching; the other layouts use the rounded
                // options.
                if(layout==2 || layout==3) {
                    DisplayImageOptions options3 = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .displayer(new AskDisplayer(imageMaxHeight, imageMaxWidth))
                            .build();
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.sample_tweet_image, statusImage, options3);
                } else ImageLoader.getInstance().displayImage("drawable://" + R.drawable.sample_tweet_image, statusImage, options1);
                // The medium avatar is shown without rounded corners; the other layouts round it.
                if(layout==2 || layout==3) ImageLoader.getInstance().displayImage("drawable://" + R.drawable.sample_user_avatar, userImage, options2);
                else ImageLoader.getInstance().displayImage("drawable://" + R.drawable.sample_user_avatar, userImage, options1);
            }
        }
        /**
         * Recolors only the views bound by the last changeLayout, without rebuilding the preview.
         */
        public void changeColor(AskColorScheme colorScheme ){
            text.setLinkTextColor(colorScheme.getLinks());
            name.setTextColor(colorScheme.getHeader());
            time.setTextColor(colorScheme.getTime());
        }
        /**
         * Setting the same text again makes the view render the emoji already shown at the new
         * size.
         */
        public void changeEmojiSize(int size){
            text.setEmojiconSize(size);
            text.setText(text.getText());
        }
        /**
         * Size in sp, as in changeLayout.
         */
        public void changeTextSize(int size){
            text.setTextSize(size);
        }

        /**
         * Public no-argument constructor the framework uses to recreate the fragment.
         */
        public PlaceholderFragment() {
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // A fragment the system restored was made without newInstance, so it takes its activity here.
            activity = getActivity();
            // Inflated with container but not attached, so the pager does the attaching.
            rootView = inflater.inflate(R.layout.fragment_choose_layout, container, false);
            parent=(LinearLayout) rootView.findViewById(R.id.display_layout);
            // The first preview is always the light layout from the arguments, with red colors,
            // text size 20 and emoji size 40; the activity's buttons and page listener change it
            // later.
            int layout=getArguments().getInt(ARG_SECTION_NUMBER);
            changeLayout(layout,ColorSchemes.red,20,40);
            return rootView;
        }

    }
}
