/*
 * Returns the width and height in pixels that the context's resources report in their
 * DisplayMetrics.
 */
package vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils;

import android.content.Context;

public class DisplayUtils {

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
