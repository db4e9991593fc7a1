/*
 * Link movement method whose touch handler only logs the text buffer and the motion event, then
 * returns false without calling the parent, so it never runs LinkMovementMethod's own link click
 * handling.
 */
package dev.abhishek.blazeapp.helpers;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

public class AskMovementMethod extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {

        Log.i("movement method", buffer.toString());
        Log.i("link movement method", event.toString());
        return false;
    }

}
