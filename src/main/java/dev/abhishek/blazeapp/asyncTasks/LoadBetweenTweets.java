/*
 * Fills a gap in the home or mentions timeline by fetching tweets with ids between sinceid and
 * maxid for one account. It drops the boundary tweet whose id equals maxid and saves the rest
 * through TwitterDatabaseHandler, as statuses or as mentions depending on the mention flag. It
 * then posts GotBetweenTweets on the main thread with the list and the unchanged request values
 * (maxid, sinceid, time, mention). On TwitterException nothing is saved and no event is posted.
 */
package dev.abhishek.blazeapp.asyncTasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.database.TwitterDatabaseHandler;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.ottoEvents.GotBetweenTweets;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import twitter4j.Paging;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * This class loads the tweets in between to id's passed
 * and returns {@link GotBetweenTweets} event
 */
public class LoadBetweenTweets extends AsyncTask<Void,Void,Void>{

    long maxid;
    long sinceid;
    int ACCOUNT_NO;
    /**
     * Not used in this class except to pass through unchanged to the event.
     */
    long time;
    /**
     * Chooses both the timeline fetched and whether tweets are saved with addMention or addStatus.
     */
    boolean mention;

    public LoadBetweenTweets(long maxid, long sinceid, int ACCOUNT_NO, long time, boolean mention) {
        this.maxid = maxid;
        this.sinceid = sinceid;
        this.ACCOUNT_NO = ACCOUNT_NO;
        this.time = time;
        this.mention = mention;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Twitter twitter;
        List<twitter4j.Status> statusList;

        twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
        // Page 1 holds up to 100 home or mention tweets with ids up to maxid and above sinceid. A
        // gap wider than 100 tweets is only partly filled by one run.
        Paging paging = new Paging(1);
        paging.setCount(100);
        paging.setMaxId(maxid);
        paging.setSinceId(sinceid);
        try {
            statusList = mention ? twitter.getMentionsTimeline(paging) : twitter.getHomeTimeline(paging);
            if(statusList.size() > 0){
                // The newest tweet returned can be the one at maxid itself. Removing it keeps only
                // tweets strictly between the bounds; for example, maxid 500 and sinceid 100
                // returning [500, 480, 300] leaves [480, 300].
                if(statusList.get(0).getId() == maxid){
                    statusList.remove(0);
                }
                // Saving runs on the worker thread before the post, so the list that is stored is
                // the same list that is posted.
                addTweetsToDatabase(statusList);
            }
            final List<twitter4j.Status> l = statusList;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AskBus.getInstance().post(new GotBetweenTweets(l, ACCOUNT_NO, maxid, sinceid, time, mention));
                }
            });
        } catch (TwitterException e) {
            // No event is posted on this path, so the receiver gets no reply for this request.
            e.printStackTrace();
        }
        return null;
    }

    /** add in between tweets to database */
    public void addTweetsToDatabase(List<twitter4j.Status> statuses){
        if(!mention){
            for (int i = 0; i < statuses.size(); i++) {
                twitter4j.Status status = statuses.get(i);
                try {
                    // A failure on one status is printed and skipped, and the loop moves on to the
                    // next status.
                    TwitterDatabaseHandler.getHandler().addStatus(status, ACCOUNT_NO);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        else{
            for (int i = 0; i < statuses.size(); i++) {
                twitter4j.Status status = statuses.get(i);
                try {
                    // Only IOException is caught on the mention path.
                    TwitterDatabaseHandler.getHandler().addMention(status, ACCOUNT_NO);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
