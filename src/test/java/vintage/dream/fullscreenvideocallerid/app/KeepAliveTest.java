/*
 * Robolectric tests of how FakeColorService keeps itself alive. In the first test the service
 * returns START_STICKY, and on task removal it sets an ELAPSED_REALTIME alarm that restarts it. It
 * also opens FakeActivity, which finishes at once, and sends broadcasts to FakeCallReceiver. The
 * second test checks that a boot broadcast or a FakeCallReceiver broadcast starts the service only
 * while ActivityManager lists no running FakeColorService.
 */
package vintage.dream.fullscreenvideocallerid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

import vintage.dream.fullscreenvideocallerid.app.Caller_Id.activity.FakeActivity;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.reciver.FakeCallReceiver;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.service.FakeColorService;

/** The sticky keep-alive service, its restart, and the receivers that start it. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes one entry from the shadow application's queue of started services and returns its
     * target class name, or null once the queue is empty; each call consumes an entry, so the
     * order of calls matters.
     */
    private String nextStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void taskRemovalSchedulesRestartOpensFakeActivityAndBroadcasts() {
        FakeColorService service = Robolectric.buildService(FakeColorService.class).create().get();
        // A null intent is what a sticky service receives when the system restarts it, so the call
        // must still return START_STICKY.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));

        service.onTaskRemoved(new Intent());
        // The alarm's PendingIntent must carry an intent aimed at FakeColorService itself, so
        // firing it brings the service back.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
        assertEquals(FakeColorService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        Intent fake = shadowOf(app).getNextStartedActivity();
        assertEquals(FakeActivity.class.getName(), fake.getComponent().getClassName());
        // Building FakeActivity from the started intent shows that it finishes during creation and
        // so shows nothing.
        assertTrue(Robolectric.buildActivity(FakeActivity.class, fake).create().get().isFinishing());

        // Idling the main looper lets any queued work run before the broadcasts are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Only broadcasts with an explicit component naming FakeCallReceiver are counted; implicit
        // ones have a null component and are filtered out first.
        long toReceiver = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getComponent() != null && i.getComponent().getClassName().equals(FakeCallReceiver.class.getName())).count();
        assertEquals(100, toReceiver);
        // After the broadcasts, one start of FakeColorService must be queued.
        assertEquals(FakeColorService.class.getName(), nextStartedService());
    }

    @Test
    public void bootAndFakeCallStartServiceUnlessItRuns() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // With no running service listed, the boot broadcast queues a start.
        assertEquals(FakeColorService.class.getName(), nextStartedService());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, FakeColorService.class);
        // Listing a running FakeColorService in the shadow ActivityManager makes the receivers
        // treat it as alive.
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.sendBroadcast(new Intent(app, FakeCallReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // The start from the first boot broadcast was already drained above, so null proves that
        // neither broadcast queued a new one.
        assertNull(nextStartedService());
    }
}
