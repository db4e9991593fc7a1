package dev.abhishek.blazeapp.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.ottoEvents.PleaseRefresh;

/**
 * The in-app refresh alarm: each time it fires, the open timelines are asked to refresh.
 */
public class InAppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AskBus.getInstance().post(new PleaseRefresh());
            }
        });
    }
}
