/*
 * Wraps a plain ListView that fills this RelativeLayout and hands it a SectionAdapter.
 */
package dev.abhishek.blazeapp.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.RelativeLayout;

/**
 * A ListView that shows the sections of a SectionAdapter, each under its header.
 */
public class HeaderListView extends RelativeLayout {

    ListView listView;

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(SectionAdapter adapter) {
        // The adapter is also the click listener because it maps a flat position to section and
        // row and ignores header taps.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
    }

    public ListView getListView() {
        return listView;
    }
}
