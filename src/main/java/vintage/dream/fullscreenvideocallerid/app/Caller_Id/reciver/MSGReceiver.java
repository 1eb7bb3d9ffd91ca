/*
 * Blinks the camera flash when a broadcast arrives, if the device has a flash and
 * IS_FLASH_NOTIFICATION reads true (also when never saved). onReceive resets the counter and makes
 * a Handler on the calling thread. The flashOnOff runnable then reposts itself, toggling the flash
 * until time_flash on-phases have run, and finally releases it through FlashUtils.destroy.
 */
package vintage.dream.fullscreenvideocallerid.app.Caller_Id.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.FlashUtils;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.SPUtils;

public class MSGReceiver extends BroadcastReceiver {
    private String LOG_TAG = "JNP__SMSReceiver";
    private int count = 0;
    private SPUtils sp;
    private Handler handler = null;
    private int off_delay_time = 300;
    private int on_delay_time = 100;
    private int time_flash = 3;


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            count = 0;
            sp = new SPUtils(context);
            handler = new Handler();
            if (FlashUtils.hasSupport(context) && sp.readBoolean(sp.IS_FLASH_NOTIFICATION)) {
                handler.postDelayed(flashOnOff, 0);
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Exception smsReceiver" + ex);
        }
    }


    /**
     * The count rises only when the flash turns on. With time_flash 3 and the flash off, the steps
     * are: on (count 1), 100 ms, off, 300 ms, on (count 2), and so on up to count 3. After the
     * third off phase the runnable stops, giving three blinks over about 1.2 s.
     */
    private Runnable flashOnOff = new Runnable() {
        @Override
        public void run() {
            if (count < time_flash) {
                try {
                    if (FlashUtils.isFlashOn()) {
                        FlashUtils.turnOffFlash();
                        handler.postDelayed(this, off_delay_time);
                    } else {
                        FlashUtils.turnOnFlash();
                        handler.postDelayed(this, on_delay_time);
                        count++;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                if (handler != null) {
                    handler.removeCallbacks(flashOnOff);
                }
                FlashUtils.destroy();
            }
        }
    };


}
