package dev.abhishek.blazeapp.customviews;

/**
 * Alignment choices for an image. NONE is declared first, so its ordinal is 0.
 */
public enum ImageAlign {

    NONE,

    /**
     * Align to the top.
     */
    TOP

}
