/*
 * Two small view helpers: a press-scale effect bound as a touch listener, and a progress-bar tint
 * taken from the theme.
 */
package com.velritia.collage.util.ui;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

public class ProgressUtil {

    private static final float PRESSED_SCALE = 0.9f;

    /**
     * The view shrinks while pressed and springs back on release; clicks still go through.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void bindPressAnimation(View view) {
        // This replaces any touch listener the view already had.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    v.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(100).start();
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                }
                // Returning false leaves the event unconsumed, so the view's own handling still
                // sees it and clicks still fire.
                return false;
            }
        });
    }

    /**
     * Tints the bar with the theme's accent colour.
     */
    public static void setupProgressBar(ProgressBar progressBar) {
        TypedValue value = new TypedValue();
        // resolveRefs true follows references so value.data holds the colour itself; a theme
        // without the attribute leaves the bar's tint unchanged.
        if (progressBar.getContext().getTheme().resolveAttribute(androidx.appcompat.R.attr.colorAccent, value, true)) {
            ColorStateList tint = ColorStateList.valueOf(value.data);
            progressBar.setIndeterminateTintList(tint);
            progressBar.setProgressTintList(tint);
        }
    }
}
