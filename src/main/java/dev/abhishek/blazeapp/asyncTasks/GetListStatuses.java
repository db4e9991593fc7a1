/*
 * Fetches the first page of tweets for one Twitter list, identified by id, using the client for
 * the given account. Each run posts exactly one event on the main thread: GotListStatusesEvent
 * with the tweets on success, or GotListStatusesFailedEvent when the call throws TwitterException.
 * onPostExecute only calls its superclass, so the bus is the only way results leave the task.
 */
package dev.abhishek.blazeapp.asyncTasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.ottoEvents.GotListStatusesEvent;
import dev.abhishek.blazeapp.ottoEvents.GotListStatusesFailedEvent;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Paging;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Load tweets for a given {@link twitter4j.UserList}
 * Returns {@link GotListStatusesEvent}
 * Or {@link GotListStatusesFailedEvent} on failure
 */
public class GetListStatuses extends AsyncTask<Void, Void, Void>{

    long list_id;
    int ACCOUNT_NO;
    /**
     * Starts empty and is replaced by the API response; the posted runnable reads this field when
     * it runs.
     */
    List<twitter4j.Status> list = new ArrayList<twitter4j.Status>();

    public GetListStatuses(long list_id, int ACCOUNT_NO){
        this.list_id = list_id;
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        final Twitter twitter;
        twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
        try {
            // Requests page 1 with a count of 100, so tweets older than the newest 100 in the list
            // are not fetched.
            list = twitter.getUserListStatuses(list_id, new Paging(1, 100));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AskBus.getInstance().post(new GotListStatusesEvent(list));
                }
            });
        } catch (TwitterException e) {
            // The failure event carries no exception details, so subscribers cannot tell why the
            // request failed.
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AskBus.getInstance().post(new GotListStatusesFailedEvent());
                }
            });
        }
        return null;
    }
}
