/*
 * Lets the user pick a trend location for one account and save it. onCreate reads the account
 * number, registers on AskBus, starts GetTrendLocations and shows a spinner. The bus then delivers
 * either GotTrendLocations to gotLocations or GetTrendsLocationFailedEvent to error, and both hide
 * the spinner. The received event is kept as the unfiltered source for the search box, which
 * builds a new secAdapter of matching sections on each query change and restores the full list on
 * close. Tapping a row saves the location through SavedSearchHandler, posts
 * TrendLocationAddedEvent and finishes the screen.
 */
package dev.abhishek.blazeapp.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.nispok.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.asyncTasks.GetTrendLocations;
import dev.abhishek.blazeapp.customviews.HeaderListView;
import dev.abhishek.blazeapp.customviews.SectionAdapter;
import dev.abhishek.blazeapp.database.AskTrendLocation;
import dev.abhishek.blazeapp.database.SavedSearchHandler;
import dev.abhishek.blazeapp.helpers.CheckConnection;
import dev.abhishek.blazeapp.ottoEvents.GetTrendsLocationFailedEvent;
import dev.abhishek.blazeapp.ottoEvents.GotTrendLocations;
import dev.abhishek.blazeapp.ottoEvents.TrendLocationAddedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import twitter4j.Location;

