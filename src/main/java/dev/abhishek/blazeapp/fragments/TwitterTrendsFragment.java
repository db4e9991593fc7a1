/*
 * Shows one account's trends grouped by location in a sectioned list, with a floating button that
 * opens the add-location screen. onCreateView builds the list from the trends stored in
 * SavedSearchHandler and, only on the first view creation, starts a GetTrends task. Bus events
 * then drive updates: gotTrends swaps in a new adapter, newTrendLocation appends an empty section
 * and fetches again, and layoutChanged reapplies colors. ACCOUNT_NO filters every event and is put
 * into the add-location intent and the hashtag links, so setACCOUNT_NO has to be called before the
 * view is created.
 */
package dev.abhishek.blazeapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFloat;
import com.gc.materialdesign.widgets.Dialog;
import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.activities.AddTrendLocationActivity;
import dev.abhishek.blazeapp.asyncTasks.GetTrends;
import dev.abhishek.blazeapp.customviews.HeaderListView;
import dev.abhishek.blazeapp.customviews.ScrollInterface;
import dev.abhishek.blazeapp.customviews.SectionAdapter;
import dev.abhishek.blazeapp.database.AskTrend;
import dev.abhishek.blazeapp.database.AskTrendLocation;
import dev.abhishek.blazeapp.database.SavedSearchHandler;
import dev.abhishek.blazeapp.helpers.ColorScheme;
import dev.abhishek.blazeapp.helpers.DpUtils;
import dev.abhishek.blazeapp.ottoEvents.GotTrendsEvent;
import dev.abhishek.blazeapp.ottoEvents.OnLayoutChanged;
import dev.abhishek.blazeapp.ottoEvents.TrendLocationAddedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TwitterTrendsFragment extends Fragment {

    HeaderListView listView;
    secAdapter adapter;
    int layout_no;
    ScrollInterface scroll;
    Activity activity;
    ButtonFloat button;
    int ACCOUNT_NO;
    View view;

    /**
     * True until the first onCreateView finishes. When this same instance builds its view again,
     * it shows the stored trends and starts no new fetch.
     */
    boolean needsRefresh = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment stays registered from onCreate to onDestroy, so the three @Subscribe
        // handlers below receive events during that whole span.
        AskBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AskBus.getInstance().unregister(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }


    public void setACCOUNT_NO(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_twitter_trends, container, false);
        listView = (HeaderListView) view.findViewById(R.id.twitter_trends_listView_list);
        // The preference is stored as a string and parsed here, with "0" as the default. A value
        // that is not numeric throws NumberFormatException.
        layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("tweet_layout", "0"));
        // Layout values 1, 3, 5 and 7 get a black list background. Other values keep whatever
        // background the inflated layout gives the list.
        if (layout_no == 1 || layout_no == 3
                || layout_no == 5 || layout_no == 7) {
            listView.setBackgroundColor(Color.BLACK);
        }
        button = (ButtonFloat) view.findViewById(R.id.Button_add_location);
        button.setRippleColor(Color.MAGENTA);
        button.setBackgroundColor(ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getOverAll());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddTrendLocationActivity.class);
                intent.putExtra("account_no", ACCOUNT_NO);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);

            }
        });

        // Passing the stored event to gotTrends sends it through the same account and non-empty
        // checks as a bus event. The next lines then build an adapter without those checks, so the
        // list has an adapter even when no locations are stored.
        gotTrends(SavedSearchHandler.getHandler().getTrendList(ACCOUNT_NO));
        GotTrendsEvent event1 = SavedSearchHandler.getHandler().getTrendList(ACCOUNT_NO);
        adapter = new secAdapter(event1.getLocations(), event1.getTrendsList(), activity);
        listView.setAdapter(adapter);
        if (needsRefresh) {
            // Running on THREAD_POOL_EXECUTOR lets this fetch run alongside other AsyncTasks
            // instead of waiting in the default serial queue.
            new GetTrends(ACCOUNT_NO).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        Log.e("trends", "idk " + needsRefresh);
        needsRefresh = false;
        return view;

    }

    /**
     * Ignores events for other accounts, and also events whose location list is null or empty. A
     * fetch that returns zero locations therefore leaves the current list on screen instead of
     * clearing it. A match replaces the adapter rather than changing the old one.
     */
    @Subscribe
    public void gotTrends(final GotTrendsEvent event) {
        if (event.getACCOUNT_NO() == ACCOUNT_NO) {
            if (event.getLocations() != null && event.getLocations().size() > 0) {
                List<String> locations = event.getLocations();
                HashMap<String, List<AskTrend>> trends = event.getTrendsList();
                adapter = new secAdapter(locations, trends, activity);
                listView.setAdapter(adapter);
            }
        }

    }

    @Subscribe
    public void newTrendLocation(final TrendLocationAddedEvent event) {
        if (event.getACCOUNT_NO() == ACCOUNT_NO) {
            // The runnable is posted to the main looper, so the adapter change and
            // notifyDataSetChanged run on the UI thread whichever thread posted the event. It runs
            // after 500 ms.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The new location gets an empty trend list, so its section shows zero rows
                    // until the fetch started below returns data for it.
                    adapter.addLocation(event.getLocation());
                    adapter.notifyDataSetChanged();
                    new GetTrends(ACCOUNT_NO).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
            }, 500);
        }

    }

    /**
     * Unlike onCreateView, this handles both branches. Even layout values reset the background to
     * list_light_color, so switching from 1 to 2 undoes the black. notifyDataSetChanged rebinds
     * rows, which makes them read the current color scheme again.
     */
    @Subscribe
    public void layoutChanged(OnLayoutChanged event) {
        layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("tweet_layout", "0"));
        if (layout_no == 1 || layout_no == 3
                || layout_no == 5 || layout_no == 7) {
            listView.setBackgroundColor(Color.BLACK);
        } else {
            listView.setBackgroundColor(getResources().getColor(R.color.list_light_color));

        }

        adapter.notifyDataSetChanged();
        button.setBackgroundColor(ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getOverAll());

    }

    public void setScroll(ScrollInterface scroll) {
        this.scroll = scroll;
    }

    /**
     * An expandable-list form of the same data: one group per location name, and one child per
     * trend in that location's list. Every view is built new, never recycled. All ids are 0, and
     * hasStableIds reports false.
     */
    private class ExpandableAdapter extends BaseExpandableListAdapter {
        List<String> locations;
        HashMap<String, List<AskTrend>> trends;
        Context context;

        private ExpandableAdapter(List<String> locations, HashMap<String, List<AskTrend>> trends, Context context) {
            this.locations = locations;
            this.trends = trends;
            this.context = context;
        }


        public void addLocation(AskTrendLocation location) {
            locations.add(location.getName());
            trends.put(location.getName(), new ArrayList<AskTrend>());

        }

        @Override
        public int getGroupCount() {
            return locations.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The trend list is found by location name, so two locations with the same name share
            // one map entry and one list.
            return trends.get(locations.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return locations.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return trends.get(locations.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView header = new TextView(context);
            header.setBackgroundColor(Color.DKGRAY);
            header.setTextColor(Color.WHITE);
            header.setPadding(60, 10, 10, 10);
            header.setText((String) getGroup(groupPosition));
            return header;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            TextView header = new TextView(context);
            header.setPadding(40, 20, 20, 10);
            header.setText(((AskTrend) getChild(groupPosition, childPosition)).getName());
            header.setBackgroundResource(R.drawable.button_selector_two);
            header.setTextColor(ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getHeader());
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String trend = ((AskTrend) getChild(groupPosition, childPosition)).getQuery();
                    // Tapping a child opens this custom URI carrying the account number and the
                    // trend's query text.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("blazeapp-twitter-hashtag:///?account=" + ACCOUNT_NO + "&hashtag=" + trend));
                    // NEW_TASK is needed because the activity is started from the application
                    // context, not from an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApp.getContext().startActivity(intent);

                }
            });

            return header;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Backs the HeaderListView. Header order sets section order, and childData maps each header
     * name to the trends in that section. The constructor arguments replace the field initializers
     * and are stored by reference, so addLocation and the header removal below change the very
     * lists the caller passed in.
     */
    private class secAdapter extends SectionAdapter {
        List<String> header = new ArrayList<>();
        HashMap<String, List<AskTrend>> childData = new HashMap<>();
        Context context;
        Drawable drawable;

        private secAdapter(List<String> header, HashMap<String, List<AskTrend>> childData, Context context) {
            this.header = header;
            this.childData = childData;
            this.context = context;
            drawable = context.getResources().getDrawable(R.drawable.dark_layout_background);
        }


        public void addLocation(AskTrendLocation location) {
            header.add(location.getName());
            childData.put(location.getName(), new ArrayList<AskTrend>());

        }

        @Override
        public int numberOfSections() {
            return header.size();
        }

        /**
         * Section -1 gives 0 rows. A header name with no entry in childData is logged and also
         * gives 0 rows instead of throwing.
         */
        @Override
        public int numberOfRows(int section) {
            int num = 0;
            if (section != -1) {
                if (childData.get(header.get(section)) == null) {
                    Log.e("number of rows", "section null for headr");
                } else {
                    num = childData.get(header.get(section)).size();
                }
            }
            return num;

        }

        @Override
        public boolean hasSectionHeaderView(int section) {
            return true;
        }


        @Override
        public View getRowView(int section, int row, View convertView, ViewGroup parent) {
            // Recycled views are cast straight to TextView, and padding is set only when a view is
            // first created. The text color is applied on every bind, so a color scheme change
            // shows up after notifyDataSetChanged.
            TextView view;
            if (convertView != null) {
                view = (TextView) convertView;
            } else {
                view = new TextView(context);
                view.setPadding(DpUtils.dptoPx(20), DpUtils.dptoPx(20), DpUtils.dptoPx(20), DpUtils.dptoPx(20));
            }
            view.setTextColor(ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getLinks());
            AskTrend trend = (AskTrend) getRowItem(section, row);
            view.setText(trend.getName());
            return view;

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
        public View getSectionHeaderView(final int section, View convertView, ViewGroup parent) {
            // A recycled header view keeps its holder in its tag, so findViewById runs only once
            // per inflated header. For a recycled view the new holder made here is replaced by the
            // one from the tag.
            headerHolder holder = new headerHolder();

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.country_header, null);
                holder.name = (TextView) convertView.findViewById(R.id.trend_country);
                holder.delete = (ImageView) convertView.findViewById(R.id.imageView5);
                convertView.setTag(holder);
            } else {
                holder = (headerHolder) convertView.getTag();
            }
            holder.name.setAllCaps(true);
            holder.name.setText((String) getSectionHeaderItem(section));
            holder.name.setTextColor(Color.WHITE);
            convertView.setBackgroundColor(ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getOverAll());
            // The delete icon is always hidden, and removal goes through the tap dialog below.
            holder.delete.setVisibility(View.GONE);

            // Tapping a section header asks whether to remove that trend location
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog dialog = new Dialog(context, null, "Do you want to remove " + getSectionHeaderItem(section) + "?");
                    dialog.setOnCancelButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The name is read through getSectionHeaderItem before header.remove
                            // shifts the indices. With the two steps swapped, the location after
                            // the tapped one would be removed from storage. For example, removing
                            // index 1 of [A, B, C] first would make section 1 read C.
                            SavedSearchHandler.getHandler().removeTrendLocation((String) getSectionHeaderItem(section), ACCOUNT_NO);
                            header.remove(section);
                            // A plain this here would be the anonymous listener, so the adapter is
                            // named explicitly.
                            secAdapter.this.notifyDataSetChanged();
                        }
                    });
                    dialog.show();
                }
            });

            return convertView;
        }

        /**
         * A row tap builds the same hashtag URI as the expandable adapter, using the account
         * number and the trend's query.
         */
        @Override
        public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
            String trend = ((AskTrend) getRowItem(section, row)).getQuery();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("blazeapp-twitter-hashtag:///?account=" + ACCOUNT_NO + "&hashtag=" + trend));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApp.getContext().startActivity(intent);
        }

        private class headerHolder {
            TextView name;
            ImageView delete;
        }
    }

    /**
     * Works out scroll direction by comparing the first visible item and its top offset with the
     * values stored on the previous call, then reports it through scroll. It also reports whether
     * the list is at its top. For example, with first item 0 both times and a top moving from -40
     * to -20, top > oldTop and scrollUp is called. Nothing happens while scroll is null.
     */
    private class ScrlListener implements AbsListView.OnScrollListener {
        View viewAb;
        int oldTop;
        int oldFirstVisiblePosition;

        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (scroll != null) {
                int top;
                // The top is read from the fragment's listView, not from the view parameter. It is
                // the pixel offset of the first visible child, or 0 when the list has no children.
                viewAb = listView.getChildAt(0);
                if (viewAb == null) {
                    top = 0;
                } else {
                    top = viewAb.getTop();
                }
                if (firstVisibleItem == oldFirstVisiblePosition) {
                    if (top > oldTop) {
                        scroll.scrollUp();
                    } else if (top < oldTop)
                        scroll.scrollDown();
                } else {
                    // When the first visible item differs from the stored one, only the index is
                    // compared. A smaller index means scrolling up, and anything else means
                    // scrolling down.
                    if (firstVisibleItem < oldFirstVisiblePosition) {
                        scroll.scrollUp();
                    } else {
                        scroll.scrollDown();
                    }

                }
                // The list counts as on top only when item 0 is the first visible item, whatever
                // its pixel offset. The fixed first argument 1 is passed either way.
                if (firstVisibleItem == 0) {
                    scroll.isOnTop(1, true);

                } else {
                    scroll.isOnTop(1, false);
                }
                oldTop = top;

            }

        }
    }


}
