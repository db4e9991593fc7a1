/*
 * For each trend location saved for the account, fetches the current trends from Twitter by WOEID
 * and builds a map from location name to AskTrend entries, plus the location names in saved order.
 * If any locations are saved, the result is written back through renewTrends and then posted as
 * GotTrendsEvent on the main thread. A TwitterException on any location ends the loop: renewTrends
 * is then skipped, but locations fetched before the error are still posted.
 */
package dev.abhishek.blazeapp.asyncTasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.database.AskTrend;
import dev.abhishek.blazeapp.database.AskTrendLocation;
import dev.abhishek.blazeapp.database.SavedSearchHandler;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.ottoEvents.GotTrendsEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import twitter4j.Trend;
import twitter4j.Trends;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Class for fetching trend for locations
 *
 * It fetches all saved locations, get trends for each of them from Twitter
 * and stores it in database.
 */
public class GetTrends extends AsyncTask<Void,Void,Void>{

    int ACCOUNT_NO;

    public GetTrends(int account) {
        this.ACCOUNT_NO = account;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
        Trends trends;
        // If two saved locations share a name, the name appears twice here while the map keeps
        // only the later entry.
        final List<String> locations = new ArrayList<String>();
        final HashMap<String, List<AskTrend>> trendsList = new HashMap<String, List<AskTrend>>();
        try {
            List<AskTrendLocation> locationList = SavedSearchHandler.getHandler().getTrendLocations(ACCOUNT_NO);
            for (AskTrendLocation location : locationList){
                // Makes one API call per saved location, one after another, on this worker thread.
                trends = twitter.getPlaceTrends(location.getWoeid());
                Trend[] actualTrends = trends.getTrends();
                List<AskTrend> l = new ArrayList<AskTrend>();
                for (Trend t : actualTrends){
                    // Each AskTrend holds the trend's query string first and its display name
                    // second.
                    l.add(new AskTrend(t.getQuery(), t.getName()));
                }
                trendsList.put(location.getName(), l);
                locations.add(location.getName());
            }
            // With no saved locations, renewTrends is not called and the stored trends stay as
            // they are.
            if (locationList != null && locationList.size()>0 ) {
                // This event object only carries the data into renewTrends; a separate event is
                // built for the bus below.
                SavedSearchHandler.getHandler().renewTrends(new GotTrendsEvent(ACCOUNT_NO, locations, trendsList), ACCOUNT_NO);
            }
        } catch (TwitterException e) {
            e.printStackTrace();
        }
        // Posts only when at least one location was fetched; after a mid-loop failure it carries
        // the locations completed before the exception.
        if (locations.size()>0 && trendsList.size()>0){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AskBus.getInstance().post(new GotTrendsEvent(ACCOUNT_NO, locations, trendsList));
                }
            });
        }
        return null;
    }
}