public class AddTrendLocationActivity extends Activity {
    ProgressBarCircularIndeterminate progressBar;
    HeaderListView listView;
    /**
     * Account whose locations are fetched and saved; 0 when the intent carries no "account_no"
     * extra.
     */
    int ACCOUNT_NO;
    /**
     * Null until a GotTrendLocations for this account arrives; while it is null, the search and
     * close listeners leave the list untouched.
     */
    GotTrendLocations event;
    /**
     * Lets the anonymous listeners and adapters reach the activity without qualified this.
     */
    Activity activity=this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_trend_location);
        // The status bar colour applies only on API 21 and up, and it takes effect only with
        // system bar backgrounds drawn and the translucent status flag cleared.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
        {    Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#558b2f"));}
        listView= (HeaderListView) findViewById(R.id.choose_trend_location_listView);
        // Layouts 1, 3, 5 and 7 get a black list background
        int layout_no=Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("tweet_layout", "0"));
        if(layout_no==1||layout_no==3||layout_no==5||layout_no==7)
            listView.setBackgroundColor(Color.BLACK);
        else
            listView.setBackgroundColor(Color.parseColor("#ECECEC"));
        // A fully transparent drawable hides the dividers.
        listView.getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
        ACCOUNT_NO=getIntent().getIntExtra("account_no",0);
        // Registration comes before the task starts, so this subscriber already exists when the
        // result event is posted.
        AskBus.getInstance().register(this);
        new GetTrendLocations(ACCOUNT_NO).execute();
        // The fetch is started even when offline; the snackbar only informs, and a failed fetch is
        // handled by error().
        if(!CheckConnection.getInstance().check())
            Snackbar.with(this).text("No Internet Connection").duration(Snackbar.SnackbarDuration.LENGTH_SHORT).swipeToDismiss(false).show(this);
        final SearchView searchView= (SearchView) findViewById(R.id.searchView);
        final View rel=findViewById(R.id.hide);
        ImageButton button= (ImageButton) findViewById(R.id.imageButton3);
        // The search button swaps the header bar for the search view and expands it at once via
        // setIconified(false).
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rel.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                searchView.setIconified(false);
            }
        });
        // Closing search reverses the swap and shows the full unfiltered data again. Returning
        // true marks the close as handled by this listener.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                rel.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.GONE);
                if(event!=null)
                {
                    SectionAdapter adapter=new secAdapter(event.getHeader(),event.getChildData(),activity);
                    listView.setAdapter(adapter);
                }

                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView default, because filtering
                // already runs on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Matching ignores case and is a substring test. For example, "LON" becomes "lon"
                // and keeps a location named "London". An empty query keeps every location,
                // because contains("") is true.
                s=s.toLowerCase();
                if(event!=null)
                {
                    List<String> header=event.getHeader();
                    HashMap<String,List<Location>> childData=event.getChildData();
                    List<String> newHeader=new ArrayList<>();
                    HashMap<String,List<Location>> newChildData=new HashMap<>();
                    // Header order is kept, and a header whose locations all fail the test is
                    // dropped. Every header is expected to have a list in childData.
                    for(String headerText:header)
                    {
                        List<Location> lc=childData.get(headerText);
                        List<Location> newLc=new ArrayList<>();
                        for(Location l:lc)
                            if(l.getName().toLowerCase().contains(s))
                                newLc.add(l);
                        if(newLc.size()!=0)
                        {newHeader.add(headerText);
                            newChildData.put(headerText, newLc);}
                    }
                    listView.setAdapter(new secAdapter(newHeader, newChildData,activity));
                }

                return true;
            }
        });
                // The spinner stays visible until gotLocations or error hides it.
                progressBar= (ProgressBarCircularIndeterminate) findViewById(R.id.add_trend_progressBar);
        progressBar.setVisibility(View.VISIBLE);
    }
    /**
     * Repeats the background choice from onCreate, reading preferences through the application
     * context. It is posted to the main looper so it can be called from any thread.
     */
    public void restoreListviewBackground()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int layout_no=Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).getString("tweet_layout", "0"));
                if(layout_no==1||layout_no==3||layout_no==5||layout_no==7)
                    listView.setBackgroundColor(Color.BLACK);
                else
                    listView.setBackgroundColor(Color.parseColor("#ECECEC"));
            }
        });

    }
    /**
     * Replaces the list background with the no-connection drawable, posted to the main looper.
     */
    public void setListViewConnErr()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listView.setBackgroundResource(R.drawable.no_connection);
            }
        });
    }
    /**
     * Replaces the list background with the no-data drawable; gotLocations uses it when the result
     * has no headers.
     */
    private void setListViewNodata()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listView.setBackgroundResource(R.drawable.no_data_background);
            }
        });
    }
    /**
     * Adapter for an expandable list over the same header to locations map. Child ids come from
     * getWoeid, which is why hasStableIds returns true.
     */
    private class ExpandableAdapter extends BaseExpandableListAdapter {
        List<String> header;
        HashMap<String,List<Location>> childData;
        Context context ;
        private ExpandableAdapter(List<String> header, HashMap<String, List<Location>> childData, Context context) {
            this.header = header;
            this.childData = childData;
            this.context = context;
        }

        @Override
        public int getGroupCount() {
            return header.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The lookup assumes every header has a list in childData.
            return childData.get(header.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return header.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childData.get(header.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childData.get(header.get(groupPosition)).get(childPosition).getWoeid();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView textView;
            if(convertView!=null)
                textView= (TextView) convertView;
            else
                textView=new TextView(context);
            // The cast holds because headers are Strings.
            textView.setText((String) getGroup(groupPosition));
            textView.setPadding(50, 10, 10, 10);
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundColor(Color.DKGRAY);
            return textView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            TextView textView;
            if(convertView!=null)
                textView= (TextView) convertView;
            else
                textView=new TextView(context);
            final Location location= (Location) getChild(groupPosition, childPosition);
            textView.setText(location.getName());
            textView.setPadding(20, 5, 5, 5);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves the location for this account, tells bus subscribers it was added, and
                    // closes the screen.
                    SavedSearchHandler.getHandler().addTrendLocations(new AskTrendLocation(location.getName(), location.getWoeid()), ACCOUNT_NO);
                    AskBus.getInstance().post(new TrendLocationAddedEvent(0, new AskTrendLocation(location.getName(), location.getWoeid())));
                    activity.finish();

                }
            });
            return textView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children report as not selectable; taps are handled by the click listener set in
            // getChildView.
            return false;
        }
    }

    /**
     * Events for other accounts are ignored, but the spinner is hidden for any event. Setting the
     * adapter also remembers the event for search filtering. An empty header list switches the
     * background to the no-data drawable.
     */
    @Subscribe
    public void gotLocations(GotTrendLocations event)
    {if(event.getACCOUNT_NO()==ACCOUNT_NO) {
        this.event = event;
        Log.w("location get", "size: " + event.getHeader().size());
        SectionAdapter adapter = new secAdapter(event.getHeader(), event.getChildData(), this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if (event.getHeader().size() == 0)
            setListViewNodata();
    }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Any failure event hides the spinner and shows the no-connection background; there is no
     * account check here.
     */
    @Subscribe
    public void error(GetTrendsLocationFailedEvent event)
    {
        setListViewConnErr();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Unregistering pairs with the register call in onCreate, so the bus no longer delivers events
     * to a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AskBus.getInstance().unregister(this);
        overridePendingTransition(R.anim.slide_down_in, R.anim.slide_down_out);
    }
    /**
     * The slide-down transition is set after super.onBackPressed so that it applies to this exit.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_down_in, R.anim.slide_down_out);
    }
    /**
     * Sectioned adapter for HeaderListView. The header list gives the section order, and childData
     * maps each header to its rows. Header views get the colour loaded in the constructor.
     */
    private class secAdapter extends SectionAdapter
    {

        List<String> header=new ArrayList<>();
        HashMap<String,List<Location>> childData=new HashMap<>();
        Context context ;
        Drawable drawable;
        int color;
        private secAdapter(List<String> header, HashMap<String, List<Location>> childData, Context context) {
            this.header = header;
            this.childData = childData;
            this.context = context;
            drawable= context.getResources().getDrawable(R.drawable.dark_layout_background);
            color=context.getResources().getColor(R.color.openfeed_light_green_800);
        }

        @Override
        public int numberOfSections() {
            return header.size();
        }

        @Override
        public int numberOfRows(int section) {
            // Section -1 yields 0 rows. A header with no entry in childData logs an error and also
            // yields 0 rows instead of throwing.
            int num_rows=0;
            if(section!=-1)
            if(childData.get(header.get(section))==null)
                Log.e("number of rows", "section null for headr");
            else
                num_rows=childData.get(header.get(section)).size();
            return num_rows;
        }

        @Override
        public boolean hasSectionHeaderView(int section) {
            return true;
        }

        @Override
        public View getRowView(int section, int row, View convertView, ViewGroup parent) {
            // View-holder pattern: a newly inflated view stores its holder as a tag, and a
            // recycled view gets that holder back.
            rowHolder holder=new rowHolder();
            if(convertView==null)
            {
                convertView=LayoutInflater.from(context).inflate(R.layout.trend_place_layout,null);
                holder.name= (TextView) convertView.findViewById(R.id.textView5);
                convertView.setTag(holder);
            }
            else {
                holder = (rowHolder) convertView.getTag();
            }
            // The cast holds because getRowItem returns entries of childData.
            final Location location= (Location) getRowItem(section, row);
            holder.name.setText(location.getName());
            return convertView;
        }

        @Override
        public Object getRowItem(int section, int row) {
            return childData.get(header.get(section)).get(row);
        }

        @Override
        public Object getSectionHeaderItem(int section) {
            return header.get(section);
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            headerHolder holder=new headerHolder();
            if(convertView==null)
            {
                convertView=LayoutInflater.from(context).inflate(R.layout.country_header,null);
                holder.name= (TextView) convertView.findViewById(R.id.trend_country);
                holder.delete= (ImageView) convertView.findViewById(R.id.imageView5);
                convertView.setTag(holder);
            }
            else
                holder= (headerHolder) convertView.getTag();
            holder.name.setText((String) getSectionHeaderItem(section));
            // The delete icon in the shared header layout is hidden because this screen only adds
            // locations.
            holder.delete.setVisibility(View.GONE);
            convertView.setBackgroundColor(color);
            return convertView;
        }

        /**
         * Row taps save the location's name and getWoeid value under ACCOUNT_NO. The
         * TrendLocationAddedEvent carries the same account and location for bus subscribers, and
         * then the screen finishes.
         */
        @Override
        public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
            final Location location= (Location) getRowItem(section, row);
            SavedSearchHandler.getHandler().addTrendLocations(new AskTrendLocation(location.getName(), location.getWoeid()), ACCOUNT_NO);
            AskBus.getInstance().post(new TrendLocationAddedEvent(ACCOUNT_NO, new AskTrendLocation(location.getName(), location.getWoeid())));
            activity.finish();
        }

        private class headerHolder
        {
            TextView name;
            ImageView delete;
        }
        private class rowHolder
        {
            TextView name;
        }
    }
}
