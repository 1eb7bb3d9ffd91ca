/*
 * Does the same as FakeCallReceiver under its own log tag: on each broadcast it receives, it
 * starts FakeColorService with a plain startService call only if ServiceUtil does not already
 * report it running, and it logs either outcome.
 */
package vintage.dream.fullscreenvideocallerid.app.Caller_Id.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.ServiceUtil;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.service.FakeColorService;

public class RebootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(ServiceUtil.isMyServiceRunning(context, FakeColorService.class)){
            Log.e("JNP__BootReceiver","Fake Service Already Running..");
        }else {
            Log.e("JNP__BootReceiver","Fake Service started..");
            context.startService(new Intent(context, FakeColorService.class));
        }
    }
}
