/*
 * Checks camera-flash blinking for incoming SMS broadcasts and for notifications handled by
 * NotificationService. A blink count is TestSupport.countFlashOnPhases, plus one when the flash is
 * already on as counting starts. The flash feature is enabled per test through the package
 * manager. The IS_FLASH_NOTIFICATION preference and Constants.isINCOMING_CALL also decide whether
 * blinks happen. tearDown resets the static call flag, so one test cannot silence another.
 */
package vintage.dream.fullscreenvideocallerid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.Constants;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.FlashUtils;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.SPUtils;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.service.FakeColorService;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.service.NotificationService;

/** The SMS flash and the notification flash. */
@RunWith(RobolectricTestRunner.class)
public class FlashTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SPUtils sp = new SPUtils(app);

    @After
    public void tearDown() {
        Constants.isINCOMING_CALL = false;
    }

    /**
     * Delivers one SMS_RECEIVED broadcast, counts every blink, and requires the flash to be off
     * once the sequence ends.
     */
    private int smsBlinks() {
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        shadowOf(Looper.getMainLooper()).idle();
        int blinks = (FlashUtils.isFlashOn() ? 1 : 0) + TestSupport.countFlashOnPhases(5000);
        assertFalse(FlashUtils.isFlashOn());
        return blinks;
    }

    @Test
    public void smsBlinksThreeTimesWithFlashAndSetting() {
        // Without the flash feature there are no blinks, with it there are three, and with the
        // setting off there are none again.
        assertEquals(0, smsBlinks());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        assertEquals(3, smsBlinks());
        sp.save(sp.IS_FLASH_NOTIFICATION, false);
        assertEquals(0, smsBlinks());
    }

    private static StatusBarNotification posted(String pkg) {
        // A minimal posting from pkg with id 1 and an empty Notification for the current user.
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, new Notification(), Process.myUserHandle(), null, 0);
    }

    /**
     * Matches the exact message under the service's log tag; used to wait until a notification
     * from another app has been handled.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JNP_____NotificationService_New")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void launcherAppNotificationBlinksThreeTimesAndRestartsKeepAlive() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();

        service.onNotificationPosted(posted(app.getPackageName()));
        // A notification from the app's own package also starts FakeColorService.
        assertEquals(FakeColorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        TestSupport.await(FlashUtils::isFlashOn);
        // The flash is already on here, so two further on-phases make three blinks.
        assertEquals(2, TestSupport.countFlashOnPhases(5000));
        assertFalse(FlashUtils.isFlashOn());

        service.onNotificationPosted(posted("com.example.background"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // A notification from another package only logs "OTHER", so the test waits for that log
        // line before counting zero blinks.
        TestSupport.await(() -> logged("OTHER"));
        assertEquals(0, TestSupport.countFlashOnPhases(5000));

        Constants.isINCOMING_CALL = true;
        service.onNotificationPosted(posted(app.getPackageName()));
        // During a call the posting schedules nothing: a zero next-task time means the main looper
        // has no pending work.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void twoNotificationsASecondApartEachBlinkThreeTimes() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onNotificationPosted(posted(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        service.onNotificationPosted(posted(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        TestSupport.await(FlashUtils::isFlashOn);
        // Counts the first sequence: the phase already on plus those within 800.
        int blinks = 1 + TestSupport.countFlashOnPhases(800);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestSupport.await(FlashUtils::isFlashOn);
        // Adds the second sequence's current phase and the rest; six is two full sets of three.
        assertEquals(6, blinks + 1 + TestSupport.countFlashOnPhases(5000));
    }
}
