/*
 * Fetches the user lists for the account's own Twitter user and converts each into an AskUserList.
 * It then replaces the stored lists for that account through TwitterListHandler and posts
 * GotUserLists with the same data on the main thread. The database is renewed before the event is
 * posted. If the API throws TwitterException, nothing is stored or posted; only the stack trace is
 * printed.
 */
package dev.abhishek.blazeapp.asyncTasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.database.AskUserList;
import dev.abhishek.blazeapp.database.TwitterListHandler;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.helpers.TwitterHelper;
import dev.abhishek.blazeapp.ottoEvents.GotUserLists;

import java.util.ArrayList;
import java.util.List;

import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.UserList;

/**
 * Async task for fetching all lists and returning {@link GotUserLists}
 */
public class GetLists extends AsyncTask<Void,Void,Void> {

    int ACCOUNT_NO;

    public GetLists(int account) {
        this.ACCOUNT_NO = account;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Twitter twitter = GetTwitter.getInstance().get(ACCOUNT_NO);
        ResponseList<UserList> userLists;

        try {
            // The user id comes from the account user that TwitterHelper resolves for ACCOUNT_NO,
            // so each account loads its own lists.
            userLists = twitter.getUserLists(TwitterHelper.getNewInstance().
                    getTwitterAskUser(MyApp.getContext(),ACCOUNT_NO).getId());

            final List<AskUserList> askUserLists = new ArrayList<AskUserList>();

            for (UserList u: userLists){
                // The owner's screen name is read from each list's own user, so a list owned by
                // someone else keeps that owner's name.
                askUserLists.add(new AskUserList(u.getFullName(), u.getSlug(),
                        u.getId(),u.getMemberCount(), u.getSubscriberCount(),
                        u.isPublic(), u.getDescription(), u.getUser().getScreenName()));
            }

            // Renewal runs only after the whole response has been converted, so a conversion that
            // does not finish leaves the stored lists untouched.
            TwitterListHandler.getHandler().renewUserLists(askUserLists, ACCOUNT_NO);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AskBus.getInstance().post(new GotUserLists(askUserLists, ACCOUNT_NO));
                }
            });
        } catch (TwitterException e) {
            // No event is posted on this path, so listeners waiting for GotUserLists receive
            // nothing.
            e.printStackTrace();
        }
        return null;
    }
}
