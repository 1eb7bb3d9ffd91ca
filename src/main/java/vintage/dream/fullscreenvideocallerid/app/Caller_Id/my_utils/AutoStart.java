/*
 * Opens a device maker's own auto-start or background-launch settings screen when the device is
 * one of six recognised makers. Build.MANUFACTURER selects an explicit component, and any other
 * maker returns without doing anything. The intent is started only after PackageManager confirms
 * an activity resolves it, and any exception is logged instead of thrown.
 */
package vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import java.util.List;

public class AutoStart {
    /**
     * Expects an Activity context, since the intent carries no new-task flag.
     */
    public static void autoStartup(Context context) {
        try {
            String manufacturer = Build.MANUFACTURER;
            Intent intent = new Intent();

            // Comparisons ignore case, so the manufacturer string matches whatever capitalisation
            // the device reports.
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
            } else if ("Honor".equalsIgnoreCase(manufacturer))
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));

                else if ("oneplus".equalsIgnoreCase(manufacturer) ) {
                intent.setComponent(new ComponentName("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListAct\u200c\u200bivity"));
            } else {
                // No known auto-start settings screen for this manufacturer
                return;
            }
            // Checking that something resolves the intent first keeps startActivity from failing
            // on devices where that settings package or activity is absent.
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure, including one from startActivity, is only logged, so callers get no
            // signal that the screen did not open.
            Log.e("Exception", String.valueOf(e));
        }

    }
}
