/*
 * Exercises VideoCutterActivity on clip.mp4, with Robolectric's media shadows supplying 320x180
 * metadata, a chosen rotation and a 10000 ms duration. open starts the activity as the main screen
 * does. It then hands the VideoView's prepared listener an already prepared MediaPlayer, which the
 * seek bar and crop view depend on. The tests drag the range bar and the crop box with synthetic
 * touches. They then check the encoder argument array held in the activity's cropTask and the
 * preview activity it launches, as well as the skip and back paths. The create tests run whatever
 * executable sits at files/ffmpeg.
 */
package vintage.dream.fullscreenvideocallerid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import vintage.dream.fullscreenvideocallerid.app.Caller_Id.MainActivity;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.VideoCutter.VideoCutterActivity;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.VideoCutter.VideoSliceSeekBarH;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.VideoCutter.cropper.CropImageView;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.activity.ColorPhonePreviewActivity;

/** The video cutter started as the main screen starts it, on a 10 s 320x180 clip. */
@RunWith(RobolectricTestRunner.class)
public class CutterTest {

    /**
     * The media shadows match metadata by the exact path string, so the same absolute string is
     * used everywhere.
     */
    private static final String SOURCE = new File("src/test/resources/clip.mp4").getAbsolutePath();
    private final Application app = RuntimeEnvironment.getApplication();

