/*
 * Position, scale and angle are plain fields that reach the drawing, the corner getters and the
 * hit test only through boxMatrix, which applyTransform rebuilds; after setPosition, moveBy,
 * setLastScale or setLastAngle the caller must call updateDisplay or onTouchUp before reading
 * corners or testing points. Flips and the border are applied only while drawing and never enter
 * boxMatrix.
 */
package com.velritia.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

/**
 * One photo of the free collage. It fills its parent and draws its bitmap in a box of the image
 * size, scaled and rotated (degrees) about the box centre placed at the position; the box corners
 * and the hit test are in parent coordinates.
 */
public class FreeStyleImageView extends View {
    private Bitmap bitmap;
    private float imageWidth, imageHeight;
    private float centerX, centerY;
    private float lastScale = 1.0f;
    private float lastAngle;
    /**
     * Toggled by the flip methods and applied about the box centre at draw time, so the corner
     * points do not change when the photo is flipped.
     */
    private boolean flipHorizontal, flipVertical;
    private int borderWidth;
    private final Matrix boxMatrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FreeStyleImageView(Context context) {
        super(context);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setImageSize(float w, float h) {
        imageWidth = w;
        imageHeight = h;
    }

    /**
     * The centre of the photo.
     */
    public void setPosition(float x, float y) {
        centerX = x;
        // Stored only; boxMatrix follows on the next applyTransform.
        centerY = y;
    }

    public void moveBy(float dx, float dy) {
        centerX += dx;
        centerY += dy;
    }

    public PointF getCenterPoint() {
        return new PointF(centerX, centerY);
    }

    public float getLastScale() {
        return lastScale;
    }

    public void setLastScale(float scale) {
        lastScale = scale;
    }

    public float getLastAngle() {
        return lastAngle;
    }

    public void setLastAngle(float angle) {
        lastAngle = angle;
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        invalidate();
    }

    public void flipHorizontal() {
        flipHorizontal = !flipHorizontal;
        invalidate();
    }

    public void flipVertical() {
        flipVertical = !flipVertical;
        invalidate();
    }

    /**
     * Clears the flips, so a replaced picture shows as it is.
     */
    public void resetMatrix() {
        flipHorizontal = false;
        flipVertical = false;
        invalidate();
    }

    /**
     * Back to scale 1, no rotation, no flip; the position stays.
     */
    public void resetTransform() {
        lastScale = 1.0f;
        lastAngle = 0;
        resetMatrix();
        updateDisplay();
    }

    public void applyTransform() {
        // Order matters: centring the box on the origin first makes the scale and rotation act
        // about the box centre. With a 200x100 image, scale 2, angle 0 and centre (500, 400),
        // corner (0, 0) goes to (-100, -50), then (-200, -100), then (300, 300).
        boxMatrix.setTranslate(-imageWidth / 2, -imageHeight / 2);
        boxMatrix.postScale(lastScale, lastScale);
        boxMatrix.postRotate(lastAngle);
        boxMatrix.postTranslate(centerX, centerY);
    }

    public void updateDisplay() {
        applyTransform();
        invalidate();
    }

    public void onTouchUp() {
        updateDisplay();
    }

    private Point corner(float x, float y) {
        float[] point = {x, y};
        boxMatrix.mapPoints(point);
        // Corners are rounded to whole pixels, so they can be up to half a pixel off the exact
        // mapping.
        return new Point(Math.round(point[0]), Math.round(point[1]));
    }

    public Point getLTpt() {
        return corner(0, 0);
    }

    public Point getRTpt() {
        return corner(imageWidth, 0);
    }

    public Point getRBpt() {
        return corner(imageWidth, imageHeight);
    }

    public Point getLBpt() {
        return corner(0, imageHeight);
    }

    public boolean containsPoint(float x, float y) {
        Matrix inverse = new Matrix();
        // A scale of 0 makes the matrix singular, and such a photo contains no point.
        if (!boxMatrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        // Mapping the touch back into box units turns the rotated-box test into a plain bounds
        // check.
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= imageWidth && point[1] >= 0 && point[1] <= imageHeight;
    }

    /**
     * Draws the photo and its border on a canvas larger by scale than this view.
     */
    public void drawOnCanvas(Canvas canvas, float scale, Paint paint) {
        if (bitmap == null) {
            return;
        }
        canvas.save();
        // The output scale is applied before boxMatrix, so a scale of 2 draws the whole layout at
        // twice the size in parent coordinates.
        canvas.scale(scale, scale);
        canvas.concat(boxMatrix);
        // The inner save keeps the flip off the border: the restore below puts back the unflipped
        // box before the rectangle is drawn.
        canvas.save();
        canvas.scale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1, imageWidth / 2, imageHeight / 2);
        canvas.drawBitmap(bitmap, null, new RectF(0, 0, imageWidth, imageHeight), paint);
        canvas.restore();
        if (borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            // The border is drawn in box units, so its width on the output grows with lastScale
            // and with the output scale.
            canvas.drawRect(0, 0, imageWidth, imageHeight, borderPaint);
        }
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The screen draw uses this view's own paint; an export can pass a different one.
        drawOnCanvas(canvas, 1.0f, paint);
    }
}
