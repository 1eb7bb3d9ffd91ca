/*
 * One Robolectric test walks the launch path. The application must be ColorApplication and the
 * launcher intent must target SplashScreen. After 3.1 seconds of looper time the splash starts
 * FirstSplashActivity and finishes. That activity starts SecondSplashActivity for a result, and
 * the hub shows its app list with the rate dialog open. Each activity is built from the intent its
 * predecessor started, so the chain is checked link by link.
 */
package vintage.dream.fullscreenvideocallerid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import vintage.dream.fullscreenvideocallerid.app.Caller_Id.ColorApplication;
import vintage.dream.fullscreenvideocallerid.app.Splash_Exit.activities.FirstSplashActivity;
import vintage.dream.fullscreenvideocallerid.app.Splash_Exit.activities.SecondSplashActivity;
import vintage.dream.fullscreenvideocallerid.app.Splash_Exit.activities.SplashScreen;

/** From the launcher, through the splash's no-fill path, to the hub with the rate dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLeadsToHubWithRateDialog() {
        // Robolectric builds the application class the manifest names, so this checks the
        // manifest's application entry.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ColorApplication);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashScreen.class.getName(), launcher.getComponent().getClassName());

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        // Advancing the main looper clock by 3100 ms runs the tasks posted within that span, which
        // must include the move to FirstSplashActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        Intent first = shadowOf(splash).getNextStartedActivity();
        assertEquals(FirstSplashActivity.class.getName(), first.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        FirstSplashActivity firstSplash = Robolectric.buildActivity(FirstSplashActivity.class, first).setup().get();
        // The hub is started for a result, so its intent comes from the for-result queue.
        Intent hub = shadowOf(firstSplash).getNextStartedActivityForResult().intent;
        assertEquals(SecondSplashActivity.class.getName(), hub.getComponent().getClassName());

        SecondSplashActivity hubActivity = Robolectric.buildActivity(SecondSplashActivity.class, hub).setup().get();
        assertNotNull(hubActivity.findViewById(R.id.rv_splash_apps));
        // getLatestDialog returns the most recently created dialog, which must be showing and hold
        // the rating view rt.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertNotNull(rate.findViewById(R.id.rt));
    }
}