    private VideoCutterActivity open(int rotation) throws Exception {
        ShadowMediaMetadataRetriever.addMetadata(SOURCE, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(SOURCE, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "180");
        ShadowMediaMetadataRetriever.addMetadata(SOURCE, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "" + rotation);
        // MediaInfo(10000, 0) gives a 10000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SOURCE), new ShadowMediaPlayer.MediaInfo(10000, 0));
        Intent intent = new Intent(app, VideoCutterActivity.class).putExtra("VideoPath", SOURCE).putExtra("VideoName", "clip.mp4");
        VideoCutterActivity cutter = Robolectric.buildActivity(VideoCutterActivity.class, intent).setup().get();
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(SOURCE);
        player.prepare();
        // The prepared callback is fired by hand with a player that has already been prepared
        // synchronously.
        shadowOf((VideoView) cutter.findViewById(R.id.videoview)).getOnPreparedListener().onPrepared(player);
        return cutter;
    }

    /**
     * Sends down, move and up at one height, 10 ms apart, which is one complete drag gesture.
     */
    private static void drag(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void cropViewSizedFromMetadataAndRotation() throws Exception {
        // At rotation 0 the crop view takes the full screen width and a height of screen /
        // (320/180); for a screen of 320 that is 320x180. At 90 degrees the two sides swap.
        int screen = VideoCutterActivity.getScreenWidth();
        View crop = open(0).findViewById(R.id.cropperView);
        assertEquals(screen, crop.getLayoutParams().width);
        assertEquals((int) (screen / (320 / 180f)), crop.getLayoutParams().height);
        crop = open(90).findViewById(R.id.cropperView);
        assertEquals((int) (screen / (320 / 180f)), crop.getLayoutParams().width);
        assertEquals(screen, crop.getLayoutParams().height);
    }

    @Test
    public void dragRangeAndCropThenCreateCutsAndPreviews() throws Exception {
        VideoCutterActivity cutter = open(0);
        assertEquals("clip.mp4", ((TextView) cutter.findViewById(R.id.tv_videoName)).getText().toString());
        assertEquals("00:10", ((TextView) cutter.findViewById(R.id.right_pointer)).getText().toString());
        assertTrue(new File(app.getFilesDir(), "ffmpeg").setExecutable(true)); // no /system/bin/chmod off Android

        VideoSliceSeekBarH range = (VideoSliceSeekBarH) cutter.findViewById(R.id.seek_bar);
        // The test treats the bar's track as its width minus 10 dp at each end. A quarter of the
        // track is then 2500 of 10000 ms, and 0.89 of it is 8900, each within 10.
        float r = 10 * app.getResources().getDisplayMetrics().density, track = range.getWidth() - 2 * r;
        drag(range, r, r + track * 0.25f, range.getHeight() / 2f);
        drag(range, r + track, r + track * 0.89f, range.getHeight() / 2f);
        assertEquals(2500, range.getLeftProgress(), 10);
        assertEquals(8900, range.getRightProgress(), 10);

        View crop = cutter.findViewById(R.id.cropperView);
        // The crop box is half the view's height and starts centred. For 320x180 the box is 90 and
        // left is (320 - 90) / 2 = 115; dragging 50 px left gives 65.
        int width = crop.getWidth(), height = crop.getHeight(), box = height / 2;
        assertEquals((width - box) / 2, CropImageView.left);
        drag(crop, width / 2f, width / 2f - 50, height / 2f);
        int left = (width - box) / 2 - 50;
        assertEquals(left, CropImageView.left);

        cutter.findViewById(R.id.frame_create).performClick();
        TestSupport.await(() -> shadowOf(cutter).peekNextStartedActivity() != null);
        // cropTask and its args are read by reflection; a null argument would mean some value
        // never got set.
        String[] command = ReflectionHelpers.getField(ReflectionHelpers.getField(cutter, "cropTask"), "args");
        assertFalse(Arrays.asList(command).contains(null));
        assertEquals(new File(app.getFilesDir(), "ffmpeg").getPath(), command[0]);
        assertEquals(SOURCE, command[5]);
        assertEquals("2", command[3]);
        assertEquals("6", command[27]);
        // Integer division. With width 320, scale is 1, so the expected filter is
        // crop=w=89:h=179:x=66:y=-1 for box 90, height 180 and left 65.
        int scale = 320 / width;
        assertEquals("crop=w=" + (box * scale - 1) + ":h=" + (height * scale - 1) + ":x=" + (left * scale + 1) + ":y=-1", command[11]);

        Intent preview = shadowOf(cutter).getNextStartedActivity();
        assertEquals(ColorPhonePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the output path at command[28], and the encoder must have written a
        // non-empty file there.
        assertEquals(command[28], preview.getStringExtra("path"));
        assertTrue(new File(command[28]).length() > 0);
    }

    @Test
    public void encoderWritingMuchToStderrStillFinishes() throws Exception {
        File encoder = new File(app.getFilesDir(), "ffmpeg");
        // The script writes 200000 bytes to stderr, more than a typical pipe buffer holds, before
        // running ffmpeg with the same arguments. The run therefore only gets past that line if
        // the activity keeps reading stderr.
        Files.write(encoder.toPath(), "#!/bin/sh\nhead -c 200000 /dev/zero >&2\nexec ffmpeg \"$@\"\n".getBytes());
        assertTrue(encoder.setExecutable(true));
        VideoCutterActivity cutter = open(0);
        cutter.findViewById(R.id.frame_create).performClick();
        TestSupport.await(() -> shadowOf(cutter).peekNextStartedActivity() != null);
    }

    @Test
    public void skipPreviewsSourceAndBackReturnsToMain() throws Exception {
        VideoCutterActivity cutter = open(0);
        // Skipping the cut sends the untouched source to the preview and finishes the cutter.
        cutter.findViewById(R.id.iv_crop).performClick();
        Intent preview = shadowOf(cutter).getNextStartedActivity();
        assertEquals(SOURCE, preview.getStringExtra("path"));
        assertTrue(cutter.isFinishing());

        cutter.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(cutter).getNextStartedActivity().getComponent().getClassName());
        // 125000 ms becomes 2 min 5 s: padded to "02:05" when the flag is true, and left as "1:05"
        // for 65000 with the flag false.
        assertEquals("02:05", cutter.getTimeForTrackFormat(125000, true));
        assertEquals("1:05", cutter.getTimeForTrackFormat(65000, false));
    }
}
