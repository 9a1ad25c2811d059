/*
 * The drag view is moved only through its translation, so layout never sees the drag and the
 * offset getters read back the total shift; with no drag view set, touches pass through to the
 * children as normal.
 */
package com.velritia.collage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame whose drag view follows the finger; the drag offset is the view's shift from where
 * layout put it.
 */
public class DragFrameLayout extends FrameLayout {
    private View dragView;
    private float lastX, lastY;

    public DragFrameLayout(Context context) {
        super(context);
    }

    public DragFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragView(View view) {
        dragView = view;
    }

    public float getDragViewLeft() {
        return dragView == null ? 0 : dragView.getTranslationX();
    }

    public float getDragViewTop() {
        return dragView == null ? 0 : dragView.getTranslationY();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With a drag view set every gesture is taken from the children, and a drag anywhere in
        // the frame moves the view, not only one that starts on it.
        return dragView != null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragView == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // Returning true on down is what makes the frame receive the following move
                // events.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Each move adds the change since the last event: down at (100, 100) then a move
                // to (130, 90) shifts the view 30 right and 10 up. The frame itself does not move,
                // so these coordinates stay on one base.
                dragView.setTranslationX(dragView.getTranslationX() + event.getX() - lastX);
                dragView.setTranslationY(dragView.getTranslationY() + event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            default:
                return true;
        }
    }
}
