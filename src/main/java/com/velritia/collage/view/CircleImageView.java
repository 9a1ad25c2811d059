/*
 * ImageView that clips its drawing to a rectangle with its own curved radius at each corner, and
 * forces its height from its width through an aspect ratio. Radii come from the styled attributes,
 * where an unset corner falls back to the shared radius, or from setCornerRadii. onMeasure records
 * the measured size that onDraw uses to build the clip path.
 */
package com.velritia.collage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.velritia.collagemaker.R;

/**
 * Not "100% circle", but with each corner can set its own radius.
 */
public class CircleImageView extends AppCompatImageView {

    /**
     * A ratio of 1 makes the view square.
     */
    private static final float DEFAULT_ASPECT_RATIO = 1F;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        readAttributes(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private int radius;

    private int topLeftRadius;
    private int topRightRadius;
    private int bottomRightRadius;
    private int bottomLeftRadius;

    /**
     * 0 is the marker for "corner not set". A corner value of 0, whether missing or written
     * explicitly, takes the shared radius: with radius 16 and no top-left value, top-left becomes
     * 16.
     */
    private int defaultRadius = 0;

    private int viewWidth;
    private int viewHeight;

    private float aspectRatio = DEFAULT_ASPECT_RATIO;

    private void readAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by index: 0 is the shared radius, 1 bottom-left, 2 top-left, 3
        // bottom-right, 4 top-right.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.S);

        radius = a.getDimensionPixelOffset(0, defaultRadius);

        topLeftRadius = a.getDimensionPixelOffset(2, defaultRadius);
        topRightRadius = a.getDimensionPixelOffset(4, defaultRadius);
        bottomRightRadius = a.getDimensionPixelOffset(3, defaultRadius);
        bottomLeftRadius = a.getDimensionPixelOffset(1, defaultRadius);

        if (defaultRadius == topLeftRadius) {
            topLeftRadius = radius;
        }
        if (defaultRadius == topRightRadius) {
            topRightRadius = radius;
        }
        if (defaultRadius == bottomRightRadius) {
            bottomRightRadius = radius;
        }
        if (defaultRadius == bottomLeftRadius) {
            bottomLeftRadius = radius;
        }
        a.recycle();
    }

    /**
     * The arguments run clockwise from top-left. The new radii also feed the size check in onDraw.
     */
    public void setCornerRadii(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        topLeftRadius = topLeft;
        topRightRadius = topRight;
        bottomLeftRadius = bottomLeft;
        bottomRightRadius = bottomRight;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // These are the smallest width and height that fit the radii. With top-left 20, top-right
        // 30, bottom-right 40 and bottom-left 10: w = 20 + 40 = 60 and h = 30 + 40 = 70. Clipping
        // then needs a width of at least 60 and a height above 70.
        int w = Math.max(topLeftRadius, bottomLeftRadius) + Math.max(
                topRightRadius,
                bottomRightRadius
        );
        int h = Math.max(topLeftRadius, topRightRadius) + Math.max(
                bottomLeftRadius,
                bottomRightRadius
        );

        // Clip to rounded corners only when the view is large enough for the radii
        if (viewWidth >= w && viewHeight > h) {
            Path path = new Path();
            // The path runs clockwise from the top edge. Each corner is a quadratic curve whose
            // control point is the rectangle's corner, so the corners are not exact circular arcs.
            path.moveTo(topLeftRadius, 0);
            path.lineTo(viewWidth - topRightRadius, 0);
            path.quadTo(viewWidth, 0, viewWidth, topRightRadius);
            path.lineTo(viewWidth, viewHeight - bottomRightRadius);
            path.quadTo(
                    viewWidth,
                    viewHeight,
                    viewWidth - bottomRightRadius,
                    viewHeight
            );

            path.lineTo(bottomLeftRadius, viewHeight);
            path.quadTo(0, viewHeight, 0, viewHeight - bottomLeftRadius);

            path.lineTo(0, topLeftRadius);
            path.quadTo(0, 0, topLeftRadius, 0);

            // The clip must be set before super.onDraw so the image is drawn inside the rounded
            // outline.
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        // Height is forced to exactly width / aspectRatio, whatever the parent asked for. A width
        // of 300 with ratio 1.5 gives a height of 200.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                (int) (widthSize / aspectRatio),
                View.MeasureSpec.EXACTLY
        );
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The measured size is the size this layout pass gives the view, so the clip uses the size
        // from the current measure pass.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    public void setAspectRatio(float aspectRatio) {
        // Only a redraw is requested here. The new height applies at the next measure pass, since
        // the height is set in onMeasure.
        this.aspectRatio = aspectRatio;

        invalidate();
    }
}
