/*
 * Answers whether the device currently has a connected network, using the system
 * ConnectivityManager reached through the application context; one eagerly created instance serves
 * all callers and holds no state.
 */
package dev.abhishek.blazeapp.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import dev.abhishek.blazeapp.MyApp;

public class CheckConnection {

    private static CheckConnection ourInstance = new CheckConnection();

    public static CheckConnection getInstance() {

        return ourInstance;
    }

    private CheckConnection() {

    }

    /**
     * Returns false both when there is no active network (null info) and when the active network
     * is not yet connected.
     */
    public boolean check() {
        // 1. instance ConnectivityManager
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // 2. get active network info
        NetworkInfo activeNetowrkIfo = connectivityManager.getActiveNetworkInfo();
        // 3. equivalent to: connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected()
        return activeNetowrkIfo != null && activeNetowrkIfo.isConnected();
    }

    /**
     * Returns the active network info as is, which is null when no network is active, so callers
     * must null-check it as ConnectivityStateReceiver does.
     */
    public NetworkInfo info(){
        // 1. instance ConnectivityManager
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // 2. get active network info
        return connectivityManager.getActiveNetworkInfo();
    }

}
