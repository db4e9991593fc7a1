/*
 * Defines the preset themes as shared AskColorScheme constants, each parsed from hex strings when
 * the class loads. Arguments follow the constructor order: overall, sub-buttons, header, links,
 * time. Dark variants share the same near-black overall color and keep the accent in other slots.
 */
package dev.abhishek.blazeapp.helpers;

import android.graphics.Color;

public class ColorSchemes {

    /**
     * Eight-digit strings carry alpha first, so "#8600FDE3" gives the sub-buttons alpha 0x86,
     * about half opaque; six-digit strings are fully opaque.
     */
    public final static AskColorScheme blue = new AskColorScheme(Color.parseColor("#00BFA5"), Color.parseColor("#8600FDE3"), Color.parseColor("#00BFA5"), Color.parseColor("#00BFA5"), Color.parseColor("#989898"));
    public final static AskColorScheme red = new AskColorScheme(Color.parseColor("#DA4336"), Color.parseColor("#ff9e80"), Color.parseColor("#DA4336"), Color.parseColor("#00BFA5"), Color.parseColor("#bb5aa2ce"));
    /**
     * Same header and links as red, but the overall slot becomes the shared dark background and
     * the sub-buttons a darker red.
     */
    public final static AskColorScheme red_dark = new AskColorScheme(Color.parseColor("#FF13171F"), Color.parseColor("#FFA84240"), Color.parseColor("#DA4336"), Color.parseColor("#00BFA5"), Color.parseColor("#bb5aa2ce"));
    public final static AskColorScheme orange = new AskColorScheme(Color.parseColor("#4e3428"), Color.parseColor("#8d6e63"), Color.parseColor("#795548"), Color.parseColor("#607d8b"), Color.parseColor("#8d6e63"));
    public final static AskColorScheme line = new AskColorScheme(Color.parseColor("#323C52"), Color.parseColor("#B08A9CD6"), Color.parseColor("#323C52"), Color.parseColor("#5AA2CE"), Color.parseColor("#DA4336"));
    /**
     * Keeps line's sub-button, link and time colors, while the header is lightened so it stays
     * visible on the dark overall color.
     */
    public final static AskColorScheme line_dark = new AskColorScheme(Color.parseColor("#FF13171F"), Color.parseColor("#B08A9CD6"), Color.parseColor("#FF7688C0"), Color.parseColor("#5AA2CE"), Color.parseColor("#DA4336"));
    public final static AskColorScheme pink = new AskColorScheme(Color.parseColor("#FF669E"), Color.parseColor("#FFB64871"), Color.parseColor("#FF669E"), Color.parseColor("#FF669E"), Color.parseColor("#FF669E"));
    /**
     * In pink_dark, real_blue_dark and green_dark, header and links turn white and the light
     * theme's accent moves to the sub-buttons.
     */
    public final static AskColorScheme pink_dark = new AskColorScheme(Color.parseColor("#FF13171F"), Color.parseColor("#ff669e"), Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"), Color.parseColor("#c6c6c6"));
    public final static AskColorScheme real_blue = new AskColorScheme(Color.parseColor("#FF2F5EAD"), Color.parseColor("#8C9EFF"), Color.parseColor("#4285f4"), Color.parseColor("#366BC1"), Color.parseColor("#C6C6C6"));
    public final static AskColorScheme real_blue_dark = new AskColorScheme(Color.parseColor("#FF13171F"), Color.parseColor("#4285F4"), Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"), Color.parseColor("#C4C4C4"));
    public final static AskColorScheme green = new AskColorScheme(Color.parseColor("#689F38"), Color.parseColor("#FF496F28"), Color.parseColor("#689F38"), Color.parseColor("#689F38"), Color.parseColor("#689F38"));
    public final static AskColorScheme green_dark = new AskColorScheme(Color.parseColor("#FF13171F"), Color.parseColor("#689f38"), Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), Color.parseColor("#C6c6c6"));

}
