/*
 * Drives the incoming-call path under Robolectric. A ringing state makes the app start
 * ColorPhoneScreenService with the number. The service's overlay shows the number, the matched
 * contact name and photo, and the background video, and it blinks the camera flash. Returning to
 * idle stops the service, and destroying the service removes the overlay and the flash. Tests
 * share state through SPUtils preferences, Constants.isINCOMING_CALL and FlashUtils, so setUp
 * first drains the service stops that registration causes.
 */
package vintage.dream.fullscreenvideocallerid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.time.Duration;
import java.util.Arrays;

import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.Constants;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.FlashUtils;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.SPUtils;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.service.ColorPhoneScreenService;

/** The incoming call overlay, and its accept and reject. */
@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {

    /**
     * The same number feeds both the call state and the lookup URI, so the overlay's contact query
     * meets the cursor registered in the test.
     */
    private static final String NUMBER = "5551234";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Preference wrapper over the test application; tests write IS_CALLER and SELECTED_THEME_PATH
     * through it.
     */
    private final SPUtils sp = new SPUtils(app);
    private TelephonyManager telephony;

    @Before
    public void setUp() {
        // The flash feature must be on, or no blink is counted (FlashTest shows zero blinks
        // without it).
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        telephony = (TelephonyManager) app.getSystemService(TelephonyManager.class);
        // Idling the main looper after each broadcast delivers it before the next one is sent.
        for (int broadcast = 0; broadcast < 2; broadcast++) {
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The empty body is deliberate: it pops every queued stop, so later getNextStoppedService
        // calls see only stops caused by the test itself.
        while (shadowOf(app).getNextStoppedService() != null) {
            // the listener hears the idle state on registration
        }
    }

    /**
     * Builds a cursor shaped like a PhoneLookup result: one row of name and id "7", or no rows
     * when name is null, which is the no-match case.
     */
    static RoboCursor contact(String name) {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID));
        cursor.setResults(name == null ? new Object[0][] : new Object[][]{{name, "7"}});
        return cursor;
    }

    /**
     * The shadow resolver hands the registered cursor only to queries on an equal URI; for 5551234
     * this is CONTENT_FILTER_URI with "5551234" appended.
     */
    static Uri lookup(String number) {
        return Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
    }

    @Test
    public void ringingShowsOverlayWithContactAndFlashAndIdleStopsIt() {
        shadowOf(app.getContentResolver()).setCursor(lookup(NUMBER), contact("Ada Lovelace"));
        // The assertions right after rely on the call-state change reaching the app's listener at
        // once.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        assertTrue(Constants.isINCOMING_CALL);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ColorPhoneScreenService.class.getName(), start.getComponent().getClassName());
        assertEquals(NUMBER, start.getStringExtra("incomingNumber"));
        // A single ringing state starts exactly one service.
        assertNull(shadowOf(app).getNextStartedService());

        // startCommand(0, 1) passes flags 0 and start id 1.
        ServiceController<ColorPhoneScreenService> controller = Robolectric.buildService(ColorPhoneScreenService.class, start).create().startCommand(0, 1);
        View overlay = TestSupport.overlay(app);
        assertEquals(NUMBER, ((TextView) overlay.findViewById(R.id.tv_number)).getText().toString());
        TextView name = (TextView) overlay.findViewById(R.id.tv_name);
        // The name is filled in later than the number, so the test waits for it.
        TestSupport.await(() -> name.getText().length() > 0);
        assertEquals("Ada Lovelace", name.getText().toString());
        assertTrue(((ImageView) overlay.findViewById(R.id.iv_profile)).getDrawable() instanceof BitmapDrawable);
        // With no saved theme path in fresh preferences, the background plays
        // Constants.DEFAULT_VIDEO.
        assertEquals(Constants.DEFAULT_VIDEO(app), shadowOf((VideoView) overlay.findViewById(R.id.vv_bg)).getVideoURIString());

        // After 3.5 s of main-looper time the flash is on, and countFlashOnPhases(900) then counts
        // two more on-phases.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertTrue(FlashUtils.isFlashOn());
        assertEquals(2, TestSupport.countFlashOnPhases(900));

        // Going idle clears the incoming flag and asks for the service to stop.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertFalse(Constants.isINCOMING_CALL);
        assertEquals(ColorPhoneScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // stopService in a test does not run onDestroy, so the controller destroys the service by
        // hand. After that, no overlay is left and no on-phase is counted over 2000.
        controller.destroy();
        assertNull(TestSupport.overlay(app));
        assertFalse(FlashUtils.isFlashOn());
        assertEquals(0, TestSupport.countFlashOnPhases(2000));
    }

    @Test
    public void ringingStartsNothingWhenCallerScreenIsOff() {
        // With the caller screen switched off, ringing starts no service at all.
        sp.save(sp.IS_CALLER, false);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void unplayableSavedVideoKeepsOneBlinkChain() {
        // Points the theme at a file that does not exist. The test then fires the VideoView's
        // error listener by hand.
        sp.save(sp.SELECTED_THEME_PATH, "/sdcard/deleted.mp4");
        // The service is only created, not started; the overlay already exists after create.
        Robolectric.buildService(ColorPhoneScreenService.class, new Intent().putExtra("incomingNumber", NUMBER)).create();
        VideoView video = (VideoView) TestSupport.overlay(app).findViewById(R.id.vv_bg);
        shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertTrue(FlashUtils.isFlashOn());
        // The same two on-phases as in the normal case: the video error starts no second blink
        // sequence.
        assertEquals(2, TestSupport.countFlashOnPhases(900));
    }

    /** An internal telephony interface that can end a call but has no silenceRinger. */
    public static class Telephony {
        /**
         * Set only by endCall; the test reads it after both buttons have been clicked.
         */
        boolean ended;

        public void endCall() {
            ended = true;
        }
    }

    /**
     * Installed as the telephony system service below. Its private getITelephony returns the
     * Telephony instance whose ended flag the test checks.
     */
    static class Telephone extends TelephonyManager {
        final Telephony telephony = new Telephony();

        Telephone(Context context) {
            super(context);
        }

        private Telephony getITelephony() {
            return telephony;
        }
    }

    @Test
    public void acceptAndRejectEachEndTheOverlay() {
        Telephone telephone = new Telephone(app);
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService(Context.TELEPHONY_SERVICE, telephone);
        // Each button gets its own freshly created service and overlay.
        for (int button : new int[]{R.id.iv_accept, R.id.iv_reject}) {
            Intent start = new Intent(app, ColorPhoneScreenService.class).putExtra("incomingNumber", NUMBER);
            ColorPhoneScreenService service = Robolectric.buildService(ColorPhoneScreenService.class, start).create().get();
            assertEquals(Service.START_NOT_STICKY, service.onStartCommand(start, 0, 1));
            TestSupport.overlay(service).findViewById(button).performClick();
            assertTrue(shadowOf(service).isStoppedBySelf());
            // stopSelf in a Robolectric service only records the stop, so onDestroy is called
            // directly before the next round.
            service.onDestroy();
        }
        // At least one of the two buttons must have ended the call through the installed
        // Telephony.
        assertTrue(telephone.telephony.ended);
    }
}
