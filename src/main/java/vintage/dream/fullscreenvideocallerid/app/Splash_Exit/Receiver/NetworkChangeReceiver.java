package vintage.dream.fullscreenvideocallerid.app.Splash_Exit.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import vintage.dream.fullscreenvideocallerid.app.Splash_Exit.activities.SecondSplashActivity;

/**
 * Registered by the hub while it is in front: each connectivity change refreshes its lists.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private SecondSplashActivity activity;

    public NetworkChangeReceiver(SecondSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.setNetworkdetail();
    }
}
