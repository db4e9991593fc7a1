// Stand-in for the MaterialDesign library's ButtonFloat (not served by any registry): a round button.
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A round button filled with its background colour; while pressed it is filled with the ripple
 * colour. With no text of its own it shows "+".
 */
public class ButtonFloat extends Button {
    private int backgroundColor = 0xFF1E88E5;
    private int rippleColor = 0xFF0D47A1;
    /**
     * Stored and returned but used by nothing here; the library's button animates its ripple at
     * this speed, while this stub only swaps to the ripple colour while pressed.
     */
    private float rippleSpeed = 20f;

    public ButtonFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() instanceof ColorDrawable) {
            backgroundColor = ((ColorDrawable) getBackground()).getColor();
        }
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        setMinWidth(size);
        setMinHeight(size);
        setMinimumWidth(size);
        setMinimumHeight(size);
        setTextColor(Color.WHITE);
        if (getText().length() == 0) {
            setText("+");
        }
        paint();
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        paint();
    }

    public void setRippleColor(int color) {
        rippleColor = color;
        paint();
    }

    public float getRippleSpeed() {
        return rippleSpeed;
    }

    public void setRippleSpeed(float rippleSpeed) {
        this.rippleSpeed = rippleSpeed;
    }

    private void paint() {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, oval(rippleColor));
        states.addState(new int[0], oval(backgroundColor));
        setBackground(states);
    }

    private static GradientDrawable oval(int color) {
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        oval.setColor(color);
        return oval;
    }
}
