package dev.abhishek.blazeapp.database;

/**
 * A trend location chosen by the user: its name and its WOEID.
 */
public class AskTrendLocation {
    String name;
    int woeid;

    public AskTrendLocation(String name, int woeid) {
        this.name = name;
        this.woeid = woeid;
    }

    public String getName() {
        return name;
    }

    public int getWoeid() {
        return woeid;
    }
}
