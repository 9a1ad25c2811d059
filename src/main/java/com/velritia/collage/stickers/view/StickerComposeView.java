/*
 * Keeps the placed stickers as Items, pairing a layout with its decoded bitmap, and draws them in
 * list order, so later ones lie on top. A touch down first checks the selected sticker's handles
 * and otherwise selects the topmost sticker under the finger. Moves then either shift the centre
 * or, from the rotate handle, scale and turn about the centre. Every change recomputes the four
 * frame corners through updateFrame. drawStickers also serves export, with a scale.
 */
package com.velritia.collage.stickers.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collage.ui.poster.model.TStickerLayoutInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The layer of image stickers over a photo. A tap selects the top sticker under it and drags it;
 * the selected one gets a StickerActionView frame whose handles delete, flip, and rotate/scale it.
 * A layout's scaleFact is view pixels per bitmap pixel and centerX/centerY its centre in the view.
 */
public class StickerComposeView extends FrameLayout {

    public interface StickerActionListener {
        void onStickerAction(StickerInfo info);
    }

    private static class Item {
        final TStickerLayoutInfo layout;
        final Bitmap bitmap;

        Item(TStickerLayoutInfo layout, Bitmap bitmap) {
            this.layout = layout;
            this.bitmap = bitmap;
        }

        /**
         * The steps apply in order. First the bitmap centre moves to the origin. Then it is
         * scaled, with flip -1 mirroring horizontally, and rotated about that centre. Then it is
         * moved to the layout centre, and finally the whole is multiplied by the output scale. For
         * example, a 300×200 bitmap with scaleFact 0.5 at centre (400,300) maps pixel (0,0) to
         * (325,250) when unrotated.
         */
        Matrix matrix(float scale) {
            Matrix m = new Matrix();
            m.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
            m.postScale(layout.scaleFact * layout.flip, layout.scaleFact);
            m.postRotate(layout.rotateAngle);
            m.postTranslate(layout.centerX, layout.centerY);
            m.postScale(scale, scale);
            return m;
        }

        /**
         * The view point is mapped back into bitmap pixels, so a rotated sticker is hit-tested
         * against its own shape, not its bounding box.
         */
        boolean contains(float x, float y) {
            Matrix inverse = new Matrix();
            matrix(1f).invert(inverse);
            float[] p = {x, y};
            inverse.mapPoints(p);
            return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
        }

        /**
         * Maps a bitmap pixel to view coordinates at scale 1, which is where the frame handles go.
         */
        PointF corner(float bx, float by) {
            float[] p = {bx, by};
            matrix(1f).mapPoints(p);
            return new PointF(p[0], p[1]);
        }
    }

    /**
     * List order is drawing order; the last item is topmost.
     */
    private final List<Item> items = new ArrayList<>();
    private final StickerActionView actionView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Item selected;
    private StickerActionListener listener;
    /**
     * Set on touch down when the rotate handle is hit, and kept for the rest of that gesture.
     */
    private boolean scaling;
    private float lastX, lastY;

    public StickerComposeView(Context context) {
        this(context, null);
    }

