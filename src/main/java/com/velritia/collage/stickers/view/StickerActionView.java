/*
 * Draws the editing frame around a selected sticker: a dashed black outline joining four corner
 * points, and icon handles for delete, rotate-and-scale, flip and, optionally, colour inversion,
 * each with a short word beneath it. The owner sets the four corner centres and the flags, then
 * calls refresh. onDraw places each handle drawable with getHandleRect, and the hit methods test a
 * touch against the bounds that drawing left on those drawables. So hit tests match only where
 * handles were last drawn, and all four corner points must be set before needDraw is turned on.
 */
package com.velritia.collage.stickers.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.velritia.collagemaker.R;
import com.velritia.photoselector.util.ScreenUtil;

public class StickerActionView extends View {

    Drawable cancelDrawable = null;
    Drawable scaleDrawable = null;
    Drawable flipDrawable = null;
    Drawable colorInverseDrawable = null;

    PointF deleteCenter;
    PointF rotateCenter;
    PointF flipCenter;
    PointF lbCenter;
    private Paint linePaint;
    private Path path;
    boolean needDraw = false;
    boolean needShowLine = false;

    private PointF foreHeadPoint;
    /**
     * Shared by every instance and converted from dp at each getHandleRect call, so changing it
     * resizes all handles on their next draw.
     */
    public static int iconSize = 40;

    private Paint borderPaint;

    private boolean showColorInverse = false;

    /**
     * Built in a field initializer, which runs after the View constructor, so getResources is
     * already usable here.
     */
    private final Paint labelPaint = labelPaint(getResources());

    public StickerActionView(Context context) {
        super(context);
        this.initResources(context);
    }

