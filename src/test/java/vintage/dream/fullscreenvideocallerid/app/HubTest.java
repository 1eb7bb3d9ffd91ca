/*
 * Tests SecondSplashActivity, the hub, against a local AppLinkServer serving the stubs/applink
 * files on the port from R.string.app_link_server. Hub lists come from the server, or from the
 * splash_json preference when there is no network. The checks cover the rows and links stored in
 * Globals, the store intent from a row, the native ad when NativeAd.testFill is set, the rate
 * dialog and each hub button. They also cover the exit flow between FirstSplashActivity, the hub
 * and ExitActivity, whose results are passed on by hand. Globals and SecondSplashActivity.rate_flg
 * are static, so setUp clears them, and tearDown stops the server and clears testFill.
 */
package vintage.dream.fullscreenvideocallerid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import applink.AppLinkServer;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.MainActivity;
import vintage.dream.fullscreenvideocallerid.app.Splash_Exit.Global.Globals;
import vintage.dream.fullscreenvideocallerid.app.Splash_Exit.activities.ExitActivity;
import vintage.dream.fullscreenvideocallerid.app.Splash_Exit.activities.FirstSplashActivity;
import vintage.dream.fullscreenvideocallerid.app.Splash_Exit.activities.SecondSplashActivity;
import vintage.dream.fullscreenvideocallerid.app.Splash_Exit.activities.WebActivity;
import vintage.dream.fullscreenvideocallerid.app.Splash_Exit.modal.AppList;

