/*
 * Downloads JSON from the server base URL plus a path on a background AsyncTask and turns its data
 * array into AppList objects. Any nonempty ac_link and privacy_link values are stored in Globals,
 * and for the splash list the raw body is also cached in preferences. The result returns on the
 * main thread to the context, cast to AppListListener, together with forExitDialog so one listener
 * can tell the splash and exit answers apart. Any network, HTTP or JSON error ends in a null list
 * rather than a thrown exception.
 */
package vintage.dream.fullscreenvideocallerid.app.Splash_Exit.parser;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import vintage.dream.fullscreenvideocallerid.app.R;
import vintage.dream.fullscreenvideocallerid.app.Splash_Exit.Global.Globals;
import vintage.dream.fullscreenvideocallerid.app.Splash_Exit.modal.AppList;

/**
 * Fetches an app list from the app-link server, whose base URL is the app_link_server string.
 * The answer is {"ac_link", "privacy_link", "data": [{"name", "package", "icon"}]}.
 */
public class AppListJSONParser {

    private static final String LOG_TAG = "JNP__AppListParser";

    public interface AppListListener {
        void OnAppListReceived(ArrayList<AppList> appList, boolean forExitDialog);
    }

    /**
     * Hands the list, or null when the fetch or the parse fails, to the context, which must be an
     * AppListListener, on the main thread. The splash answer is cached as "splash_json".
     */
    public void SelectAllApps(final Context context, final String path, final boolean forExitDialog) {
        // The path is appended as is, so it must carry any separator the base string lacks.
        final String url = context.getString(R.string.app_link_server) + path;
        // Each call creates a new AsyncTask; execute runs such tasks one after another on the
        // shared serial executor.
        new AsyncTask<Void, Void, ArrayList<AppList>>() {
            @Override
            protected ArrayList<AppList> doInBackground(Void... voids) {
                try {
                    String response = fetch(url);
                    // A body that is not a JSON object, or that has no data array, throws
                    // JSONException and leads to a null result.
                    JSONObject object = new JSONObject(response);
                    ArrayList<AppList> appList = SetAppListPropertiesFromJSONArray(object.getJSONArray("data"));
                    // An empty or missing link leaves the previous value in Globals unchanged.
                    if (!TextUtils.isEmpty(object.optString("ac_link"))) {
                        Globals.accountLink = object.optString("ac_link");
                    }
                    if (!TextUtils.isEmpty(object.optString("privacy_link"))) {
                        Globals.privacyPolicy = object.optString("privacy_link");
                    }
                    // Only the splash answer is cached, and only after the data array parsed; the
                    // exit answer is never stored.
                    if (!forExitDialog) {
                        Globals.setPrefString(context, "splash_json", response);
                    }
                    return appList;
                } catch (Exception e) {
                    Log.e(LOG_TAG, "App list " + url + " failed: " + e);
                    return null;
                }
            }

            // The cast throws ClassCastException if the context does not implement
            // AppListListener; the task holds the context until it ends.
            @Override
            protected void onPostExecute(ArrayList<AppList> appList) {
                ((AppListListener) context).OnAppListReceived(appList, forExitDialog);
            }
        }.execute();
    }

    /**
     * Entries that are not JSON objects are skipped, and missing fields become empty strings
     * through optString; an empty array gives an empty list.
     */
    public ArrayList<AppList> SetAppListPropertiesFromJSONArray(JSONArray array) {
        ArrayList<AppList> appList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject app = array.optJSONObject(i);
            if (app != null) {
                appList.add(new AppList(app.optString("name"), app.optString("package"), app.optString("icon")));
            }
        }
        return appList;
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 10-second limits for connecting and for each read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any final status other than 200 becomes an IOException, which SelectAllApps turns
            // into a null list.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line gets a newline back; the trailing
                // newline is ignored by the JSON parser.
                body.append(line).append('\n');
            }
            reader.close();
            return body.toString();
        } finally {
            // disconnect runs on every path, including the throw for a non-200 status.
            connection.disconnect();
        }
    }
}
