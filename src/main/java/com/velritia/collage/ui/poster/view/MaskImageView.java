/*
 * An image view that shapes a photo by an optional mask bitmap, or shows a placeholder when no
 * photo is set. With a mask, the mask is scaled so its width fills the view, and the photo is
 * drawn through a SRC_IN paint using the view's pan/zoom matrix divided by that same scale.
 * Without a mask, a gray placeholder is drawn when there is no photo, and otherwise the parent's
 * normal drawing is used. Every image setter records its bitmap in imageBitmap, which decides
 * between placeholder and photo. getResultBitmap and drawMaskedImage repeat this drawing onto
 * external canvases for export and compositing.
 */
package com.velritia.collage.ui.poster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.velritia.collage.view.imagezoom.graphics.ImageBitmapDrawable;
import com.velritia.collagemaker.R;

public class MaskImageView extends ImageViewTouch {
    private static final String TAG = "MaskImageView";

    /**
     * Border stroke width in pixels; onDraw insets the border rectangle by half of it (3 px).
     */
    private final int borderWidth = 6;
    /**
     * Local bounds (0, 0, width, height), refreshed in onLayout; its width sets the mask scale.
     */
    private RectF viewRect = new RectF();
    private Bitmap maskBitmap;
    /**
     * Last bitmap passed to any image setter; null makes onDraw show the placeholder.
     */
    private Bitmap imageBitmap;
    private Paint maskPaint;
    private Paint fillPaint, borderPaint;
    /**
     * Reused on each onDraw so drawing allocates no new matrix.
     */
    private Matrix maskMatrix = new Matrix();
    /**
     * Controls whether the centered add icon is drawn over the gray placeholder.
     */
    private boolean showPlaceholder = true;
    private Rect clipRect = new Rect();

    public MaskImageView(Context context) {
        super(context);
    }
    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskImageView(Context context, boolean showPlaceholder) {
        super(context);
        this.showPlaceholder = showPlaceholder;
    }

