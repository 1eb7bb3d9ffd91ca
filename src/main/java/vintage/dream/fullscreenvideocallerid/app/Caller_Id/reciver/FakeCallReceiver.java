/*
 * Answers whatever broadcast it is registered for by starting FakeColorService with startService,
 * unless ServiceUtil already reports that service running, so repeated broadcasts do not start it
 * again; either branch logs which case applied.
 */
package vintage.dream.fullscreenvideocallerid.app.Caller_Id.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.ServiceUtil;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.service.FakeColorService;

public class FakeCallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if(ServiceUtil.isMyServiceRunning(context, FakeColorService.class)){
            Log.e("JNP__FakeReceiver","Fake Service Already Running..");
        }else {
            Log.e("JNP__FakeReceiver","Fake Service started..");
            context.startService(new Intent(context, FakeColorService.class));
        }
    }
}
