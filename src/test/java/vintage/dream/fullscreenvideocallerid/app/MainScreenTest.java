/*
 * Robolectric tests of MainActivity and the theme preview. The first test covers first launch: it
 * starts FakeColorService, requests READ_PHONE_STATE, opens the overlay-permission and auto-start
 * screens, and clears the first-run flag. It then checks the two-theme grid's active mark against
 * SELECTED_THEME, the three switches against their flags, and a picked video leading to
 * VideoCutterActivity. The second test applies a theme and then a file path, and
 * ColorPhoneScreenService's overlay must play the last one. The started and grid helpers are also
 * used by RulesTest.
 */
package vintage.dream.fullscreenvideocallerid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vintage.dream.fullscreenvideocallerid.app.Caller_Id.MainActivity;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.VideoCutter.VideoCutterActivity;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.activity.ColorPhonePreviewActivity;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.SPUtils;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.service.ColorPhoneScreenService;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.service.FakeColorService;

/** The main screen, and the preview with its apply. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * A maker-specific auto-start settings screen; the app opens it only when it resolves, so
     * tests register a ResolveInfo for it.
     */
    static final ComponentName MIUI_AUTO_START = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the same preferences the activities write, so assertions see what a click stored.
     */
    private final SPUtils sp = new SPUtils(app);

    static List<String> started(Activity activity) {
        List<String> started = new ArrayList<>();
        // Drains every queued activity start in order and records the target class name, or the
        // action for intents without a component such as settings screens; after it returns, the
        // queue is empty and a later call sees only newer starts.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
        }
        return started;
    }

    static RecyclerView grid(Activity main) {
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.rv_theme);
        // Forcing a measure and layout at 640 by 2000 pixels makes the RecyclerView bind its item
        // views, so getChildAt returns them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 640, 2000);
        return rv;
    }

    private static int activeMark(RecyclerView rv, int i) {
        // The linear_active view is visible only on the selected theme's item.
        return rv.getChildAt(i).findViewById(R.id.linear_active).getVisibility();
    }

    @Test
    public void mainScreenGridSwitchesVideoPickAndFirstRun() {
        // A matching maker name plus a resolvable auto-start component make the first launch take
        // the auto-start branch.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "xiaomi");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent().setComponent(MIUI_AUTO_START), new ResolveInfo());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        assertEquals(FakeColorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
        List<String> started = started(main);
        assertTrue(started.contains(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
        assertTrue(started.contains(MIUI_AUTO_START.getClassName()));
        // Launching clears IS_FIRST, so a second MainActivity no longer opens the auto-start
        // screen.
        assertFalse(sp.readBoolean(sp.IS_FIRST));
        assertFalse(started(Robolectric.buildActivity(MainActivity.class).setup().get()).contains(MIUI_AUTO_START.getClassName()));

        RecyclerView rv = grid(main);
        // Two themes; with SELECTED_THEME unset it reads 0, so the first item is marked.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activeMark(rv, 0));
        assertEquals(View.GONE, activeMark(rv, 1));
        sp.save(sp.SELECTED_THEME, 1);
        // Pausing and resuming refreshes the grid after the preference change; grid is called
        // again to lay out the rebound views.
        controller.pause().resume();
        rv = grid(main);
        assertEquals(View.GONE, activeMark(rv, 0));
        assertEquals(View.VISIBLE, activeMark(rv, 1));

        Switch caller = (Switch) main.findViewById(R.id.sw_caller);
        Switch flashCall = (Switch) main.findViewById(R.id.sw_flash_call);
        Switch flashNotification = (Switch) main.findViewById(R.id.sw_flash_notification);
        // All three switches start checked because an unset flag reads true.
        assertTrue(caller.isChecked() && flashCall.isChecked() && flashNotification.isChecked());
        caller.performClick();
        flashCall.performClick();
        assertFalse(sp.readBoolean(sp.IS_CALLER) || sp.readBoolean(sp.IS_FLASH_CALL));
        flashNotification.performClick();
        assertFalse(sp.readBoolean(sp.IS_FLASH_NOTIFICATION));
        // Turning notification flash off opens nothing; turning it back on opens the
        // notification-listener settings, recorded by action string.
        assertEquals(0, started(main).size());
        flashNotification.performClick();
        assertTrue(sp.readBoolean(sp.IS_FLASH_NOTIFICATION));
        assertEquals(Arrays.asList("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), started(main));

        main.findViewById(R.id.btn_custom_video).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A start for a result also sits in the plain started-activity queue; draining it here
        // makes the cutter the next plain start.
        started(main);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/");
        row.put(MediaStore.Video.Media.DISPLAY_NAME, "clip.mp4");
        // Inserting a MediaStore row gives the result a real URI; the cursor read back supplies
        // the DATA and DISPLAY_NAME values the activity must pass on.
        Uri video = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        Cursor saved = app.getContentResolver().query(video, null, null, null, null);
        saved.moveToFirst();
        // After RESULT_OK and an idle looper, the activity resolves the URI and starts
        // VideoCutterActivity with VideoPath and VideoName extras.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(video));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent cutter = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoCutterActivity.class.getName(), cutter.getComponent().getClassName());
        assertEquals(saved.getString(saved.getColumnIndex(MediaStore.Video.Media.DATA)), cutter.getStringExtra("VideoPath"));
        assertEquals(saved.getString(saved.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)), cutter.getStringExtra("VideoName"));
    }

    @Test
    public void themeTapPreviewsApplyAndCallScreenPlaysIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the second theme's image starts the preview with from set to theme.
        grid(main).getChildAt(1).findViewById(R.id.iv_theme).performClick();
        Intent theme = shadowOf(main).getNextStartedActivity();
        assertEquals("theme", theme.getStringExtra("from"));
        ColorPhonePreviewActivity preview = Robolectric.buildActivity(ColorPhonePreviewActivity.class, theme).setup().get();
        // A theme preview plays the raw resource video_1 through an android.resource URI; applying
        // finishes the preview and stores index 1 and that URI.
        String uri = "android.resource://" + app.getPackageName() + "/raw/video_1";
        assertEquals(uri, shadowOf((VideoView) preview.findViewById(R.id.vv_preview)).getVideoURIString());
        preview.findViewById(R.id.btn_apply).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(1, sp.readInt(sp.SELECTED_THEME));
        assertEquals(uri, sp.readString(sp.SELECTED_THEME_PATH));

        // With from set to path, applying stores the given path and -1 instead of a grid index.
        Intent file = new Intent(app, ColorPhonePreviewActivity.class).putExtra("from", "path").putExtra("path", "/sdcard/cut.mp4");
        Robolectric.buildActivity(ColorPhonePreviewActivity.class, file).setup().get().findViewById(R.id.btn_apply).performClick();
        assertEquals(-1, sp.readInt(sp.SELECTED_THEME));
        assertEquals("/sdcard/cut.mp4", sp.readString(sp.SELECTED_THEME_PATH));

        ColorPhoneScreenService service = Robolectric.buildService(ColorPhoneScreenService.class).create().get();
        // Creating ColorPhoneScreenService adds its overlay to the window manager, where
        // TestSupport.overlay finds it by its vv_bg video.
        View overlay = TestSupport.overlay(service);
        assertEquals("/sdcard/cut.mp4", shadowOf((VideoView) overlay.findViewById(R.id.vv_bg)).getVideoURIString());
    }
}
