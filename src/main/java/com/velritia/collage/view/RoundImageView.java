/*
 * Clips the image view's normal drawing to a rounded rectangle covering the whole view, with a
 * corner radius given in dp and converted to pixels.
 */
package com.velritia.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.velritia.collage.util.DensityUtil;

/**
 * An image view whose picture is clipped to rounded corners.
 */
public class RoundImageView extends AppCompatImageView {
    private final Path clipPath = new Path();
    private float cornerRadius;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadiusDP(float dp) {
        cornerRadius = DensityUtil.dp2px(dp);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt every frame from the current size so a resize is followed, and the
        // clip must come before super.onDraw or the picture would draw unclipped. With the default
        // radius of 0 the clip is the plain view rectangle.
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
