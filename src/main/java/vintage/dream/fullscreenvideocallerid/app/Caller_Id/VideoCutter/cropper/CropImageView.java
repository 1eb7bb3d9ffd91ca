/*
 * Draws a movable crop rectangle over the view and dims the four bands outside it. The edges live
 * in static fields, so every instance shares one box and the last writer wins. resetCropBox
 * recomputes the box whenever the size, the fixed-ratio flag or the ratio changes. Touch moves
 * translate the box without resizing it and stop it at the view's edges.
 */
package vintage.dream.fullscreenvideocallerid.app.Caller_Id.VideoCutter.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A crop box over the video frame. Its edges, in this view's pixels, are kept in the static
 * fields that VideoCutterActivity reads. With a fixed aspect ratio it starts as the largest box
 * of that ratio, centred; a drag moves it, always inside the view.
 */
public class CropImageView extends View {

    /**
     * Static and shared: a second instance, or any reset, overwrites the box set before. Values
     * are in view pixels.
     */
    public static int left, top, right, bottom;

    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean fixedAspectRatio = false;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    /**
     * Last pointer position already applied to the box; it advances only by the clamped delta.
     */
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(Color.argb(150, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
    }

    /**
     * Before layout, getWidth and getHeight are 0, so this reset makes an empty box at 0,0 until
     * onSizeChanged runs it again with the real size.
     */
    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        resetCropBox(getWidth(), getHeight());
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        resetCropBox(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetCropBox(w, h);
    }

    /**
     * Without a fixed ratio the box is the whole view. With one, the full width is tried first: a
     * 1080x1920 view at 16:9 gives height 1080*9/16 = 607, which fits; a 1080x500 view would need
     * 607 > 500, so height becomes 500 and width 500*16/9 = 888, centred at left 96. Integer
     * division rounds down, and both ratio values must be nonzero when the ratio is fixed.
     */
    private void resetCropBox(int w, int h) {
        int boxWidth = w;
        int boxHeight = h;
        if (fixedAspectRatio) {
            boxHeight = w * aspectRatioY / aspectRatioX;
            if (boxHeight > h) {
                boxHeight = h;
                boxWidth = h * aspectRatioX / aspectRatioY;
            }
        }
        left = (w - boxWidth) / 2;
        top = (h - boxHeight) / 2;
        right = left + boxWidth;
        bottom = top + boxHeight;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getX() - lastX);
                int dy = (int) (event.getY() - lastY);
                // Clamps the delta so the box stops at each edge; with left 96 and right 984 in a
                // 1080 view, dx may range from -96 to 96.
                dx = Math.max(-left, Math.min(getWidth() - right, dx));
                dy = Math.max(-top, Math.min(getHeight() - bottom, dy));
                left += dx;
                right += dx;
                top += dy;
                bottom += dy;
                // lastX and lastY advance only by the applied delta, so after the box hits an edge
                // the finger must come back past that point before the box follows, and the
                // fraction lost by the int cast carries into the next move.
                lastX += dx;
                lastY += dy;
                invalidate();
                return true;
        }
        // Other actions, such as up, fall through to the default View handling.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Top and bottom bands span the full width, and the side bands fill only the height
        // between them, so no area is dimmed twice; the white border is drawn last.
        canvas.drawRect(0, 0, getWidth(), top, dimPaint);
        canvas.drawRect(0, bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, top, left, bottom, dimPaint);
        canvas.drawRect(right, top, getWidth(), bottom, dimPaint);
        canvas.drawRect(left, top, right, bottom, borderPaint);
    }
}
