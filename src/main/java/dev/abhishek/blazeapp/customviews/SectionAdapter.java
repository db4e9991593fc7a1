/*
 * Every position lookup walks the sections through locate, counting a header cell before a
 * section's rows when hasSectionHeaderView says so, so each call costs time linear in the number
 * of sections. Headers are a separate view type and are disabled, so ListView recycles header and
 * row views apart and sends no clicks for headers. The counts the subclass reports must not change
 * between getCount and the calls after it.
 */
package dev.abhishek.blazeapp.customviews;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * An adapter of sections, each with an optional header cell followed by its rows, laid out one
 * after another on the flat positions of a ListView. Subclasses give the sections and rows; this
 * class maps positions onto them and hands row clicks to onRowItemClick.
 */
public abstract class SectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ROW = 1;

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public abstract Object getRowItem(int section, int row);

    public abstract boolean hasSectionHeaderView(int section);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    public abstract Object getSectionHeaderItem(int section);

    public abstract void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id);

    /**
     * The section of a flat position and the row in it, where row -1 is the section's header.
     */
    private int[] locate(int position) {
        // With section 0 having a header and 2 rows and section 1 no header and 3 rows: position 0
        // gives {0,-1}, 2 gives {0,1}, and 3 is reduced to 0 after section 0 and gives {1,0}.
        int sections = numberOfSections();
        for (int section = 0; section < sections; section++) {
            if (hasSectionHeaderView(section)) {
                if (position == 0)
                    return new int[]{section, -1};
                position--;
            }
            int rows = numberOfRows(section);
            if (position < rows)
                return new int[]{section, position};
            position -= rows;
        }
        // Reached for a position at or past getCount, which is 6 in the example above.
        throw new IndexOutOfBoundsException("no item at this position");
    }

    @Override
    public int getCount() {
        int count = 0;
        int sections = numberOfSections();
        for (int section = 0; section < sections; section++) {
            if (hasSectionHeaderView(section))
                count++;
            count += numberOfRows(section);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        return at[1] == -1 ? getSectionHeaderItem(at[0]) : getRowItem(at[0], at[1]);
    }

    @Override
    public long getItemId(int position) {
        // The flat position doubles as the id, so ids shift when sections change.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let ListView pass getView a convertView of the same kind only, header or row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] == -1 ? TYPE_HEADER : TYPE_ROW;
    }

    @Override
    public boolean isEnabled(int position) {
        return locate(position)[1] != -1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Must be false because isEnabled returns false for headers.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        if (at[1] == -1)
            return getSectionHeaderView(at[0], convertView, parent);
        return getRowView(at[0], at[1], convertView, parent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int[] at = locate(position);
        // Header taps are dropped here as well as by isEnabled; the id passed on is the flat
        // position.
        if (at[1] != -1)
            onRowItemClick(parent, view, at[0], at[1], id);
    }
}
