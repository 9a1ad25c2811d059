// Stands for almeros android-gesture-detectors' MoveGestureDetector (not served): how far the focus
// point (mean of the pointers) moved between touch events.
package com.almeros.android.multitouch.gesturedetectors;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class MoveGestureDetector {

    /**
     * The library's listener also declares onMoveBegin and onMoveEnd, and it calls onMove only
     * after onMoveBegin has returned true. In this stub, onMove is called on every ACTION_MOVE.
     */
    public interface OnMoveGestureListener {
        boolean onMove(MoveGestureDetector detector);
    }

    public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }
    }

    private final OnMoveGestureListener listener;
    private final PointF prevFocus = new PointF();
    private final PointF delta = new PointF();

    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        this.listener = listener;
    }

    public PointF getFocusDelta() {
        return delta;
    }

    /** Mean of the pointers, leaving out the one at skip (the one going up). */
    private static PointF focus(MotionEvent e, int skip) {
        float x = 0, y = 0;
        int n = 0;
        for (int i = 0; i < e.getPointerCount(); i++) {
            if (i == skip) continue;
            x += e.getX(i);
            y += e.getY(i);
            n++;
        }
        return new PointF(x / n, y / n);
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                prevFocus.set(focus(event, -1));
                break;
            case MotionEvent.ACTION_POINTER_UP:
                prevFocus.set(focus(event, event.getActionIndex()));
                break;
            case MotionEvent.ACTION_MOVE:
                PointF f = focus(event, -1);
                delta.set(f.x - prevFocus.x, f.y - prevFocus.y);
                if (listener.onMove(this)) prevFocus.set(f);
                break;
        }
        return true;
    }
}
