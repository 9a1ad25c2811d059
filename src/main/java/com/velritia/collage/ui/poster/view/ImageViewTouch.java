/*
 * Shows a drawable through two matrices. A base matrix fits the picture to the view and is
 * recomputed when the drawable or the layout changes; a display matrix is post-multiplied by
 * scroll and pinch gestures. Every change rebuilds their product and gives a copy of it to the
 * view as its image matrix. A long press starts a moving mode that reports finger offsets to a
 * moving-view listener until the finger lifts or the gesture is cancelled. A confirmed single tap
 * goes to the single-tap callback.
 */
package com.velritia.collage.ui.poster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import com.velritia.collage.view.ImagesMovingView;
import com.velritia.collage.view.imagezoom.graphics.ImageBitmapDrawable;

/**
 * Image view whose picture is fitted to the view (base matrix) and then panned and zoomed by
 * touch (display matrix).
 */
public class ImageViewTouch extends AppCompatImageView {

    public interface SingleTapCallback {
        void onSingleTap();
    }

    private final Matrix baseMatrix = new Matrix();
    /**
     * Pan and zoom in view coordinates, applied after the base matrix; only setBitmap with init
     * true resets it, and setDisplayMatrix replaces it.
     */
    private final Matrix displayMatrix = new Matrix();
    /**
     * Reused buffer, so getImageViewMatrix returns the same instance on every call.
     */
    private final Matrix resultMatrix = new Matrix();
    private boolean fitToScreen;
    private boolean scrollEnabled = true;
    private SingleTapCallback singleTapCallback;
    private ImagesMovingView.MovingViewListener movingListener;
    /**
     * Set by a long press and cleared on ACTION_UP or ACTION_CANCEL; while it is set, each move
     * reports its offset from the press point.
     */
    private boolean moving;
    private float pressX, pressY;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public ImageViewTouch(Context context) {
        super(context);
        init();
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true keeps the detector tracking the gesture, so scroll, tap-confirm
                // and long-press callbacks still arrive.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapCallback != null) singleTapCallback.onSingleTap();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!scrollEnabled || getDrawable() == null) return false;
                // The distances are previous minus current position, so they are negated: a finger
                // moving 10 px right gives dx = -10, and the picture shifts +10.
                displayMatrix.postTranslate(-dx, -dy);
                updateMatrix();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (movingListener == null || getDrawable() == null) return;
                moving = true;
                pressX = e.getX();
                pressY = e.getY();
                movingListener.onMaskLongPress(ImageViewTouch.this);
            }
        });
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!scrollEnabled || getDrawable() == null) return false;
                // Scales about the pinch focus in view coordinates; factors multiply, so two
                // events of 1.1 give 1.21.
                displayMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                updateMatrix();
                return true;
            }
        });
    }

    public void setFitToScreen(boolean fitToScreen) {
        this.fitToScreen = fitToScreen;
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void setSingleTapListener(SingleTapCallback callback) {
        singleTapCallback = callback;
    }

    public void setMovingListener(ImagesMovingView.MovingViewListener listener) {
        movingListener = listener;
    }

    /** The fit matrix followed by the user's pan and zoom. */
    public Matrix getImageViewMatrix() {
        // Base first, then display, so pan distances are in view pixels rather than picture
        // pixels.
        resultMatrix.set(baseMatrix);
        resultMatrix.postConcat(displayMatrix);
        return resultMatrix;
    }

    public Matrix getDisplayMatrix() {
        return new Matrix(displayMatrix);
    }

    public void setDisplayMatrix(Matrix matrix) {
        displayMatrix.set(matrix);
        updateMatrix();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageDrawable(bitmap == null ? null : new ImageBitmapDrawable(getResources(), bitmap));
    }

    public void setBitmap(Bitmap bitmap, boolean init) {
        // With init false, the previous pan and zoom carry over to the new picture.
        if (init) displayMatrix.reset();
        setImageBitmap(bitmap);
    }

    public void setBitmapWithMatrix(Bitmap bitmap, boolean init, Matrix matrix) {
        setBitmap(bitmap, init);
        // Applied after setBitmap, so a given matrix replaces the reset.
        if (matrix != null) setDisplayMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        onDrawableChanged(drawable);
    }

    protected void onDrawableChanged(Drawable drawable) {
        computeBaseMatrix();
    }

    /** The picture drawn with the view's matrix on a canvas of the given size. */
    public Bitmap getResultBitmap(int exportWidth, int exportHeight) {
        Bitmap bitmap = Bitmap.createBitmap(exportWidth, exportHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Both axes use the width ratio, which keeps the view's proportions; a 540-wide view
        // exported at 1080 scales by 2 in x and in y.
        canvas.scale(exportWidth * 1f / getWidth(), exportWidth * 1f / getWidth());
        canvas.concat(getImageViewMatrix());
        if (getDrawable() != null) getDrawable().draw(canvas);
        return bitmap;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) computeBaseMatrix();
    }

    // fit to screen: the picture covers the view; otherwise it fits inside it. Centred either way.
    private void computeBaseMatrix() {
        if (baseMatrix == null) return; // called by the super constructor
        baseMatrix.reset();
        Drawable d = getDrawable();
        // If the view is not laid out or the drawable has no intrinsic size, the base stays
        // identity.
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float sx = getWidth() * 1f / d.getIntrinsicWidth(), sy = getHeight() * 1f / d.getIntrinsicHeight();
            // A 1000x500 picture in a 500x500 view gives sx = 0.5 and sy = 1. Cover picks 1, which
            // crops the sides. Fit picks 0.5, which leaves 125 px bands above and below.
            float s = fitToScreen ? Math.max(sx, sy) : Math.min(sx, sy);
            baseMatrix.postScale(s, s);
            baseMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * s) / 2f, (getHeight() - d.getIntrinsicHeight() * s) / 2f);
        }
        updateMatrix();
    }

    private void updateMatrix() {
        setImageMatrix(new Matrix(getImageViewMatrix()));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and the method always returns true, so the view keeps
        // receiving the rest of the gesture.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (moving && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Offsets are measured from the long-press point, not from the previous event, and are
            // truncated to int.
            movingListener.onMovingOffset((int) (event.getX() - pressX), (int) (event.getY() - pressY));
        }
        // Touch-up is reported on every lift while a listener is set, whether or not a long press
        // happened.
        if (movingListener != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            movingListener.onMaskTouchUp(event, this);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) moving = false;
        return true;
    }
}
