/*
 * Listens for posted notifications, and each one first makes sure FakeColorService is running.
 * When the notification-flash preference is on and no call is in progress, it waits two seconds
 * and then checks on a background thread whether the posting package has a launcher activity; if
 * it does, the camera flash blinks three times. The static mContext is set for each notification
 * and read by CheckIfLauncherApp, so that task works only after onNotificationPosted has run.
 * handler and flashOnOff are rebuilt for each notification, so the callback keeps its own copy of
 * the runnable.
 */
package vintage.dream.fullscreenvideocallerid.app.Caller_Id.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import java.util.List;

import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.Constants;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.FlashUtils;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.SPUtils;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.ServiceUtil;

@TargetApi(18)
public class NotificationService extends NotificationListenerService {

    private String LOG_TAG = "JNP_____NotificationService_New";
    /**
     * Static so the static CheckIfLauncherApp task can reach a context; it is assigned on every
     * posted notification.
     */
    public static Context mContext;

    private Handler handler = null;

    /**
     * Flash timing in milliseconds: the light stays on for on_delay_time and off for
     * off_delay_time, and time_flash is the number of flashes.
     */
    private int off_delay_time = 300, on_delay_time = 100;
    private int time_flash = 3;

    private Runnable flashOnOff;

    private SPUtils sp;

    /**
     * Reports whether any app with an ACTION_MAIN / CATEGORY_LAUNCHER activity has the given
     * package name, compared ignoring case. The result reaches the callback on the main thread.
     */
    public static class CheckIfLauncherApp extends AsyncTask<String, Void, Boolean> {
        String MsgPkg;
        onFinished onFinished;

        public interface onFinished {
            void finish(boolean result);
        }

        public CheckIfLauncherApp(String msgPkg, onFinished onFinished) {
            MsgPkg = msgPkg;
            this.onFinished = onFinished;
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            boolean result = false;

            // Reads the static mContext, which onNotificationPosted must already have set.
            PackageManager pm = mContext.getPackageManager();
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            final List<ResolveInfo> apps = pm.queryIntentActivities(launcherIntent, PackageManager.GET_META_DATA);

            for (int i = 0; i < apps.size(); i++) {
                String pkg = apps.get(i).activityInfo.applicationInfo.packageName;
                if (pkg.equalsIgnoreCase(MsgPkg)) {
                    result = true;
                    break;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            onFinished.finish(aBoolean);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        final String MsgPackage = sbn.getPackageName();
        Log.e(LOG_TAG + "_PACKAGE", MsgPackage);

        mContext = getApplicationContext();

        sp = new SPUtils(mContext);

        // On each notification, FakeColorService is started if the running check finds it stopped.
        if (ServiceUtil.isMyServiceRunning(mContext, FakeColorService.class)) {
            Log.e("JNP__BootReceiver", "Fake Service Already Running..");
        } else {
            Log.e("JNP__BootReceiver", "Fake Service started..");
            mContext.startService(new Intent(mContext, FakeColorService.class));
        }

        // Constants.isINCOMING_CALL keeps notification flashes off while a call is in progress.
        if (sp.readBoolean(sp.IS_FLASH_NOTIFICATION) && !Constants.isINCOMING_CALL) {

            Log.e(LOG_TAG, "NOTIFICATION_ON");
            try {
                handler = new Handler();

                // Trace with time_flash 3: the runs go on (count 1), off, on (2), off, on (3). The
                // next run, 100 ms later, sees count 3, drops pending runs and calls
                // FlashUtils.destroy, so the step after the third turn-on is destroy rather than
                // turnOffFlash.
                flashOnOff = new Runnable() {
                    // Each notification's runnable keeps its own count, so each one gets its own
                    // full set of flashes.
                    private int count = 0;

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
                                    ++count;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (handler != null)
                                handler.removeCallbacks(this);
                            FlashUtils.destroy();
                        }
                    }
                };
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception " + e);
            }

            // Kept for this notification, since a later one puts its own runnable in the field.
            final Runnable notificationFlash = flashOnOff;
            final CheckIfLauncherApp checkIfLauncherApp = new CheckIfLauncherApp(MsgPackage, new CheckIfLauncherApp.onFinished() {
                @Override
                public void finish(boolean result) {
                    // Flashing starts only for packages with a launcher activity, and only on
                    // devices FlashUtils reports as having a flash.
                    if (result) {
                        Log.e(LOG_TAG, "LAUNCHER_APP");
                        if (FlashUtils.hasSupport(mContext)) {
                            handler.postDelayed(notificationFlash, 0);
                        } else {
                            Log.e(LOG_TAG, "NO_CAMERA");
                        }

                    } else {
                        Log.e(LOG_TAG, "OTHER");
                    }
                }
            });
            // The launcher check starts two seconds after the notification is posted.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkIfLauncherApp.execute();
                }
            }, 2000);

        } else {
            Log.e(LOG_TAG, "NOTIFICATION_OFF");
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {

    }
}
