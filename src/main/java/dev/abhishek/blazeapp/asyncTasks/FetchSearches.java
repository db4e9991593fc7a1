/*
 * Loads saved search strings for one account, or merges them across several accounts, and hands
 * them to listeners as a GotSearchEvent. The constructor used decides the path: the single-account
 * constructor sets ACCOUNT_NO, while the array constructor leaves it at -1 so doInBackground loops
 * over accs instead.
 */
package dev.abhishek.blazeapp.asyncTasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.database.SavedSearchHandler;
import dev.abhishek.blazeapp.ottoEvents.GotSearchEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Async Task which fetches saved searches from database
 * and returns {@link GotSearchEvent} event
 */
public class FetchSearches extends AsyncTask<Void,Void,Void>{

    Context context;
    /**
     * The value -1 means no single account was given, which sends doInBackground into the
     * multi-account loop.
     */
    int ACCOUNT_NO=-1;
    /**
     * Filled in place on the multi-account path; on the single-account path it is replaced by the
     * list the handler returns.
     */
    List<String> searches=new ArrayList<String>();
    int [] accs;

    public FetchSearches(Context context, int account) {
        this.context = context;
        ACCOUNT_NO = account;
    }

    public FetchSearches(Context context, int[] accs) {
        this.context = context;
        this.accs = accs;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (ACCOUNT_NO==-1){
            // Results are appended in array order with duplicates kept; for example, accs {1, 2}
            // with searches [a] and [b, c] gives [a, b, c].
            for (int accountNo:accs){
                List<String> list=SavedSearchHandler.getHandler().
                        getAllSearch(accountNo);
                for(String s:list){
                    searches.add(s);

                }
            }
        }
        else {
            searches=SavedSearchHandler.getHandler().getAllSearch(ACCOUNT_NO);

        }

        // Posting through a Handler on the main Looper delivers the event on the UI thread instead
        // of this worker thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AskBus.getInstance().post(new GotSearchEvent(searches));
            }
        });
        return null;
    }
}
