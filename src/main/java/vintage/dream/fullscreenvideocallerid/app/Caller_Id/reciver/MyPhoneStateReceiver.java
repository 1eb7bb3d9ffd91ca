/*
 * Keeps one PhoneStateListener registered with TelephonyManager and uses its call-state callbacks
 * to drive the full-screen caller service. When the phone rings, it sets Constants.isINCOMING_CALL
 * and, if IS_CALLER is on, starts ColorPhoneScreenService with the incoming number as an extra,
 * unless ServiceUtil reports the service already running. Any other state clears the flag and
 * stops that service. The listener reads this receiver's sp field, which the listener's
 * constructor sets.
 */
package vintage.dream.fullscreenvideocallerid.app.Caller_Id.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.Constants;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.SPUtils;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.ServiceUtil;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.service.ColorPhoneScreenService;

public class MyPhoneStateReceiver extends BroadcastReceiver {


    private static final String LOG_TAG = "JNP_PhoneListener";
    private SPUtils sp;
    /**
     * Static, so the next broadcast can unregister the listener registered by an earlier one, even
     * when a new receiver instance handles it.
     */
    private static JNPPhoneStateListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Each broadcast puts a new listener in place of the last one, so only one is registered.
        // On registration the listener is also called back with the current call state.
        if (listener != null) telephony.listen(listener, PhoneStateListener.LISTEN_NONE);
        listener = new JNPPhoneStateListener(context);
        telephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);


    }


    public class JNPPhoneStateListener extends PhoneStateListener {
        Context context;

        public JNPPhoneStateListener(Context context) {

            this.context = context;
            // Sets the outer receiver's field, which onCallStateChanged reads.
            sp = new SPUtils(context);

        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.e(LOG_TAG, "RINGING");
                    Constants.isINCOMING_CALL = true;


                    Intent intent = new Intent(context, ColorPhoneScreenService.class);
                    intent.putExtra("incomingNumber", incomingNumber);
                    if (sp.readBoolean(sp.IS_CALLER)) {
                        if (ServiceUtil.isMyServiceRunning(context, ColorPhoneScreenService.class)) {
                            Log.e(LOG_TAG, "Color phone Service Already Running..");
                        } else {
                            // From API 26, a background app must use startForegroundService, and
                            // the service it starts must then call startForeground promptly.
                            if (Build.VERSION.SDK_INT >= 26) {
                                context.startForegroundService(intent);
                            } else {
                                context.startService(intent);
                            }
                            Log.e(LOG_TAG, "Color phone Service started..");
                        }


                    }


                    break;

                // Every state except RINGING lands here, so both idle and off-hook (a call being
                // answered) end the caller screen.
                default:
                    Log.e(LOG_TAG, "default");


                    Constants.isINCOMING_CALL = false;

                    if (sp.readBoolean(sp.IS_CALLER)) {
                        context.stopService(new Intent(context, ColorPhoneScreenService.class));
                    }


                    break;
            }

        }


    }
}
