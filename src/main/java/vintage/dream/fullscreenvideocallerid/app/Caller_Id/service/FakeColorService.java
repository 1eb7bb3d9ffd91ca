/*
 * A service with no work of its own that asks to be restarted. START_STICKY makes the system
 * recreate it after its process is killed. When its task is removed, onTaskRemoved schedules a
 * restart one second later, opens FakeActivity and broadcasts to FakeCallReceiver.
 */
package vintage.dream.fullscreenvideocallerid.app.Caller_Id.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import vintage.dream.fullscreenvideocallerid.app.Caller_Id.activity.FakeActivity;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.reciver.FakeCallReceiver;

public class FakeColorService extends Service {

    private String LOG_TAG = "JNP__FakeService";

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onCreate();

        Log.e(LOG_TAG,"onStartCommand");
        return START_STICKY;
    }

    @SuppressLint({"NewApi", "WrongConstant"})
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e(LOG_TAG, "onTaskRemoved");

        // An explicit intent for this same class, wrapped in a one-shot pending intent with
        // request code 1. An ELAPSED_REALTIME alarm fires it 1000 ms from now, without waking a
        // sleeping device.
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        restartServiceIntent.setPackage(getPackageName());

        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);

        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context.
        Intent mainIntent = new Intent(this, FakeActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // An explicit broadcast to FakeCallReceiver, sent 100 times in a row.
            Intent localBroadcastIntent = new Intent(this, FakeCallReceiver.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            for (int i = 0; i < 100; i++)
                 sendBroadcast(localBroadcastIntent);
        }

        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
