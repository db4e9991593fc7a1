/*
 * Carries a list of strings and a HashMap from strings to lists of AskTrend, plus an ACCOUNT_NO.
 * The constructor replaces both collections with its arguments, so the empty defaults declared on
 * the fields never survive construction and null arguments leave the fields null.
 */
package dev.abhishek.blazeapp.ottoEvents;

import dev.abhishek.blazeapp.database.AskTrend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GotTrendsEvent
{
   List<String> locations=new ArrayList<>();
    HashMap<String,List<AskTrend>>trendsList=new HashMap<>();
    int ACCOUNT_NO;

    public GotTrendsEvent(int ACCOUNT_NO,List<String> locations, HashMap<String, List<AskTrend>> trendsList)
    {
        this.ACCOUNT_NO=ACCOUNT_NO;
        this.locations = locations;
        this.trendsList = trendsList;
    }

    public int getACCOUNT_NO() {
        return ACCOUNT_NO;
    }

    public void setACCOUNT_NO(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

    public List<String> getLocations() {
        return locations;
    }

    public void setLocations(List<String> locations) {
        this.locations = locations;
    }

    /**
     * Returns the live map, so edits by one receiver change the event for every other holder.
     */
    public HashMap<String, List<AskTrend>> getTrendsList() {
        return trendsList;
    }

    public void setTrendsList(HashMap<String, List<AskTrend>> trendsList) {
        this.trendsList = trendsList;
    }
}
