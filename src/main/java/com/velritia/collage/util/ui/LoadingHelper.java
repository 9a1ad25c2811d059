/*
 * refresh shows the popup over the activity's content, after which each layout pass of its view
 * recomputes the keyboard height; release stops the listening and dismisses it. Call attach before
 * refresh, or the first height is recorded without being reported.
 */
package com.velritia.collage.util.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Measures the soft keyboard: an invisible, zero-width popup that resizes with the keyboard
 * reports the covered height of the screen to the attached KeyboardListener.
 */
public class LoadingHelper extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {

    private final Activity activity;
    private final View popupView;
    private KeyboardListener listener;
    /**
     * -1 matches no real height, so the first layout pass always reports, even a height of 0.
     */
    private int lastHeight = -1;

    public LoadingHelper(Activity activity) {
        super(activity);
        this.activity = activity;
        popupView = new View(activity);
        setContentView(popupView);
        // Adjust-resize makes the popup's window shrink above the keyboard, which the
        // visible-frame reading in onGlobalLayout depends on.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Zero width with a transparent background leaves nothing visible on screen.
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Starts measuring; the activity's window must be attached.
     */
    public void refresh() {
        View parent = activity.findViewById(android.R.id.content);
        // Showing needs the content view's window token; before the activity's window is attached
        // this does nothing, so it must be called again later. A call while already showing is
        // ignored.
        if (!isShowing() && parent.getWindowToken() != null) {
            showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void attach(KeyboardListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
        popupView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        dismiss();
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        popupView.getWindowVisibleDisplayFrame(visible);
        // The keyboard height is how far the decor view reaches below the visible frame: decor
        // height 2000 and visible bottom 1200 give 800; it is clamped at 0 when the frame reaches
        // lower.
        int height = Math.max(0, activity.getWindow().getDecorView().getHeight() - visible.bottom);
        if (height == lastHeight) {
            return;
        }
        lastHeight = height;
        if (listener != null) {
            listener.onSizeChanged(height, activity.getResources().getConfiguration().orientation);
        }
    }
}
