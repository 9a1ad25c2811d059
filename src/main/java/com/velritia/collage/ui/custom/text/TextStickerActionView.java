/*
 * Draws a dashed outline around a text sticker's corners plus three labelled handle icons (cancel,
 * rotate, edit), and hit-tests touches against those handles. A caller passes the corner positions
 * through setCornerPoints or setPtArray. Each of those rebuilds the closed outline path, centres
 * each icon on its corner in a square of handleSize, and invalidates. After that, onDraw and the
 * isIn*Area checks both read the same icon bounds. The two visibility flags only decide whether
 * the cancel and edit handles are drawn.
 */
package com.velritia.collage.ui.custom.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.velritia.collage.stickers.view.StickerActionView;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collagemaker.R;

import java.util.ArrayList;

public class TextStickerActionView extends AppCompatImageView {

    private Paint paint;
    private Path path;
    private Drawable cancelIcon;
    private Drawable rotateIcon;
    private Drawable editIcon;
    /**
     * Side of each square handle in pixels; half of it is the distance from a corner to each edge
     * of its handle.
     */
    private int handleSize = DensityUtil.dp2px(26.0F);
    private boolean editIconVisible = true;
    private boolean cancelIconVisible = true;
    /**
     * Paint from StickerActionView, used for the text label under each handle.
     */
    private final Paint labelPaint = StickerActionView.labelPaint(getResources());

    private Rect cancelRect;
    private Rect rotateRect;
    private Rect editRect;

    public TextStickerActionView(Context context) {
        super(context);
        init();
    }

    public TextStickerActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();

        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.black));
        paint.setStrokeWidth((int) getContext().getResources().getDimension(R.dimen.compose_bk_width));

        paint.setStyle(Paint.Style.STROKE);

        // Dashes of 14 px drawn and 14 px skipped, repeating along the outline from phase 0.
        paint.setPathEffect(new DashPathEffect(new float[]{14, 14}, 0));

        path = new Path();

        cancelIcon = getContext().getResources().getDrawable(R.mipmap.lsq_style_default_edit_icon_text_drag_cancel);
        rotateIcon = getContext().getResources().getDrawable(R.mipmap.lsq_style_default_edit_icon_text_drag_rotate_scale);
        editIcon = getContext().getResources().getDrawable(R.mipmap.icon_sticker_text_edit);

        // Placeholder 30 by 30 bounds at the origin; hit tests use these until a corner setter
        // replaces them.
        cancelIcon.setBounds(0, 0, 30, 30);
        rotateIcon.setBounds(0, 0, 30, 30);
        editIcon.setBounds(0, 0, 30, 30);
    }

    /**
     * Reads the cancel icon's current bounds, so the answer follows the last corner update; per
     * Rect.contains, a point on the right or bottom edge counts as outside.
     */
    public boolean isInCancelArea(int x, int y) {
        return cancelIcon.getBounds().contains(x, y);
    }

    public boolean isInEditArea(int x, int y) {
        return editIcon.getBounds().contains(x, y);
    }

    public boolean isInRotateArea(int x, int y) {
        return rotateIcon.getBounds().contains(x, y);
    }

    /**
     * Corners are expected in drawing order around the outline; the path joins p1, p2, p3, p4, and
     * close() adds the edge back to p1.
     */
    public void setCornerPoints(Point p1, Point p2, Point p3, Point p4) {
        path.reset();

        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);
        path.lineTo(p4.x, p4.y);

        path.close();

        // cancel at the first corner, rotate/scale at the third, edit at the fourth
        int w = handleSize / 2;
        cancelRect = new Rect(p1.x - w, p1.y - w, p1.x + w, p1.y + w);
        rotateRect = new Rect(p3.x - w, p3.y - w, p3.x + w, p3.y + w);
        editRect = new Rect(p4.x - w, p4.y - w, p4.x + w, p4.y + w);

        cancelIcon.setBounds(cancelRect);
        rotateIcon.setBounds(rotateRect);
        editIcon.setBounds(editRect);

        invalidate();
    }

    /**
     * Takes effect at the next onDraw; isInCancelArea ignores this flag and still tests the icon
     * bounds.
     */
    public void setCancelIconVisible(boolean visible) {
        this.cancelIconVisible = visible;
    }

    public void setEditIconVisible(boolean visible) {
        this.editIconVisible = visible;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The outline is drawn first so the icons and labels paint on top of it.
        canvas.drawPath(path, paint);

        if (cancelIconVisible) {
            cancelIcon.draw(canvas);
            StickerActionView.drawLabel(canvas, labelPaint, getResources().getString(R.string.label_delete), cancelIcon.getBounds());
        }

        // The rotate handle has no visibility flag and is drawn on every pass.
        rotateIcon.draw(canvas);
        StickerActionView.drawLabel(canvas, labelPaint, getResources().getString(R.string.label_turn), rotateIcon.getBounds());

        if (editIconVisible) {
            editIcon.draw(canvas);
            StickerActionView.drawLabel(canvas, labelPaint, getResources().getString(R.string.edit_text_input), editIcon.getBounds());
        }
    }

    /**
     * Needs at least three points, because indices 0 and 2 are read directly; an empty list fails
     * at get(0). Every point is joined in list order and the path is closed back to the first.
     */
    public void setPtArray(ArrayList<Point> cornerPoints) {
        path.reset();
        Point point = cornerPoints.get(0);
        path.moveTo(point.x, point.y);
        for (int i = 1; i < cornerPoints.size(); i++) {
            point = cornerPoints.get(i);
            path.lineTo(point.x, point.y);
        }

        path.close();

        int w = handleSize / 2;
        cancelRect = new Rect(cornerPoints.get(0).x - w, cornerPoints.get(0).y - w, cornerPoints.get(0).x + w, cornerPoints.get(0).y + w);
        rotateRect = new Rect(cornerPoints.get(2).x - w, cornerPoints.get(2).y - w, cornerPoints.get(2).x + w, cornerPoints.get(2).y + w);
        // The edit handle is centred on the first point's x and the third point's y; for a
        // rectangle listed clockwise from top-left, that is its bottom-left corner.
        editRect = new Rect(cornerPoints.get(0).x - w, cornerPoints.get(2).y - w, cornerPoints.get(0).x + w, cornerPoints.get(2).y + w);

        cancelIcon.setBounds(cancelRect);
        rotateIcon.setBounds(rotateRect);
        editIcon.setBounds(editRect);

        invalidate();
    }
}
