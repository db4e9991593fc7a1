/*
 * Fetches every location that has trends available and groups them by country. Three views of the
 * same data are posted in one GotTrendLocations event on the main thread: the flat location list,
 * the unique country names in first-seen order, and a map from each country to its locations. A
 * TwitterException posts GetTrendsLocationFailedEvent instead.
 */
package dev.abhishek.blazeapp.asyncTasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.ottoEvents.GetTrendsLocationFailedEvent;
import dev.abhishek.blazeapp.ottoEvents.GotTrendLocations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import twitter4j.Location;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Async task for fetching trend locations
 */
public class GetTrendLocations extends AsyncTask<Void, Void, Void>{

    int ACCOUNT_NO;

    public GetTrendLocations(int account) {
        this.ACCOUNT_NO = account;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
        List<Location> locations = new ArrayList<Location>();
        try {
            locations = twitter.getAvailableTrends();
            // The country list keeps first-seen order with duplicates removed; for example,
            // locations in US, US, Japan give [US, Japan].
            List<String> header = new ArrayList<String>();
            boolean flag = true;
            HashMap<String, List<Location>> childData = new HashMap<String, List<Location>>();
            String h;
            for (int i=0;i<locations.size();i++){
                Location location = locations.get(i);
                h = location.getCountryName();
                flag = true;
                // Duplicates are found with a linear scan of the names collected so far, so n
                // locations across k countries take about n·k string comparisons.
                for (String d : header) {
                    if (h.equals(d)) {
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    header.add(h);
                }
                // Logs every location's country at error level, including repeats.
                Log.e("location", "" + h);
            }
            Log.w("country size", "" + header.size());
            // The second pass collects, for each country in header order, its locations in their
            // original API order; for example, US maps to [loc1, loc2] and Japan to [loc3]. The
            // map ends with one key per header entry.
            for (int i=0;i<header.size();i++){
                List<Location> l = new ArrayList<Location>();
                for(Location location : locations){
                    if (location.getCountryName().equals(header.get(i))){
                        l.add(location);
                    }
                }
                childData.put(header.get(i), l);
            }

            // These final variables let the anonymous Runnable capture the results; they refer to
            // the same objects and are not copies.
            final List<Location> list = locations;
            final List<String> list1 = header;
            final HashMap<String, List<Location>> map = childData;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AskBus.getInstance().post(new GotTrendLocations(list, ACCOUNT_NO, list1, map));
                }
            });
        } catch (TwitterException e) {
            e.printStackTrace();
            // The failure event carries no details of the exception.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AskBus.getInstance().post(new GetTrendsLocationFailedEvent());
                }
            });
        }
        return null;
    }
}
