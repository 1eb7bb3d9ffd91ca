/*
 * A hub screen shown after the splash, with buttons to open the caller-id MainActivity, rate,
 * share, view the privacy page and open more apps. A horizontal list of promoted apps is filled
 * from AppListJSONParser callbacks, which store the results in the shared Globals lists, or from
 * the cached "splash_json" preference when offline. setNetworkdetail also loads a Facebook native
 * ad, with a static banner as fallback. A connectivity receiver lives only between onResume and
 * onPause. Back opens ExitActivity, and this screen finishes only when that returns RESULT_OK.
 */
package vintage.dream.fullscreenvideocallerid.app.Splash_Exit.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vintage.dream.fullscreenvideocallerid.app.Caller_Id.MainActivity;
import vintage.dream.fullscreenvideocallerid.app.R;
import vintage.dream.fullscreenvideocallerid.app.Splash_Exit.Global.Globals;
import vintage.dream.fullscreenvideocallerid.app.Splash_Exit.Receiver.NetworkChangeReceiver;
import vintage.dream.fullscreenvideocallerid.app.Splash_Exit.adapter.SplashAdapter;
import vintage.dream.fullscreenvideocallerid.app.Splash_Exit.modal.AppList;
import vintage.dream.fullscreenvideocallerid.app.Splash_Exit.parser.AppListJSONParser;

public class SecondSplashActivity extends AppCompatActivity implements AppListJSONParser.AppListListener, View.OnClickListener {


    /**
     * Request code that onActivityResult checks so that only the ExitActivity result can finish
     * this screen.
     */
    private static final int REQ_LAST = 3;
    /**
     * A new instance is created in each onResume and unregistered in the matching onPause, so it
     * is never registered twice.
     */
    private NetworkChangeReceiver mNetworkBroadcastReceiver;

