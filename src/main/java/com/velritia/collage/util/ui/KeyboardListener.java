package com.velritia.collage.util.ui;

/**
 * Told by LoadingHelper when the soft keyboard's height changes (0 when it is closed).
 */
public interface KeyboardListener {
    /**
     * orientation is a Configuration ORIENTATION_ value read from the activity's resources.
     */
    void onSizeChanged(int keyboardHeight, int orientation);
}
