package dev.abhishek.blazeapp.helpers;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import dev.abhishek.blazeapp.MyApp;

public class DpUtils {

    public static int dptoPx(float dp) {

        Resources resources = MyApp.getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float fpixels = metrics.density * dp;
        int pixels = (int) (fpixels + 0.5f);
        return pixels;
    }
}