    private SharedPreferences preferences;
    private FrameLayout ll_ad;
    private ImageView iv_ad, iv_privacy, iv_rate, iv_share;
    private LinearLayout ll_Start, ll_Creation, ll_More;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView rvSplashApps;
    private SplashAdapter objAppListAdapter;
    private AppListJSONParser objAppListJSONParser;
    private Globals pref;
    private Uri urishare;
    private Dialog rateDialog;
    private NativeAd nativeAd;
    /**
     * Static, so the value outlives any one instance. When it is true, onCreate shows the rate
     * dialog. onBackPressed clears it, so later instances skip the dialog until something sets it
     * again.
     */
    public static boolean rate_flg;
    private LinearLayout nativeAdContainer;
    private ImageView banner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_second_splash);
        objAppListJSONParser = new AppListJSONParser();
        pref = Globals.getInstance(this);


        // Runs before any views are bound, but RateDialog only uses its own dialog layout, so the
        // order is harmless.
        if (rate_flg) {
            RateDialog();
        }

        ll_ad = (FrameLayout) findViewById(R.id.ll_ad);
        iv_ad = (ImageView) findViewById(R.id.iv_ad);

        ll_ad.setOnClickListener(this);

        iv_privacy = (ImageView) findViewById(R.id.iv_privacy);
        iv_privacy.setOnClickListener(this);

        iv_rate = (ImageView) findViewById(R.id.iv_rate);
        iv_rate.setOnClickListener(this);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_share.setOnClickListener(this);

        ll_Start = (LinearLayout) findViewById(R.id.ll_Start);
        ll_Start.setOnClickListener(this);

        ll_Creation = (LinearLayout) findViewById(R.id.ll_Creation);
        ll_Creation.setOnClickListener(this);

        ll_More = (LinearLayout) findViewById(R.id.ll_More);
        ll_More.setOnClickListener(this);
        setRecyclerViewLayout();


    }

    /**
     * Shows a full-screen translucent dialog only while the "isRated" default preference is false.
     * Tapping the rt image stores true before opening the store, so the dialog never appears
     * again, even if the store cannot be opened.
     */
    private void RateDialog() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isRated = preferences.getBoolean("isRated", false);
        if (!isRated) {
            rateDialog = new Dialog(SecondSplashActivity.this, android.R.style.Theme_Translucent);
            rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            rateDialog.setContentView(R.layout.rate_dialog);

            ImageView rt = (ImageView) rateDialog.findViewById(R.id.rt);
            rt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("isRated", true);
                    editor.apply();
                    gotoStore("market://details?id=" + getPackageName());
                    rateDialog.cancel();
                }
            });
            rateDialog.show();
        }
    }

    /**
     * Opens any store link through ACTION_VIEW. If no app handles the URI, a toast is shown
     * instead of crashing.
     */
    public void gotoStore(String link) {

        Uri uri = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(SecondSplashActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }

    }

    private void setRecyclerViewLayout() {
        rvSplashApps = (RecyclerView) findViewById(R.id.rv_splash_apps);
        rvSplashApps.setHasFixedSize(true);
        // A span count of 1 with HORIZONTAL orientation gives a single row that scrolls sideways.
        layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        rvSplashApps.setLayoutManager(layoutManager);
    }

    /**
     * Shuffles the passed list in place. Callers pass Globals.splashAppList directly, so the
     * shared list itself is reordered each time, and so is anything else that reads it.
     */
    private void setRecyclerView(ArrayList<AppList> splashAppList) {
        Collections.shuffle(splashAppList);
        rvSplashApps.setVisibility(View.VISIBLE);
        objAppListAdapter = new SplashAdapter(this, splashAppList);
        rvSplashApps.setAdapter(objAppListAdapter);
    }

    /**
     * Binds the ad views first, because the native-ad callbacks use banner. Online, it requests
     * the splash list, starts the native ad, and fetches the exit list only while
     * Globals.exitAppList is empty. A cached splash list is shown at once. Offline, it falls back
     * to showMoreApps.
     */
    public void setNetworkdetail() {
        banner = (ImageView) findViewById(R.id.banner);
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        if (Globals.CheckNet(this)) {
            requestAppList();
            showNativeAd(SecondSplashActivity.this, nativeAdContainer);
            if (Globals.exitAppList.size() <= 0) {
                requestAppListExit();
            }
            if (Globals.splashAppList.size() > 0)
                setRecyclerView(Globals.splashAppList);
            else
                requestAppList();

        } else
            showMoreApps();

    }


    /**
     * The false flag comes back in OnAppListReceived, which then treats the result as the splash
     * list and refreshes the grid.
     */
    private void requestAppList() {
        String strResourceURL = "/app_link/vintage_dream_apps_splash";
        boolean islistforExitDialog = false;
        objAppListJSONParser.SelectAllApps(SecondSplashActivity.this, strResourceURL, islistforExitDialog);
    }

    /**
     * The true flag makes OnAppListReceived store the result in Globals.exitAppList without
     * touching this screen's list.
     */
    private void requestAppListExit() {
        String strResourceURL = "/app_link/vintage_dream_apps_exit/";
        boolean islistforExitDialog = true;
        objAppListJSONParser.SelectAllApps(SecondSplashActivity.this, strResourceURL, islistforExitDialog);
    }


    /**
     * Rebuilds the list from the cached JSON, expected as an object with optional ac_link and
     * privacy_link strings and a data array. Each link overwrites its Globals value only when
     * non-empty. An empty data array leaves the list as it is. A missing or malformed field raises
     * JSONException, which is printed and ignored.
     */
    private void showMoreApps() {
        String getResponse = Globals.getPrefString(SecondSplashActivity.this, "splash_json");
        if (!TextUtils.isEmpty(getResponse)) {
            JSONObject responseJSON;
            JSONArray arryResponseJSON = null;
            try {

                responseJSON = new JSONObject(getResponse);

                if (!(responseJSON.optString("ac_link") == null) && !TextUtils.isEmpty(responseJSON.optString("ac_link"))) {
                    Globals.accountLink = responseJSON.optString("ac_link");
                }
                if (!(responseJSON.optString("privacy_link") == null) && !TextUtils.isEmpty(responseJSON.optString("privacy_link"))) {
                    Globals.privacyPolicy = responseJSON.optString("privacy_link");
                }

                arryResponseJSON = responseJSON.getJSONArray("data");
                if (!(arryResponseJSON.length() == 0)) {
                    ArrayList<AppList> appList = objAppListJSONParser.SetAppListPropertiesFromJSONArray(arryResponseJSON);
                    setRecyclerView(appList);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        //Register BroadcastReceiver
        mNetworkBroadcastReceiver = new NetworkChangeReceiver(SecondSplashActivity.this);
        registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        //Unregister Broadcast
        unregisterReceiver(mNetworkBroadcastReceiver);
    }

    @Override
    public void onBackPressed() {
        // Cleared before leaving, so a recreated instance does not show the rate dialog again.
        rate_flg = false;
        startActivityForResult(new Intent(SecondSplashActivity.this, ExitActivity.class), REQ_LAST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as ExitActivity closing without OK, keeps this screen open. On OK
        // the result is passed up so this activity's own caller can close too.
        if (resultCode == RESULT_OK && requestCode == REQ_LAST) {
            setResult(RESULT_OK);
            finish();
        }
    }


    @Override
    public void OnAppListReceived(ArrayList<AppList> appList, boolean forExitDialog) {
        if (forExitDialog) {
            if (appList != null)
                Globals.exitAppList = appList;
            else
                Globals.exitAppList = new ArrayList<AppList>();
        } else {
            if (appList != null)
                Globals.splashAppList = appList;
            else
                Globals.splashAppList = new ArrayList<AppList>();

            setRecyclerView(Globals.splashAppList);
        }
    }


    /**
     * Opens Globals.accountLink when it is non-null and non-empty. Otherwise the tap does nothing.
     */
    private void moreapp() {
        try {

            if (Globals.accountLink != null && !Globals.accountLink.equals("")) {

                Uri uri = Uri.parse(Globals.accountLink);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        } catch (android.content.ActivityNotFoundException anfe) {
            Toast.makeText(SecondSplashActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_rate:
                gotoStore();
                break;
            case R.id.iv_share:
                share();
                break;
            case R.id.iv_privacy:
                // Both conditions must hold. When online but Globals.privacyPolicy is still null,
                // the connection toast is shown even though the network is up.
                if (Globals.CheckNet(SecondSplashActivity.this) && Globals.privacyPolicy != null) {
                    Intent intent = new Intent(SecondSplashActivity.this, WebActivity.class);
                    startActivity(intent);
                } else
                    Toast.makeText(getApplicationContext(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_Start:
                startActivity(new Intent(SecondSplashActivity.this, MainActivity.class));
                break;
            case R.id.ll_Creation:
                break;

            case R.id.ll_More:
                // The connectivity check only picks the toast. moreapp still does nothing when no
                // account link has been loaded.
                if (Globals.CheckNet(SecondSplashActivity.this)) {
                    moreapp();

                } else
                    Toast.makeText(SecondSplashActivity.this, "Please Check Internet Connenction", Toast.LENGTH_SHORT).show();

                break;
        }
    }


    /**
     * Same as gotoStore(String) but always targets this app's own store page.
     */
    public void gotoStore() {

        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(SecondSplashActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Writes the banner drawable as image.png into the external cache, overwriting any earlier
     * copy. It then sends it with the store link through a chooser. Any write failure is rethrown
     * as a RuntimeException, which crashes the activity.
     */
    private void share() {
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.banner);
        File file = new File(this.getExternalCacheDir() + "/" + "image" + ".png");

        try {
            FileOutputStream outPutStream = new FileOutputStream(file);
            icon.compress(Bitmap.CompressFormat.PNG, 100, outPutStream);

            outPutStream.flush();
            outPutStream.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());


        // From API 23 a content URI is built through FileProvider. Its authority, package name
        // plus ".provider", must match the provider declared in the manifest. Older versions pass
        // a plain file URI.
        if (Build.VERSION.SDK_INT >= 23) {
            urishare = FileProvider.getUriForFile(SecondSplashActivity.this,
                    SecondSplashActivity.this.getPackageName() + ".provider", file);
        } else {
            urishare = Uri.fromFile(file);
        }
        share.putExtra(Intent.EXTRA_STREAM, urishare);
        startActivity(Intent.createChooser(share, "Share Image using"));
    }


    /**
     * Loads a native ad asynchronously. On error it shows the static banner. On load it hides the
     * banner, replaces the container's content with a freshly inflated ad_unit, fills in the ad
     * text and registers the views for clicks.
     */
    public void showNativeAd(final Context context, final LinearLayout nativeAdContainer) {
        nativeAd = new NativeAd(context, getString(R.string.native_fb));
        nativeAd.setAdListener(new NativeAdListener() {

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Only the error code and message are logged. The container keeps whatever it
                // showed before.
                Log.i("hr", "onError:n " + error.getErrorCode() + " " + error.getErrorMessage());
                banner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                banner.setVisibility(View.GONE);
                nativeAdContainer.setVisibility(View.VISIBLE);

                LayoutInflater inflater = LayoutInflater.from(context);
                LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);

                // Clears any ad from an earlier load, so each successful load leaves exactly one
                // ad view.
                if (nativeAdContainer != null) {
                    nativeAdContainer.removeAllViews();
                }
                nativeAdContainer.addView(adView);

                AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                TextView sponsoredLabel = adView.findViewById(R.id.sponsored_label);
                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                // Setting the Text
                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift when there is no call to action.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                // Create an AdChoicesView
                LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);


                // Only the title and the call-to-action button respond to taps. The body and
                // social-context text do not.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                nativeAd.registerViewForInteraction(
                        adView,
                        nativeAdMedia,
                        nativeAdIcon,
                        clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }


}
