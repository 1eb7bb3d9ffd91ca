/*
 * Answers whether a service of the given class appears among the running services that
 * ActivityManager reports.
 */
package vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceUtil {

    /**
     * Compares the class name with every service the ActivityManager reports as running.
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry; the loop returns at the first match on the full
        // class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
