/*
 * Helpers shared by the Robolectric tests. overlay looks through the shadow window manager's views
 * for the one holding vv_bg. await polls a condition for up to 200 rounds of 25 ms, about five
 * seconds, idling the main looper each round, then fails with timed out. countFlashOnPhases steps
 * the main looper one task at a time and counts the FlashUtils off-to-on edges.
 */
package vintage.dream.fullscreenvideocallerid.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.FlashUtils;

/** Waits for background work (AsyncTask, Glide) and counts flash blinks on the main looper. */
final class TestSupport {

    /** The call screen's overlay among the window manager's views, or null. */
    static View overlay(Context context) {
        // Shadow.extract reaches the Robolectric window manager, which keeps every view added
        // through addView.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(WindowManager.class))).getViews();
        for (View view : views) {
            if (view.findViewById(R.id.vv_bg) != null) {
                return view;
            }
        }
        return null;
    }

    static void await(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                // Real sleeps give background threads time to finish; idling afterwards runs the
                // callbacks they posted to the main looper.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Runs the main looper's tasks, up to maxMillis of its clock, counting the flash's on-phases. */
    static int countFlashOnPhases(long maxMillis) {
        int onPhases = 0;
        boolean wasOn = FlashUtils.isFlashOn();
        // The window starts at the first queued task's time, not the current clock, and tasks
        // scheduled after end are left pending.
        long end = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() + maxMillis;
        // At most 200 tasks run, so a blink that keeps reposting itself cannot loop forever.
        for (int i = 0; i < 200; i++) {
            Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
            // A zero time means nothing is queued, which ends the count.
            if (next.isZero() || next.toMillis() > end) {
                break;
            }
            shadowOf(Looper.getMainLooper()).runToNextTask();
            // Only off-to-on edges count, starting from the state before the first task; for
            // example, off, on, off, on gives 2.
            if (FlashUtils.isFlashOn() && !wasOn) {
                onPhases++;
            }
            wasOn = FlashUtils.isFlashOn();
        }
        return onPhases;
    }
}
