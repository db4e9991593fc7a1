/*
 * One listener serves a whole list. The account slot given at construction is passed to every
 * dialog it opens, so each shown tweet is tied to that slot.
 */
package dev.abhishek.blazeapp.helpers;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import dev.abhishek.blazeapp.StatusWrapper;
import dev.abhishek.blazeapp.dialogs.ShowTweetDialog;

/**
 * Opens the tapped tweet in a ShowTweetDialog. Rows that hold no StatusWrapper, such as list
 * headers, are ignored.
 */
public class StatusClickListener implements AdapterView.OnItemClickListener {

    Context context;
    int ACCOUNT_NO;

    public StatusClickListener(Context context, int ACCOUNT_NO) {
        this.context = context;
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition resolves the position through the list's adapter, header rows
        // included, so position is used as given rather than shifted.
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof StatusWrapper))
            return;
        ShowTweetDialog dialog = new ShowTweetDialog(context, android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.setStatus((StatusWrapper) item);
        dialog.setACCOUNT_NO(ACCOUNT_NO);
        dialog.show();
    }
}
