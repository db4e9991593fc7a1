/*
 * A started service that posts StartInAppRefresh on the bus when its start intent carries a true
 * "start" extra. When it is destroyed, it cancels the alarm whose PendingIntent broadcasts to
 * InAppReceiver.
 */
package dev.abhishek.blazeapp.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.helpers.InAppReceiver;
import dev.abhishek.blazeapp.ottoEvents.StartInAppRefresh;

public class InAppService extends Service {


    public InAppService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    public void onDestroy(){
        Intent alarmIntent = new Intent(InAppService.this, InAppReceiver.class);
        // AlarmManager.cancel finds the alarm only if this PendingIntent matches the registered
        // one, which means the same receiver class and request code 458.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(InAppService.this, 458, alarmIntent, 0);
        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        Log.e("in app service", "destroyed");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent,int flags, int startId) {

        try {
            // A null intent throws here and is caught, so nothing is posted.
            boolean startNow = intent.getBooleanExtra("start", false);
            if(startNow) {
                AskBus.getInstance().post(new StartInAppRefresh());
                Log.e("in app refresh", "in app refresh posted");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The system does not recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }

}
