/*
 * On any broadcast, ignores the intent and starts BackgroundSyncService's SYNC action, passing 0.
 */
package dev.abhishek.blazeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dev.abhishek.blazeapp.services.BackgroundSyncService;

public class SyncReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BackgroundSyncService.startActionSYNC(context,0);
    }
}
