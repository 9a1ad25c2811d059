package com.velritia.collage.util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.util.Property;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

/**
 * Show/hide animations. The view takes the given visibility at once, so a caller that checks it
 * right after sees the new state; on show it animates in, on hide it goes at once.
 */
public class AnimUtils {
    private static final long DURATION = 300;

    /**
     * The hidden position is the view's height at call time. A view not yet laid out has height 0,
     * so it appears without sliding.
     */
    public static void slideVisibility(View view, int visibility) {
        toggle(view, visibility, null, 0f, view.getHeight(), View.TRANSLATION_Y);
    }

    public static void fadeVisibility(View view, int visibility) {
        toggle(view, visibility, null, 1f, 0f, View.ALPHA);
    }

    public static void scaleVisibility(View view, int visibility) {
        // Scales about the view's pivot, which is its centre unless the pivot was changed.
        toggle(view, visibility, null, 1f, 0f, View.SCALE_X, View.SCALE_Y);
    }

    // Slides a container with the child panel it holds; the child takes the same visibility.
    public static void toggleWithChild(View container, int visibility, View child) {
        // Only the container animates. The child just takes the visibility and moves along with
        // its parent.
        toggle(container, visibility, child, 0f, container.getHeight(), View.TRANSLATION_Y);
    }

    @SafeVarargs
    private static void toggle(final View view, final int visibility, final View child, final float rest,
                               float hidden, final Property<View, Float>... properties) {
        // Visibility is set before animating, so a view being shown is visible for the whole
        // animation.
        view.setVisibility(visibility);
        if (child != null) child.setVisibility(visibility);
        PropertyValuesHolder[] values = new PropertyValuesHolder[properties.length];
        for (int i = 0; i < properties.length; i++) {
            // On show each property runs from hidden to rest; on hide it runs from rest to rest.
            values[i] = PropertyValuesHolder.ofFloat(properties[i], visibility == View.VISIBLE ? hidden : rest, rest);
        }
        // A hide runs from rest to rest, so it stops a show still running on the view.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, values).setDuration(DURATION);
        // With auto-cancel, a new animator on the same view and properties cancels any one still
        // running.
        animator.setAutoCancel(true);
        animator.start();
    }

    public static void showWithAnimation(View view, int delay) {
        // Alpha is reset to 0 first, so a view that is already visible still fades in. The delay
        // is in milliseconds.
        view.setAlpha(0f);
        view.animate().alpha(1f).setStartDelay(delay).setDuration(DURATION).start();
    }

    // Moves a bottom-anchored view up by offset (down when negative) through its bottom margin.
    public static void animateLayoutOffset(final View view, final RelativeLayout.LayoutParams params, int offset) {
        // The offset is in pixels. params must be the view's own layout params, since they are
        // changed in place.
        ValueAnimator animator = ValueAnimator.ofInt(params.bottomMargin, params.bottomMargin + offset).setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.bottomMargin = (Integer) animation.getAnimatedValue();
                // The params are set again on every frame so that each new margin triggers a
                // layout.
                view.setLayoutParams(params);
            }
        });
        animator.start();
    }

    public static void smoothScrollTo(HorizontalScrollView view, int x, int y, long duration) {
        // The properties are found by name and go through setScrollX/setScrollY. Both axes animate
        // from their current values.
        ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofInt("scrollX", x),
                PropertyValuesHolder.ofInt("scrollY", y)).setDuration(duration).start();
    }

    // Moves the view's translation to (x, y); endAction may be null.
    public static void animateTo(View view, float x, float y, long duration, Runnable endAction) {
        // The end action runs only when the animation finishes, not when it is cancelled.
        view.animate().translationX(x).translationY(y).setDuration(duration).withEndAction(endAction).start();
    }
}
