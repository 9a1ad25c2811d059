/*
 * Shows a cutout composite and lets the user pan, pinch-scale and rotate it. One shared Matrix
 * places both the back and front bitmaps. onSizeChanged and the first bitmap setter fit that
 * matrix to the view, and touch handling then appends translate, scale and rotate steps to it.
 * Drawing stacks the mask, then the back bitmap through SRC_OUT, then the front bitmap, so the
 * back shows only where the mask is transparent. getResultBitmap repeats that stack at the mask's
 * pixel size and fills the remaining transparent pixels from oriBitmap.
 */
package com.velritia.collage.ui.neo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import com.almeros.android.multitouch.gesturedetectors.RotateGestureDetector;
import com.velritia.collage.util.LogUtil;

public class SegmentView extends AppCompatImageView {

    private static final String TAG = "SegmentView";

    /**
     * Drawn last with normal blending, over the masked back bitmap.
     */
    private Bitmap frontBitmap;
    /**
     * Drawn through SRC_OUT onto the mask, so it survives only where the mask is transparent.
     */
    private Bitmap backBitmap;
    /**
     * In onDraw it is stretched over the whole view. In getResultBitmap it is drawn unscaled and
     * also sets the result size.
     */
    private Bitmap maskBitmap;
    /**
     * Read only by getResultBitmap, where DST_OVER puts it behind every pixel the earlier steps
     * left transparent.
     */
    private Bitmap oriBitmap;

    /**
     * Shared by every draw step, and each step sets the xfermode it needs before drawing.
     */
    private Paint paint;
    private RectF viewRect;
    private RectF dstRect;

    private PorterDuffXfermode dstOverMode;
    private PorterDuffXfermode srcOutMode;

    private boolean twoFingers = false;
    /**
     * Gestures append to it with post calls, so the steps compose in the order they happen.
     */
    private Matrix matrix = new Matrix();
    private PointF lastTouch = new PointF();
    private RectF layerBounds = new RectF();

    private RotateGestureDetector gestureDetector;
    protected ScaleGestureDetector.OnScaleGestureListener scaleListener;
    private PointF secondTouch = new PointF();
    /**
     * Finger distance at the previous pinch step, used as the denominator of the next scale
     * factor.
     */
    private float lastSpan = 0;
    /**
     * Half the view size, set in onSizeChanged; it is the pivot for rotation and pinch scaling and
     * the basis of fitMatrix.
     */
    private PointF center = new PointF();