/** The hub online and offline, its native ad, rate dialog, buttons and exit. */
@RunWith(RobolectricTestRunner.class)
public class HubTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    /**
     * Reads the port from the configured server URL; AppListJSONParserTest starts its own server
     * on the same port.
     */
    static int serverPort() {
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.app_link_server)).getPort();
    }

    @Before
    public void setUp() throws Exception {
        Globals.splashAppList = new ArrayList<>();
        Globals.exitAppList = new ArrayList<>();
        Globals.accountLink = null;
        Globals.privacyPolicy = null;
        SecondSplashActivity.rate_flg = false;
        // Started before every test, the offline one included, so only the network state decides
        // whether the hub uses it.
        server = AppLinkServer.start(serverPort(), Paths.get("stubs", "applink"));
    }

    @After
    public void tearDown() {
        server.stop(0);
        NativeAd.testFill = false;
    }

    /**
     * The connectivity broadcast is sent after setup, so it reaches a hub that is already running.
     */
    private SecondSplashActivity hubAfterConnectivityChange() {
        SecondSplashActivity hub = Robolectric.buildActivity(SecondSplashActivity.class).setup().get();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return hub;
    }

    /**
     * A RecyclerView creates row views only during layout. Measuring it at exactly 1000x300 and
     * laying it out makes getChildAt work.
     */
    private static RecyclerView row(Activity activity, int id) {
        RecyclerView rv = (RecyclerView) activity.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 300);
        return rv;
    }

    private static String name(RecyclerView rv, int i) {
        return ((TextView) rv.getChildAt(i).findViewById(R.id.tv_app_name)).getText().toString();
    }

    @Test
    public void onlineHubListsServerAppsAndOpensStorePage() {
        SecondSplashActivity hub = hubAfterConnectivityChange();
        // The stub files hold three splash apps and two exit apps; the test waits until both lists
        // are filled.
        TestSupport.await(() -> Globals.splashAppList.size() == 3 && Globals.exitAppList.size() == 2);

        RecyclerView rv = row(hub, R.id.rv_splash_apps);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals(3, rv.getChildCount());
        // Accepts any of the three stub names, so the order of the rows is not fixed.
        assertTrue("Photo Frames Music Player Flash Alerts".contains(name(rv, 0)));
        assertEquals("market://search?q=pub:Example+Developer", Globals.accountLink);
        assertEquals("http://localhost:8765/privacy", Globals.privacyPolicy);
        assertTrue(Globals.getPrefString(hub, "splash_json").contains("Photo Frames"));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.banner).getVisibility());

        rv.getChildAt(0).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Tapping a row opens the store details page of that row's package.
        assertEquals("market://details?id=" + Globals.splashAppList.get(0).getPackageName(), store.getDataString());
    }

    @Test
    public void offlineHubRebuildsRowFromCache() throws Exception {
        String cached = new String(Files.readAllBytes(Paths.get("stubs", "applink", "vintage_dream_apps_splash.json")), "UTF-8");
        Globals.setPrefString(app, "splash_json", cached);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        // With no active network the hub must rebuild its row, and the account link, from the
        // cached splash_json alone.
        shadowOf(cm).setActiveNetworkInfo(null);

        SecondSplashActivity hub = hubAfterConnectivityChange();
        // Runs work posted to the main looper before the row is measured.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(3, row(hub, R.id.rv_splash_apps).getAdapter().getItemCount());
        assertEquals("market://search?q=pub:Example+Developer", Globals.accountLink);
    }

    @Test
    public void nativeAdFillsContainerWhenLoaded() {
        NativeAd.testFill = true;
        SecondSplashActivity hub = hubAfterConnectivityChange();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        LinearLayout container = (LinearLayout) hub.findViewById(R.id.native_ad_container);
        // Once the ad has loaded, the banner is hidden. The container then holds one ad view,
        // which has a title and one child in its ad-choices container.
        assertEquals(View.GONE, hub.findViewById(R.id.banner).getVisibility());
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        assertEquals("Stand-in advertiser", ((TextView) container.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals(1, ((LinearLayout) container.findViewById(R.id.ad_choices_container)).getChildCount());
    }

    @Test
    public void rateDialogStoresRatedAndOpensStoreOnce() {
        // With rate_flg set, setup shows the rate dialog at once.
        SecondSplashActivity.rate_flg = true;
        SecondSplashActivity hub = Robolectric.buildActivity(SecondSplashActivity.class).setup().get();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());

        // The click dismisses the dialog, stores isRated in the default preferences and opens this
        // app's store page.
        rate.findViewById(R.id.rt).performClick();
        assertFalse(rate.isShowing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isRated", false));
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(hub).getNextStartedActivity().getDataString());

        Robolectric.buildActivity(SecondSplashActivity.class).setup();
        // A second hub shows no new dialog, because isRated is now stored even though rate_flg is
        // still true.
        assertTrue(ShadowDialog.getLatestDialog() == rate);
    }

    @Test
    public void hubButtonsRateSharePrivacyMoreAndStart() {
        SecondSplashActivity hub = Robolectric.buildActivity(SecondSplashActivity.class).setup().get();

        hub.findViewById(R.id.iv_rate).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(hub).getNextStartedActivity().getDataString());

        hub.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(hub).getNextStartedActivity();
        // The chooser wraps the share intent; its stream is a content URI under this package's
        // ".provider" authority, and the image is written to image.png in the external cache.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
        assertTrue(new File(hub.getExternalCacheDir(), "image.png").length() > 0);

        // privacyPolicy is null after setUp, so the button only shows a toast and starts nothing.
        hub.findViewById(R.id.iv_privacy).performClick();
        assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(hub).getNextStartedActivity());
        Globals.privacyPolicy = "http://localhost:8765/privacy";
        hub.findViewById(R.id.iv_privacy).performClick();
        Intent web = shadowOf(hub).getNextStartedActivity();
        // A WebActivity built from the hub's own intent loads the privacy URL.
        WebActivity webActivity = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals(Globals.privacyPolicy, shadowOf((WebView) webActivity.findViewById(R.id.wv_privacy)).getLastLoadedUrl());

        Globals.accountLink = "market://search?q=pub:Example+Developer";
        hub.findViewById(R.id.ll_More).performClick();
        assertEquals(Globals.accountLink, shadowOf(hub).getNextStartedActivity().getDataString());

        hub.findViewById(R.id.ll_Start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOpensExitWhereYesClosesHubAndFirstSplashAndNoReturns() {
        Globals.exitAppList.add(new AppList("Video Editor", "com.example.videoeditor", ""));
        ActivityController<FirstSplashActivity> first = Robolectric.buildActivity(FirstSplashActivity.class).setup();
        // The first splash starts the hub for a result; that intent is reused so the results can
        // be routed back by hand.
        Intent hubIntent = shadowOf(first.get()).getNextStartedActivityForResult().intent;
        SecondSplashActivity hub = Robolectric.buildActivity(SecondSplashActivity.class, hubIntent).setup().get();

        hub.onBackPressed();
        Intent exitIntent = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(ExitActivity.class.getName(), exitIntent.getComponent().getClassName());

        ExitActivity no = Robolectric.buildActivity(ExitActivity.class, exitIntent).setup().get();
        assertEquals(1, row(no, R.id.rv_exit_apps).getChildCount());
        no.findViewById(R.id.btn_no).performClick();
        assertTrue(no.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(no).getResultCode());
        // Robolectric does not pass results between separately built activities, so each result is
        // handed over with receiveResult.
        shadowOf(hub).receiveResult(exitIntent, Activity.RESULT_CANCELED, null);
        assertFalse(hub.isFinishing());

        ExitActivity yes = Robolectric.buildActivity(ExitActivity.class, exitIntent).setup().get();
        yes.findViewById(R.id.btn_yes).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(yes).getResultCode());
        shadowOf(hub).receiveResult(exitIntent, Activity.RESULT_OK, null);
        // A RESULT_OK from the exit screen finishes the hub with RESULT_OK, and that result in
        // turn finishes the first splash.
        assertTrue(hub.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
        shadowOf(first.get()).receiveResult(hubIntent, Activity.RESULT_OK, null);
        assertTrue(first.get().isFinishing());
    }
}
