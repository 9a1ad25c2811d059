/*
 * Shows a tone curve as straight segments between its key points and lets touch reshape it.
 * setKeyPoints stores copies of the caller's points, and onDraw maps each 0..1 point to pixels
 * with y flipped so that output 1 is at the top. onTouchEvent grabs or inserts a point on press
 * and moves it while dragging. After every event it redraws and hands the listener a new list. The
 * list stays sorted by x because new points are inserted in order and dragged inner points stay
 * between their neighbours.
 */
package com.velritia.collage.ui.adjust;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Edits one tone curve: key points in 0..1 (x input, y output), dragged or added by touch.
 */
public class ToneCurveView extends View {
    public interface CurveUpdateListener {
        void onCurveChanged(ArrayList<PointF> points);
    }

    /**
     * Indexed by colorMode, which onDraw clamps into 0..3, so mode 7 draws blue and -1 draws
     * white.
     */
    private static final int[] MODE_COLORS = {Color.WHITE, Color.RED, Color.GREEN, Color.BLUE};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<PointF> keyPoints = new ArrayList<>();
    private CurveUpdateListener listener;
    /**
     * The point held between press and release; it is an element of keyPoints itself, so moving it
     * edits the curve in place.
     */
    private PointF dragPoint;
    private int colorMode;

    public ToneCurveView(Context context) {
        this(context, null);
    }

    public ToneCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void setCurveUpdateListener(CurveUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Copies each point so that later drags leave the caller's objects alone; it does not redraw,
     * and refreshCurve does that.
     */
    public void setKeyPoints(ArrayList<PointF> points) {
        keyPoints = new ArrayList<>();
        for (PointF p : points) {
            keyPoints.add(new PointF(p.x, p.y));
        }
    }

    public void refreshCurve() {
        invalidate();
    }

    public void setColorMode(int mode) {
        colorMode = mode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        paint.setColor(MODE_COLORS[Math.max(0, Math.min(3, colorMode))]);
        Path path = new Path();
        for (int i = 0; i < keyPoints.size(); i++) {
            PointF p = keyPoints.get(i);
            // Example: on a 400x200 view, point (0.5, 0.25) lands at pixel (200, 150).
            if (i == 0) path.moveTo(p.x * w, (1 - p.y) * h);
            else path.lineTo(p.x * w, (1 - p.y) * h);
            canvas.drawCircle(p.x * w, (1 - p.y) * h, 8, paint);
        }
        canvas.drawPath(path, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both sizes divide the touch position below, so a view that has not been laid out yet
        // ignores touches.
        if (getWidth() == 0 || getHeight() == 0) return false;
        float x = clamp(event.getX() / getWidth()), y = clamp(1 - event.getY() / getHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragPoint = null;
                for (PointF p : keyPoints) {
                    // A press within 0.05 of a point's x grabs that point, and the last such point
                    // wins; on a 400-pixel view a press at 210 (0.525) grabs a point at 0.5.
                    if (Math.abs(p.x - x) < 0.05f) dragPoint = p;
                }
                if (dragPoint == null) {
                    dragPoint = new PointF(x, y);
                    // Finds the first point at or to the right of x, so inserting there keeps the
                    // list ordered.
                    int i = 0;
                    while (i < keyPoints.size() && keyPoints.get(i).x < x) i++;
                    keyPoints.add(i, dragPoint);
                }
                dragPoint.y = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragPoint != null) {
                    int i = keyPoints.indexOf(dragPoint);
                    // Inner points keep 0.01 from each neighbour: with neighbours at 0.2 and 0.6,
                    // x is held to 0.21..0.59.
                    float min = i > 0 ? keyPoints.get(i - 1).x + 0.01f : 0f;
                    float max = i < keyPoints.size() - 1 ? keyPoints.get(i + 1).x - 0.01f : 1f;
                    // The first and last points keep their x, and only their y follows the finger.
                    if (i > 0 && i < keyPoints.size() - 1) dragPoint.x = Math.max(min, Math.min(max, x));
                    dragPoint.y = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPoint = null;
                break;
        }
        invalidate();
        // Sent on every event, release included, as a new list holding the same point objects.
        if (listener != null) listener.onCurveChanged(new ArrayList<>(keyPoints));
        // Consuming the press makes the view receive the moves and release that follow.
        return true;
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
