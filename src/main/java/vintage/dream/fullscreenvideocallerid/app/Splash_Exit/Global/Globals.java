/*
 * Holds process-wide static state: the splash and exit app lists and the account and privacy
 * links, which AppListJSONParser fills from the server. It also offers a connectivity check and
 * string helpers for the default SharedPreferences. The static fields are empty again after the
 * process restarts, while values stored through the preference helpers persist.
 */
package vintage.dream.fullscreenvideocallerid.app.Splash_Exit.Global;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import vintage.dream.fullscreenvideocallerid.app.Splash_Exit.modal.AppList;

/**
 * The app lists and links shared by the splash hub and the exit screen, and the cached server
 * answer.
 */
public class Globals {

    private static Globals instance;

    public static ArrayList<AppList> splashAppList = new ArrayList<>();
    public static ArrayList<AppList> exitAppList = new ArrayList<>();
    public static String accountLink;
    public static String privacyPolicy;

    /**
     * Creates the single instance on first use; the context argument is not used.
     */
    public static Globals getInstance(Context context) {
        if (instance == null) {
            instance = new Globals();
        }
        return instance;
    }

    public static boolean CheckNet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String getPrefString(Context context, String key) {
        // A missing key reads as the empty string, not null.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void setPrefString(Context context, String key, String value) {
        // apply writes to disk in the background, but later reads in this process see the new
        // value at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