    // 获取含mask效果的模板合成图
    @Override
    public Bitmap getResultBitmap(int exportWidth, int exportHeight) {
        // Must run after layout: a width of 0 makes the float scale infinite.
        int originViewWidth = this.getWidth();
        // For example, a 300 px wide view exported at 900 px gives 3, so the view's image matrix
        // is enlarged threefold.
        float canvasScale = exportWidth * 1f / originViewWidth;     // 与当前View截取Bitmap的Scale
        Bitmap exportBitmap = Bitmap.createBitmap(exportWidth, exportHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(exportBitmap);
        Matrix exportMatrix = new Matrix(getImageViewMatrix());
        exportMatrix.postScale(canvasScale, canvasScale);

        canvas.drawARGB(0, 0, 0, 0);
        if (maskBitmap != null) {
            // Both axes use the mask width, so the mask keeps its aspect ratio while filling the
            // export width.
            float scaleX = exportWidth * 1f / maskBitmap.getWidth();
            float scaleY = exportWidth * 1f / maskBitmap.getWidth();
            exportMatrix.postScale(1f / scaleX, 1f / scaleY);
            canvas.scale(scaleX, scaleY);
            canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
            if (imageBitmap != null) {
                canvas.drawBitmap(imageBitmap, exportMatrix, maskPaint);
            }
        } else {
            // Requires the drawable to be an ImageBitmapDrawable, or the cast throws
            // ClassCastException.
            Bitmap viewBitmap = ((ImageBitmapDrawable) getDrawable()).getSourceBitmap();
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            canvas.drawBitmap(viewBitmap, exportMatrix, paint);
        }
        return exportBitmap;
    }

    /**
     * Draws onto a caller's canvas and leaves the mask scale applied to it, so the caller must
     * wrap the call in save/restore, as PosterMaskView.drawLayers does. With no mask, it draws the
     * drawable's source bitmap, but only when imageBitmap is set.
     */
    public void drawMaskedImage(Canvas canvas) {
        if (maskBitmap != null && imageBitmap != null) {
            Matrix matrix = new Matrix(getImageViewMatrix());
            float scaleX = viewRect.width() / (float) maskBitmap.getWidth();
            float scaleY = viewRect.width() / (float) maskBitmap.getWidth();
            canvas.scale(scaleX, scaleY);

            // create bitmap for draw
            Bitmap viewContentBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas drawCanvas = new Canvas(viewContentBitmap);
            drawCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            // The offscreen bitmap is later drawn through the scaled canvas, so this division
            // brings the photo back to the view matrix.
            matrix.postScale(1f / scaleX, 1f / scaleY);

            // draw mask
            maskPaint.setAntiAlias(true);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            drawCanvas.drawBitmap(maskBitmap, 0, 0, paint);
            // draw image
            drawCanvas.drawBitmap(imageBitmap, matrix, maskPaint);

            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // The offscreen canvas is unscaled, so the mask at its native size is stretched to the
            // view width here.
            canvas.drawBitmap(viewContentBitmap, 0, 0, null);
        } else {
            try {
                if (imageBitmap != null) {
                    Bitmap viewBitmap = ((ImageBitmapDrawable)getDrawable()).getSourceBitmap();
                    Paint paint = new Paint();
                    paint.setDither(true);
                    paint.setFilterBitmap(true);
                    canvas.drawBitmap(viewBitmap, getImageViewMatrix(), paint);
                }
            } catch (Exception e) {
                // Failures, such as a failed drawable cast, are printed and skipped, so nothing is
                // drawn for the photo.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void init() {
        super.init();

        setFitToScreen(true);

        maskPaint = new Paint();
        maskPaint.setFilterBitmap(true);
        // SRC_IN keeps the source only where the destination already has alpha, which clips the
        // photo to the mask.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        fillPaint = new Paint();
        fillPaint.setFilterBitmap(true);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setFilterBitmap(true);
        borderPaint.setColor(getResources().getColor(R.color.basic_black));
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * A null drawable is ignored and does not reach the parent, leaving the previous state in
     * place.
     */
    @Override
    protected void onDrawableChanged(Drawable drawable) {
        if (drawable == null)
            return;
        super.onDrawableChanged(drawable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (maskBitmap != null) {
            canvas.save();
            maskMatrix.reset();
            maskMatrix.set(getImageViewMatrix());
            float scaleX = viewRect.width() / (float) maskBitmap.getWidth();
            float scaleY = viewRect.width() / (float) maskBitmap.getWidth();
            // The canvas is saved first, because this scale must not reach the placeholder or
            // border drawn after restore.
            canvas.scale(scaleX, scaleY);
            maskMatrix.postScale(1f / scaleX, 1f / scaleY);
            fillPaint.setAntiAlias(true);
            canvas.drawBitmap(maskBitmap, 0, 0, fillPaint);
            if (null != imageBitmap) {
                maskPaint.setAntiAlias(true);
                canvas.drawBitmap(imageBitmap, maskMatrix, maskPaint);
            }
            canvas.restore();
            // The placeholder is drawn at view scale with the SRC_IN paint over the mask painted
            // just above.
            if (null == imageBitmap) drawPlaceholder(canvas, maskPaint);
        } else {
            if (null == imageBitmap) {
                maskPaint.setXfermode(null);
                // Drawn before super.onDraw, so any drawable the parent paints lands on top.
                drawPlaceholder(canvas, fillPaint);
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            }
            super.onDraw(canvas);
        }
        if (imageBitmap != null && isSelected()) {
            clipRect.setEmpty();
            canvas.getClipBounds(clipRect);
            // Insetting by half the stroke keeps the centered 6 px stroke inside the clip. A clip
            // of 0..200 becomes 3..197, and the stroke covers 0..200.
            clipRect.top += borderWidth / 2;
            clipRect.bottom -= borderWidth / 2;
            clipRect.left += borderWidth / 2;
            clipRect.right -= borderWidth / 2;
            canvas.drawRect(clipRect, borderPaint);
        }
    }

    /**
     * Allocates a view-sized bitmap on every call, so viewRect must be non-empty: createBitmap
     * rejects a zero size. For example, a 300x200 view with a 60x60 icon places the icon at (120,
     * 70).
     */
    private void drawPlaceholder(Canvas canvas, Paint paint) {
        Bitmap placeHolderBitmap = Bitmap.createBitmap((int)viewRect.width(), (int)viewRect.height(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(placeHolderBitmap);

        tempCanvas.drawColor(getResources().getColor(R.color.gray_f1));
        Paint imagePaint = new Paint();
        imagePaint.setColor(Color.WHITE);
        // 是否绘制 +
        if (showPlaceholder) {
            Bitmap placeHolderIcon = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.btn_photo_add);
            tempCanvas.drawBitmap(placeHolderIcon, (viewRect.width() - placeHolderIcon.getWidth()) / 2f, (viewRect.height() - placeHolderIcon.getHeight()) / 2f, imagePaint);
        }
        canvas.drawBitmap(placeHolderBitmap, 0, 0, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the size is kept, because all drawing here is in local coordinates.
        viewRect.set(0, 0, right - left, bottom - top);
    }

    /**
     * Takes ownership of the mask: the previous mask is recycled, so callers must not keep using
     * it.
     */
    public void setMask(Bitmap bitmap) {
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        maskBitmap = bitmap;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Set after super, so imageBitmap matches what the parent now holds.
        imageBitmap = bitmap;
    }

    @Override
    public void setBitmap(Bitmap bitmap, boolean init) {
        super.setBitmap(bitmap, init);
        imageBitmap = bitmap;
    }

    @Override
    public void setBitmapWithMatrix(Bitmap bitmap, boolean init, Matrix matrix) {
        super.setBitmapWithMatrix(bitmap, init, matrix);
        imageBitmap = bitmap;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Redraw so the selection border appears or disappears.
        invalidate();
    }
}
