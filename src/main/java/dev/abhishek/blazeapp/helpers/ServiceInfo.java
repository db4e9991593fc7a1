/*
 * Answers, through one shared instance, whether a service of a given class is among the services
 * the ActivityManager reports as running.
 */
package dev.abhishek.blazeapp.helpers;

import android.app.ActivityManager;
import android.content.Context;

import dev.abhishek.blazeapp.MyApp;

public class ServiceInfo {

    private static ServiceInfo ourInstance = new ServiceInfo();

    private ServiceInfo() {
    }

    public static ServiceInfo getInstance() {
        return ourInstance;
    }

    /**
     * Compares fully qualified class names against every running service reported, with no cap on
     * how many are listed.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) MyApp.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName()))
                return true;
        }
        return false;
    }
}
