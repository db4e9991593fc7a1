/*
 * Holds the five color ints of one theme, set through the constructor and read through getters;
 * ColorScheme saves and loads these values in preferences, and ColorSchemes defines preset
 * instances.
 */
package dev.abhishek.blazeapp.helpers;

public class AskColorScheme {

    int overAll;
    int subButtons;
    int header;
    int links;
    int time;


    /**
     * Argument order is overall, sub-buttons, header, links, time, so callers must pass header
     * before links even where they read them in another order.
     */
    public AskColorScheme(int overAll, int subButtons, int header, int links, int time) {
        this.overAll = overAll;
        this.subButtons = subButtons;
        this.header = header;
        this.links = links;
        this.time = time;
    }

    public int getOverAll() {
        return overAll;
    }

    public int getSubButtons() {
        return subButtons;
    }

    public int getHeader() {
        return header;
    }

    public int getLinks() {
        return links;
    }

    public int getTime() {
        return time;
    }

}
