/*
 * Maps values from 0 to maxValue onto the view width, leaving a thumbRadius margin at each side.
 * toX and toValue are the two directions of that mapping, shared by drawing and by touch handling.
 * A touch down picks the nearer thumb, each move shifts it while keeping at least progressMinDiff
 * between the thumbs, and up or cancel releases it. Every thumb change, whether from a drag or a
 * setter, redraws the bar and reports both values to the listener.
 */
package vintage.dream.fullscreenvideocallerid.app.Caller_Id.VideoCutter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A range bar over a video in milliseconds: a left and a right thumb, and a marker for the
 * playing position. The listener hears every change of the range, by drag or by the setters.
 */
public class VideoSliceSeekBarH extends View {

    /**
     * Values returned by getSelectedThumb, telling callers which thumb a drag is moving.
     */
    public static final int SELECT_THUMB_NONE = 0;
    public static final int SELECT_THUMB_LEFT = 1;
    public static final int SELECT_THUMB_RIGHT = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 10 dp in pixels; it also sets the track margin, the stroke width (half the radius) and the
     * touch reach (three radii).
     */
    private final int thumbRadius;
    private int maxValue = 100;
    private int leftProgress = 0;
    private int rightProgress = 100;
    private int progressMinDiff = 0;
    /**
     * -1 means no playing marker; onDraw draws the marker only for values of 0 or more.
     */
    private int playingProgress = -1;
    private int selectedThumb = SELECT_THUMB_NONE;
    /**
     * While true, onTouchEvent returns false at once, so the thumbs move only through the setters.
     */
    private boolean sliceBlocked = false;
    private SeekBarChangeListener listener;

    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }

    public VideoSliceSeekBarH(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = (int) (10 * context.getResources().getDisplayMetrics().density);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Changes the scale only; the thumb values are kept and the listener is not called.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    /**
     * Enforced only while dragging; the setters do not apply it.
     */
    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    /**
     * Stores the value without checking it against 0, maxValue or the other thumb, then redraws
     * and notifies the listener.
     */
    public void setLeftProgress(int leftProgress) {
        this.leftProgress = leftProgress;
        notifyChanged();
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public void setRightProgress(int rightProgress) {
        this.rightProgress = rightProgress;
        notifyChanged();
    }

    public int getSelectedThumb() {
        return selectedThumb;
    }

    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    /**
     * Moves only the marker and redraws; the listener is not called.
     */
    public void videoPlayingProgress(int progress) {
        playingProgress = progress;
        invalidate();
    }

    public void removeVideoStatusThumb() {
        playingProgress = -1;
        invalidate();
    }

    private void notifyChanged() {
        invalidate();
        if (listener != null) {
            listener.SeekBarValueChanged(leftProgress, rightProgress);
        }
    }

    /**
     * Example: width 220 px and radius 10 px give a 200 px track; with maxValue 1000, value 500
     * maps to 10 + 500*200/1000 = 110. A maxValue of 0 or less puts every value at the left margin
     * instead of dividing by zero.
     */
    private float toX(int value) {
        int track = getWidth() - 2 * thumbRadius;
        return thumbRadius + (maxValue <= 0 ? 0 : (float) value * track / maxValue);
    }

    /**
     * Inverse of toX, clamped to 0..maxValue; the track is at least 1 so a view narrower than two
     * radii does not divide by zero. With the numbers above, x = 60 gives (60-10)*1000/200 = 250.
     */
    private int toValue(float x) {
        int track = Math.max(1, getWidth() - 2 * thumbRadius);
        float value = (x - thumbRadius) * maxValue / track;
        return (int) Math.max(0, Math.min(maxValue, value));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sliceBlocked) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken, if the touch is close enough to it.
                float toLeft = Math.abs(event.getX() - toX(leftProgress));
                float toRight = Math.abs(event.getX() - toX(rightProgress));
                // A touch farther than three radii from both thumbs is refused, so the rest of
                // that gesture is not delivered to this view.
                if (Math.min(toLeft, toRight) > 3 * thumbRadius) {
                    return false;
                }
                // On a tie, such as both thumbs at the same value, the left thumb is taken.
                selectedThumb = toLeft <= toRight ? SELECT_THUMB_LEFT : SELECT_THUMB_RIGHT;
                return true;
            case MotionEvent.ACTION_MOVE:
                int value = toValue(event.getX());
                if (selectedThumb == SELECT_THUMB_LEFT) {
                    // The left thumb is capped at rightProgress - progressMinDiff; with the right
                    // thumb at 800 and a gap of 100, a drag to 900 stores 700.
                    setLeftProgress(Math.min(value, rightProgress - progressMinDiff));
                } else if (selectedThumb == SELECT_THUMB_RIGHT) {
                    // Mirror of the left case: with the left thumb at 200 and a gap of 100, a drag
                    // to 50 stores 300.
                    setRightProgress(Math.max(value, leftProgress + progressMinDiff));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the selection makes moves that come without a new down do nothing.
                selectedThumb = SELECT_THUMB_NONE;
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn back to front: the grey full track, the coloured span between the thumbs, the
        // white thumbs, then the vertical playing line.
        float y = getHeight() / 2f;
        float left = toX(leftProgress);
        float right = toX(rightProgress);
        paint.setStrokeWidth(thumbRadius / 2f);
        paint.setColor(Color.GRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(Color.rgb(0x43, 0xA0, 0x47));
        canvas.drawLine(left, y, right, y, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(left, y, thumbRadius, paint);
        canvas.drawCircle(right, y, thumbRadius, paint);
        if (playingProgress >= 0) {
            paint.setColor(Color.RED);
            float x = toX(playingProgress);
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
    }
}