    public StickerComposeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; without this, no sticker would be drawn.
        setWillNotDraw(false);
        actionView = new StickerActionView(context);
        // As a child, the frame view draws after onDraw, so the handles stay above the stickers.
        addView(actionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setStickerViewActionLisener(StickerActionListener listener) {
        this.listener = listener;
    }

    /** Places the sticker at the centre, a third of the view wide; select makes it the selected one. */
    public void addSticker(StickerInfo info, boolean select) {
        if (info == null) {
            return;
        }
        TStickerLayoutInfo layout = TStickerLayoutInfo.createDefaultLayoutInfo(info);
        Bitmap bitmap = info.getSrcBitmap();
        if (bitmap == null) {
            return;
        }
        // Before layout the width is 0, so the sticker sits at (0,0) with the default scale from
        // createDefaultLayoutInfo.
        layout.centerX = getWidth() / 2f;
        layout.centerY = getHeight() / 2f;
        if (getWidth() > 0) {
            // For example, a 900 px wide view and a 600×400 bitmap give 900/3/600 = 0.5, so the
            // sticker shows 300×200.
            layout.scaleFact = getWidth() / 3f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        }
        Item item = new Item(layout, bitmap);
        items.add(item);
        // Without selecting, the current selection is passed again, which still refreshes the
        // frame, redraws and notifies the listener.
        select(select ? item : selected);
    }

    /** Keeps a copy of layout, so the caller may change or restore its own afterwards. */
    public void addSticker(TStickerLayoutInfo layout) {
        // Nothing is added, and the selection is unchanged, when the layout has no sticker or its
        // picture can't be decoded.
        Bitmap bitmap = layout.stickerInfo == null ? null : layout.stickerInfo.getSrcBitmap();
        if (bitmap != null) {
            items.add(new Item((TStickerLayoutInfo) layout.clone(), bitmap));
            invalidate();
        }
    }

    /**
     * The returned layouts are the live ones, so changing them moves the stickers on the next
     * redraw.
     */
    public List<TStickerLayoutInfo> getAllStickerLayoutInfo() {
        List<TStickerLayoutInfo> list = new ArrayList<>();
        for (Item item : items) {
            list.add(item.layout);
        }
        return list;
    }

    public boolean hasStickers() {
        return !items.isEmpty();
    }

    public boolean hasSelection() {
        return selected != null;
    }

    public void clearStickerSelection() {
        select(null);
    }

    /** Draws every sticker into canvas, view coordinates multiplied by scale (saved size / view size). */
    public void drawStickers(Canvas canvas, float scale, Paint paint) {
        for (Item item : items) {
            canvas.drawBitmap(item.bitmap, item.matrix(scale), paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStickers(canvas, 1f, paint);
    }

    /**
     * The listener hears every selection change, with null when the selection is cleared.
     */
    private void select(Item item) {
        selected = item;
        updateFrame();
        if (listener != null) {
            listener.onStickerAction(item == null ? null : item.layout.stickerInfo);
        }
    }

    /**
     * Corners come from the full matrix, so the handles follow rotation and flip. Delete sits on
     * bitmap pixel (0,0), flip on the top-right, rotate on the bottom-right, and LB on the
     * bottom-left.
     */
    private void updateFrame() {
        actionView.setNeedDraw(selected != null);
        if (selected != null) {
            float w = selected.bitmap.getWidth(), h = selected.bitmap.getHeight();
            actionView.setDeleteCenter(selected.corner(0, 0));
            actionView.setFlipCenter(selected.corner(w, 0));
            actionView.setRotateCenter(selected.corner(w, h));
            actionView.setLBCenter(selected.corner(0, h));
        }
        actionView.refresh();
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scaling = false;
                // Handles are checked only with a selection and in the order delete, flip, scale,
                // so a handle wins over any sticker lying beneath it.
                if (selected != null && actionView.isCancelHit((int) x, (int) y)) {
                    items.remove(selected);
                    select(null);
                    return true;
                }
                if (selected != null && actionView.isFlipHit((int) x, (int) y)) {
                    selected.layout.flip = -selected.layout.flip;
                    updateFrame();
                    return true;
                }
                if (selected != null && actionView.isScaleHit((int) x, (int) y)) {
                    scaling = true;
                } else {
                    Item hit = null;
                    // Walking backwards finds the topmost sticker first.
                    for (int i = items.size() - 1; i >= 0 && hit == null; i--) {
                        if (items.get(i).contains(x, y)) {
                            hit = items.get(i);
                        }
                    }
                    select(hit);
                    if (hit == null) {
                        // After a miss the selection is already cleared; returning false lets
                        // views beneath handle the gesture.
                        return false;
                    }
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selected == null) {
                    return true;
                }
                TStickerLayoutInfo layout = selected.layout;
                if (scaling) {
                    float cx = layout.centerX, cy = layout.centerY;
                    // The scale changes by the ratio of the finger's distances from the centre.
                    // For example, with centre (400,300), moving from (500,300) to (550,300)
                    // multiplies scaleFact by 150/100 = 1.5. The before > 0 check avoids dividing
                    // by zero when the last point was on the centre.
                    double before = Math.hypot(lastX - cx, lastY - cy);
                    if (before > 0) {
                        layout.scaleFact *= (float) (Math.hypot(x - cx, y - cy) / before);
                    }
                    // When the finger crosses the line left of the centre, the atan2 difference
                    // can jump by about ±360 degrees, which leaves the drawn rotation the same.
                    layout.rotateAngle += (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
                } else {
                    layout.centerX += x - lastX;
                    layout.centerY += y - lastY;
                }
                lastX = x;
                lastY = y;
                updateFrame();
                return true;
            // Up, cancel and other actions are consumed without change; scaling is reset on the
            // next down.
            default:
                return true;
        }
    }
}
