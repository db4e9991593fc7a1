/*
 * Reacts to each connectivity broadcast by posting a NetworkChanged event on the app bus, then
 * starts a background sync when a network is connected and a saved flag says an update is pending.
 */
package dev.abhishek.blazeapp.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.ottoEvents.NetworkChanged;
import dev.abhishek.blazeapp.services.BackgroundSyncService;

public class ConnectivityStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Posted on every broadcast, whether the network came up or went down, so subscribers must
        // check the state themselves.
        AskBus.getInstance().post(new NetworkChanged());
        // The flag reads as false when it was never saved, so no sync starts until something
        // records a pending update.
        boolean pending = MyApp.getContext().getSharedPreferences("update_pending_prefrence", Context.MODE_PRIVATE).getBoolean("update_pending_prefrence_key", false);
        // The null check comes first because info() returns null when no network is active; each
        // call re-reads the current network.
        if (CheckConnection.getInstance().info() != null && CheckConnection.getInstance().info().isConnected() && pending) {
            BackgroundSyncService.startActionSYNC(MyApp.getContext(), 0);
        }


    }
}
