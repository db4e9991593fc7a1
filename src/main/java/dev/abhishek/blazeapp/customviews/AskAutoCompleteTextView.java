package dev.abhishek.blazeapp.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * The search box of the search action bar.
 */
public class AskAutoCompleteTextView extends AutoCompleteTextView {

    public AskAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
