package com.velritia.collage.ui.common;

/**
 * A view's width and height in pixels.
 */
public class ViewSize {
    /**
     * Both values are set once in the constructor and never change.
     */
    public final int width;
    public final int height;

    public ViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
