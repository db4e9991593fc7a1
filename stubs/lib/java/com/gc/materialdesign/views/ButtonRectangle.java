// Stand-in for the MaterialDesign library's ButtonRectangle (not served by any registry): a framework Button.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonRectangle extends Button {
    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** There is no ripple to time. */
    public void setRippleSpeed(float rippleSpeed) {
    }
}
