package dev.abhishek.blazeapp.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that, when expanded, takes the height of all its rows, so it can sit inside a
 * ScrollView.
 */
public class AskGridView extends GridView {

    boolean expanded = false;

    public AskGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, AskListView.heightSpec(expanded, heightMeasureSpec));
    }
}
