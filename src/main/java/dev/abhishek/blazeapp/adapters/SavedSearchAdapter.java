/*
 * Lists one account's saved searches, each row showing the search name and a delete control. The
 * constructor reads the "tweet_layout" preference once to pick a light or dark row layout, so a
 * later change to the preference only affects a new adapter. Each getView call inflates a new row
 * instead of reusing convertView, and attaches a delete listener bound to that row's search.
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

import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.database.AskSavedSearch;
import dev.abhishek.blazeapp.helpers.ColorScheme;
import dev.abhishek.blazeapp.services.TwitterUtilityService;

import java.util.ArrayList;
import java.util.List;

public class SavedSearchAdapter extends BaseAdapter {
    /**
     * The constructor replaces this with the caller's list. The delete action removes from that
     * same list, so the caller sees the removal too.
     */
    List<AskSavedSearch> savedSearchList = new ArrayList<AskSavedSearch>();
    boolean dark = false;
    Context context;
    int ACCOUNT_NO;

    public SavedSearchAdapter(List<AskSavedSearch> savedSearchList, Context context, int ACCOUNT_NO) {
        this.savedSearchList = savedSearchList;
        this.context = context;
        this.ACCOUNT_NO = ACCOUNT_NO;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
        String layout = preferences.getString("tweet_layout", "0");
        // The preference is stored as a string. An odd number selects dark and an even one light:
        // for example "3" gives dark and the default "0" gives light. A non-numeric value makes
        // parseInt throw NumberFormatException.
        int layout_no = Integer.parseInt(layout);
        if (layout_no % 2 == 0) {
            dark = false;
        } else {
            dark = true;
        }
    }


    @Override
    public int getCount() {
        return savedSearchList.size();
    }

    @Override
    public Object getItem(int position) {
        return savedSearchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the saved search itself rather than its position, so a row keeps its id
        // when earlier rows are deleted.
        return savedSearchList.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AskSavedSearch savedSearch = savedSearchList.get(position);
        View mainView;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (!dark) {
            mainView = inflater.inflate(R.layout.saved_search_layout, null);
        } else {
            mainView = inflater.inflate(R.layout.saved_search_layout_dark, null);

        }

        TextView text = (TextView) mainView.findViewById(R.id.saved_search_text);
        text.setText(savedSearch.getName());
        text.setTextColor(ColorScheme.getInstance().getColorScheme(context).getHeader());
        ImageView delete = (ImageView) mainView.findViewById(R.id.imageButton2);

        // The service deletes the search for this account. The local list then drops this row's
        // search, and the list redraws; a second tap on a row already gone does nothing.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                if (!savedSearchList.contains(savedSearch)) return;
                TwitterUtilityService.startActionDeleteSearch(context, savedSearch, ACCOUNT_NO);
                savedSearchList.remove(savedSearch);
                notifyDataSetChanged();

            }
        });

        return mainView;

    }

    /**
     * Only delegates to BaseAdapter, which tells registered observers to read getCount and getView
     * again.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
