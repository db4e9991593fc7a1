/*
 * Saves an AskColorScheme as five ints in a private preferences file and rebuilds one from those
 * ints, through a single eagerly created instance.
 */
package dev.abhishek.blazeapp.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class ColorScheme {
    private static ColorScheme ourInstance = new ColorScheme();

    private ColorScheme() {
    }

    public static ColorScheme getInstance() {
        return ourInstance;
    }

    private SharedPreferences getSharedPreferences(Context context) {
        // Mode 0 is Context.MODE_PRIVATE; the same file name is opened directly in setColorScheme.
        return context.getSharedPreferences("twitter_color_preferences", 0);
    }

    /**
     * Any key never saved reads as 0, so before the first save this returns a scheme whose colors
     * are all 0, fully transparent black.
     */
    public AskColorScheme getColorScheme(Context context) {
        int over_all = getSharedPreferences(context).getInt("twitter_over_color", 0);
        int subButton = getSharedPreferences(context).getInt("twitter_sub_buttons_color", 0);
        int link = getSharedPreferences(context).getInt("twitter_links_color", 0);
        int header = getSharedPreferences(context).getInt("twitter_header_color", 0);
        int time = getSharedPreferences(context).getInt("twitter_time_color", 0);

        // header is passed before link to match the constructor order, though they are read in the
        // opposite order above.
        return new AskColorScheme(over_all, subButton, header, link, time);
    }

    public void setColorScheme(Context context, AskColorScheme askColorScheme) {

        SharedPreferences preferences = context.getSharedPreferences("twitter_color_preferences", 0);
        SharedPreferences.Editor editor = preferences.edit();


        editor.putInt("twitter_over_color", askColorScheme.getOverAll());
        editor.putInt("twitter_sub_buttons_color", askColorScheme.getSubButtons());
        editor.putInt("twitter_header_color", askColorScheme.getHeader());
        editor.putInt("twitter_links_color", askColorScheme.getLinks());
        editor.putInt("twitter_time_color", askColorScheme.getTime());

        // commit writes synchronously before returning, so a getColorScheme call right after sees
        // the new values.
        editor.commit();
    }

}