    public SegmentView(Context context) {
        super(context);
        init(context);
    }

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        dstOverMode =  new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
        srcOutMode =  new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);

        viewRect = new RectF();
        dstRect = new RectF();

        setupGestureDetector();
    }

    private void setupGestureDetector() {

        gestureDetector = new RotateGestureDetector(getContext(), new RotateGestureDetector.SimpleOnRotateGestureListener() {

            @Override
            public boolean onRotate(RotateGestureDetector detector) {
                // The rotation delta is negated and applied about the view center rather than
                // about the fingers.
                float angle = -detector.getRotationDegreesDelta();
                matrix.postRotate(angle, center.x, center.y);
                invalidate();
                return true;
            }

        });
    }

    // Scales the current bitmap to the view width and centers it in the view.
    private void fitMatrix() {
        // With neither bitmap set, width and height fall back to the truncated half-view size,
        // which makes the scale come out close to 2.
        int width = (int) center.x;
        int height = (int) center.y;
        if (frontBitmap != null) {
            width = frontBitmap.getWidth();
            height = frontBitmap.getHeight();
        } else if(backBitmap != null) {
            width = backBitmap.getWidth();
            height = backBitmap.getHeight();
        }

        // Example: a view 1080 wide and a 2160 by 1440 bitmap give scale 0.5, so the bitmap
        // becomes 1080 by 720 and is centered. setScale replaces any earlier pan, zoom or
        // rotation.
        float scale = center.x * 2 / width;
        matrix.setScale(scale, scale);

        matrix.postTranslate(center.x - width / 2.0f * scale, center.y - height / 2.0f * scale);

    }

    /**
     * oriBitmap is kept.
     */
    public void clear() {
        matrix.reset();
        backBitmap = null;
        frontBitmap = null;
        maskBitmap = null;
        invalidate();
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    public Bitmap getResultBitmap() {
        if (maskBitmap == null) {
            return null;
        }
        int resultWidth = maskBitmap.getWidth();
        int resultHeight = maskBitmap.getHeight();
        // Ratio of mask width to view width. For example, a 2160 wide mask on a 1080 wide view
        // gives 2, which maps the view-space matrix onto mask pixels.
        float hotFatcor = resultWidth / (center.x * 2);
        Bitmap resultBitmap = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        paint.setXfermode(null);

        if (maskBitmap != null) {
            canvas.drawBitmap(maskBitmap, 0, 0, paint);
        }

        // The scale applies only to the back and front draws; restore removes it before oriBitmap
        // is drawn.
        canvas.save();
        canvas.scale(hotFatcor, hotFatcor);

        paint.setXfermode(srcOutMode);
        if (backBitmap != null) {
            canvas.drawBitmap(backBitmap, matrix, paint);
        }
        paint.setXfermode(null);

        if (frontBitmap != null) {
            canvas.drawBitmap(frontBitmap, matrix, paint);
        }

        canvas.restore();

        // DST_OVER draws oriBitmap unscaled beneath the existing pixels, so it shows through where
        // the mask removed the back bitmap and the front bitmap did not cover.
        paint.setXfermode(dstOverMode);

        canvas.drawBitmap(oriBitmap, 0, 0, paint);


        return resultBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {


        // An offscreen layer the size of the view keeps SRC_OUT from clearing what is already on
        // the view's canvas. restoreToCount composites the layer back.
        layerBounds.set(viewRect);
        int saveFlags = Canvas.ALL_SAVE_FLAG;
        int saveCount = canvas.saveLayer(layerBounds, paint, saveFlags);

        paint.setXfermode(null);
        if (maskBitmap != null) {
            canvas.drawBitmap(maskBitmap, null, dstRect, paint);
        }

        // SRC_OUT keeps back pixels only where the mask is transparent and clears the mask's
        // opaque pixels within the back bitmap's area, which cuts a hole shaped like the mask.
        paint.setXfermode(srcOutMode);
        if (backBitmap != null) {
            canvas.drawBitmap(backBitmap, matrix, paint);
        }


        paint.setXfermode(null);
        if (frontBitmap != null) {
            canvas.drawBitmap(frontBitmap, matrix, paint);
        }

        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewRect.set(0,0, w, h);
        dstRect.set(0,0, w, h);
        center.set(w / 2.0f, h / 2.0f);
        LogUtil.log("onSizeChanged w = " + w + " h = " + h);


        // Refitting on every size change discards any pan, zoom or rotation made so far.
        fitMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pCount = event.getPointerCount();

        if (pCount > 2) {
            // more than two pointers: only the rotation detector gets the event
            gestureDetector.onTouchEvent(event);
            return true;
        }

        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN :
                // This position is the reference for panning and for the span measured when a
                // second finger lands.
                lastTouch.set(event.getX(0), event.getY(0));
                break;
            case MotionEvent.ACTION_POINTER_DOWN :
                secondTouch.set(event.getX(1), event.getY(1));
                // Example: fingers at (100,100) and (200,200) give about 141, so twoFingers
                // becomes true. At (100,100) and (150,150) the span is about 71, and two-finger
                // moves then only rotate.
                lastSpan = (float) Math.hypot(lastTouch.x - secondTouch.x, lastTouch.y - secondTouch.y);
                // pinch scaling only starts when the fingers begin far enough apart
                twoFingers = lastSpan >= 120;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                LogUtil.log("ACTION_POINTER_UP");
                // With two pointers, the finger that stays has the other index. It becomes the pan
                // reference, so the next one-finger move does not jump.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastTouch.set(event.getX(remaining), event.getY(remaining));
                twoFingers = false;
                break;
            case MotionEvent.ACTION_MOVE :
                if (pCount == 1) {
                    if (!twoFingers) {
                        float dx = event.getX(0) - lastTouch.x;
                        float dy = event.getY(0) - lastTouch.y;
                        matrix.postTranslate(dx, dy);
                        invalidate();
                        lastTouch.set(event.getX(0), event.getY(0));
                    }

                } else {
                    if (twoFingers) {
                        secondTouch.set(event.getX(1), event.getY(1));
                        lastTouch.set(event.getX(0), event.getY(0));
                        // Both pointers are refreshed on each move, so the span tracks the
                        // current distance between the two fingers.
                        float span = (float) Math.hypot(lastTouch.x - secondTouch.x, lastTouch.y - secondTouch.y);
                        // The floor of 50 limits how far a single step can shrink the image.
                        if (span < 50) {
                            span = 50;
                        }

                        // For example, a span going from 200 to 250 scales by 1.25 about the view
                        // center. Once a span of 120 or less is stored, scaling pauses until a
                        // later span is above 120 again.
                        if (lastSpan > 120) {
                            float hotfactor = span / lastSpan;
                            matrix.postScale(hotfactor, hotfactor, center.x, center.y);
                            invalidate();
                        }

                        // Each span becomes the next denominator, so the step factors multiply out
                        // to the current span over the starting span.
                        lastSpan = span;
                    }
                }
                break;
            case MotionEvent.ACTION_UP :
                twoFingers = false;
                break;

            case MotionEvent.ACTION_CANCEL :
                twoFingers = false;
                break;
            default:
                break;
        }

        // Every event with two or fewer pointers also reaches the rotation detector, so rotation
        // combines with pan or pinch. Returning true keeps the view receiving the gesture.
        gestureDetector.onTouchEvent(event);

        return  true;
    }

    public void setBackBitmap(Bitmap bitmap) {
        // The fit runs only for the first bitmap after construction or clear, so replacing a
        // bitmap keeps the user's transform. Before layout the center is zero, the fit yields
        // scale 0, and onSizeChanged refits later.
        boolean needFit = frontBitmap == null && backBitmap == null;
        backBitmap = bitmap;
        if (needFit) {
            fitMatrix();
        }
    }

    public void setFrontBitmap(Bitmap bitmap) {
        boolean needFit = frontBitmap == null && backBitmap == null;
        frontBitmap = bitmap;
        if (needFit) {
            fitMatrix();
        }
    }

    public void setMaskBitmap(Bitmap bitmap) {
        maskBitmap = bitmap;
    }

    public void setOriBitmap(Bitmap bitmap) {
        oriBitmap = bitmap;
    }
}
