/*
 * Converts density-independent pixels to whole pixels using the display density of the application
 * context.
 */
package dev.abhishek.blazeapp.helpers;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import dev.abhishek.blazeapp.MyApp;

public class DpUtils {

    public static int dptoPx(float dp) {

        Resources resources = MyApp.getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Adding 0.5 before the cast rounds to the nearest pixel: density 1.5 and 3 dp give 4.5 +
        // 0.5 = 5.0, so 5 px.
        return (int) (metrics.density * dp + 0.5f);
    }
}
