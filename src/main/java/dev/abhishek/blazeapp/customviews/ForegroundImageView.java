/*
 * Keeps one foreground drawable that is painted on top of the image at the view's full size and
 * follows the view's drawable state, such as pressed.
 */
package dev.abhishek.blazeapp.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An image with a drawable drawn over it, such as the overlay that marks animated media.
 */
public class ForegroundImageView extends ImageView {

    Drawable foreground;

    public ForegroundImageView(Context context) {
        super(context);
    }

    @SuppressWarnings("deprecation")
    public void setForegroundResource(int drawableResId) {
        // The old drawable is detached so its invalidations no longer reach this view.
        if (foreground != null)
            foreground.setCallback(null);
        foreground = getContext().getResources().getDrawable(drawableResId);
        // With this view as callback and verifyDrawable accepting it, invalidateSelf on the
        // drawable redraws this view.
        foreground.setCallback(this);
        if (foreground.isStateful())
            foreground.setState(getDrawableState());
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who == foreground;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (foreground != null && foreground.isStateful())
            foreground.setState(getDrawableState());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (foreground != null) {
            // Bounds are set on each draw, so a change of view size needs no extra handling.
            foreground.setBounds(0, 0, getWidth(), getHeight());
            foreground.draw(canvas);
        }
    }
}
