package dev.abhishek.blazeapp.customviews;

import android.content.Context;
import android.widget.ListView;

/**
 * A list that, when expanded, takes the height of all its rows, so it can sit inside a
 * ScrollView.
 */
public class AskListView extends ListView {

    boolean expanded = false;

    public AskListView(Context context) {
        super(context);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightSpec(expanded, heightMeasureSpec));
    }

    /**
     * When expanded, the largest height a MeasureSpec can carry, which makes the view measure
     * every row.
     */
    static int heightSpec(boolean expanded, int heightMeasureSpec) {
        return expanded ? MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST) : heightMeasureSpec;
    }
}
