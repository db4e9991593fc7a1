/*
 * Holds the shared-preferences file name and the key strings under which colour settings for
 * times, links, header, buttons and the overall theme are stored.
 */
package dev.abhishek.blazeapp.prefrences;

public class ColorPreferences {

    public static final String PREFERENCES_NAME = "twitter_color_preferences";
    public static final String TIME_COLOR = "twitter_time_color";
    public static final String OVER_ALL_COLOR = "twitter_over_color";
    public static final String LINKS_COLOR = "twitter_links_color";
    public static final String HEADER_COLOR = "twitter_header_color";
    public static final String SUB_BUTTONS_COLOR = "twitter_sub_buttons_color";

}
