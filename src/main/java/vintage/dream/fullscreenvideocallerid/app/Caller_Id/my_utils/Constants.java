/*
 * Default media URIs for the caller screen, a GIF in assets and a video in res/raw, plus a shared
 * static flag.
 */
package vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils;

import android.content.Context;

public class Constants {

    public static String DEFAULT_GIF = "file:///android_asset/gif/gif_0.gif";
    public static boolean isINCOMING_CALL = false;

    public static String DEFAULT_VIDEO(Context mContext) {
        return "android.resource://" + mContext.getPackageName() + "/raw/video_0";
    }
}
