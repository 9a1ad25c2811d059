package com.velritia.collage.model;

import android.graphics.Point;

/**
 * One photo of a free layout: its centre on the 306-unit reference square, its scale and its
 * rotation in radians.
 */
public class TPhotoFreeComposeLayoutInfo {
    public Point position;
    public float scale;
    /**
     * Radians; FreeLayoutManager gives values from -0.2 to 0.15.
     */
    public double rotateRadius;
}
