package dev.abhishek.blazeapp.ottoEvents;

import java.util.HashMap;
import java.util.List;

import twitter4j.Location;

/**
 * All trend locations of an account, with the country names as headers and the locations of
 * each country.
 */
public class GotTrendLocations
{
    int ACCOUNT_NO;
    List<String> header;
    HashMap<String, List<Location>> childData;

    public GotTrendLocations(List<Location> locations, int ACCOUNT_NO, List<String> header, HashMap<String, List<Location>> childData) {
        this.ACCOUNT_NO = ACCOUNT_NO;
        this.header = header;
        this.childData = childData;
    }

    public List<String> getHeader() {
        return header;
    }

    public HashMap<String, List<Location>> getChildData() {
        return childData;
    }

    public int getACCOUNT_NO() {
        return ACCOUNT_NO;
    }
}