    public StickerActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initResources(context);
    }

    public StickerActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initResources(context);
    }


    /**
     * Loads the four handle icons and builds the border paint. Its stroke width comes from a
     * dimension resource, and its dash effect alternates 14 px drawn with 14 px gap.
     */
    private void initResources(Context context) {
        this.cancelDrawable = context.getResources().getDrawable(R.mipmap.lsq_style_default_edit_icon_text_drag_cancel);
        this.scaleDrawable = context.getResources().getDrawable(R.mipmap.lsq_style_default_edit_icon_text_drag_rotate_scale);
        this.flipDrawable = context.getResources().getDrawable(R.mipmap.btn_flip);
        this.colorInverseDrawable = context.getResources().getDrawable(R.mipmap.btn_color_inverse);

        this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int strokeWidth = (int) getContext().getResources().getDimension(R.dimen.compose_bk_width);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setColor(getResources().getColor(R.color.black));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setPathEffect(new DashPathEffect(new float[]{14f, 14f}, 0));


        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(strokeWidth * 2);
        linePaint.setPathEffect(new DashPathEffect(new float[]{14f, 14f}, 0));
        linePaint.setColor(Color.parseColor("#FFDDDDDD"));
        linePaint.setStyle(Paint.Style.STROKE);
        path = new Path();
    }

    /**
     * Returns a square centred on point whose half-side is one third of iconSize in pixels, so the
     * handle spans two thirds of the icon size. If dpToPx gives 60 px, a point at (100, 100)
     * yields left 80, top 80, right 120, bottom 120; the int casts truncate toward zero.
     */
    public Rect getHandleRect(PointF point) {
        Rect rect = new Rect();
        float iconSize = ScreenUtil.dpToPx(getContext(), StickerActionView.iconSize);
        rect.left = (int) (point.x - iconSize / 3.0f);
        rect.right = (int) (point.x + iconSize / 3.0f);
        rect.top = (int) (point.y - iconSize / 3.0f);
        rect.bottom = (int) (point.y + iconSize / 3.0f);
        return rect;
    }

    public boolean isColorInverseHit(int x, int y) {
        // The inverse handle's bounds are updated only when it is drawn, so checking the flag
        // first keeps a rectangle left from earlier frames from counting as a hit.
        if (!showColorInverse) return false;
        Rect bounds = colorInverseDrawable.getBounds();
        return bounds.contains(x, y);
    }

    /**
     * Like the other hit tests, this compares against the bounds set in the most recent onDraw, in
     * this view's coordinates.
     */
    public boolean isCancelHit(int x, int y) {
        Rect bounds = cancelDrawable.getBounds();
        return bounds.contains(x, y);
    }

    public boolean isFlipHit(int x, int y) {
        Rect bounds = flipDrawable.getBounds();
        return bounds.contains(x, y);
    }

    public boolean isScaleHit(int x, int y) {
        Rect bounds = scaleDrawable.getBounds();
        return bounds.contains(x, y);
    }

    /** White words with a dark shadow, readable over any picture. */
    public static Paint labelPaint(Resources res) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, res.getDisplayMetrics()));
        paint.setShadowLayer(3, 0, 0, Color.BLACK);
        return paint;
    }

    /** Writes a handle's word just below its square. */
    public static void drawLabel(Canvas canvas, Paint paint, String word, Rect handle) {
        // Paint ascent is negative, so subtracting it puts the baseline one ascent below the
        // square and the top of the text at the square's bottom edge. With bottom 120 and ascent
        // -11, the baseline lands at 131. Centre alignment from labelPaint makes centerX the
        // middle of the word.
        canvas.drawText(word, handle.centerX(), handle.bottom - paint.ascent(), paint);
    }

    public void refresh() {
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Edges run from delete to flip, rotate, the lower-left corner and back to delete, so the
        // points must follow that order around the sticker; any of them still null here throws.
        if (needDraw) {
            canvas.drawLine(deleteCenter.x, deleteCenter.y, flipCenter.x, flipCenter.y, this.borderPaint);
            canvas.drawLine(flipCenter.x, flipCenter.y, rotateCenter.x, rotateCenter.y, this.borderPaint);
            canvas.drawLine(rotateCenter.x, rotateCenter.y, lbCenter.x, lbCenter.y, this.borderPaint);
            canvas.drawLine(lbCenter.x, lbCenter.y, deleteCenter.x, deleteCenter.y, this.borderPaint);

            Rect rect_close = this.getHandleRect(this.deleteCenter);
            // The bounds set here are what the hit tests later read, so the drawn handles and
            // their touch areas stay in step.
            cancelDrawable.setBounds(rect_close);
            cancelDrawable.draw(canvas);
            drawLabel(canvas, labelPaint, getResources().getString(R.string.label_delete), rect_close);


            Rect rect_scale = this.getHandleRect(this.rotateCenter);
            scaleDrawable.setBounds(rect_scale);
            scaleDrawable.draw(canvas);
            drawLabel(canvas, labelPaint, getResources().getString(R.string.label_turn), rect_scale);

            Rect rect_flip = this.getHandleRect(this.flipCenter);
            flipDrawable.setBounds(rect_flip);
            flipDrawable.draw(canvas);
            drawLabel(canvas, labelPaint, getResources().getString(R.string.label_flip), rect_flip);

            // The lower-left corner holds no handle unless colour inversion is shown.
            if (showColorInverse) {
                Rect rect_color_inverse = this.getHandleRect(this.lbCenter);
                colorInverseDrawable.setBounds(rect_color_inverse);
                colorInverseDrawable.draw(canvas);
                drawLabel(canvas, labelPaint, getResources().getString(R.string.label_invert), rect_color_inverse);
            }
        }
    }

    public void setDeleteCenter(PointF deleteCenter) {
        this.deleteCenter = deleteCenter;
    }

    public void setFlipCenter(PointF flipCenter) {
        this.flipCenter = flipCenter;
    }

    public void setForeHeadPoint(PointF foreHeadPoint) {
        this.foreHeadPoint = foreHeadPoint;
    }

    public void setLBCenter(PointF lbCenter) {
        this.lbCenter = lbCenter;
    }

    /**
     * Does not invalidate; call refresh afterwards for the change to appear.
     */
    public void setNeedDraw(boolean needDraw) {
        this.needDraw = needDraw;
    }

    public void setNeedShowLine(boolean needShowLine) {
        this.needShowLine = needShowLine;
    }

    public void setRotateCenter(PointF rotateCenter) {
        this.rotateCenter = rotateCenter;
    }

    public void setShowColorInverse(boolean showColorInverse) {
        this.showColorInverse = showColorInverse;
    }
}
