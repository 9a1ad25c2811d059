/*
 * The view keeps two parallel lists, the photos and the Cell children, where each cell's tag is
 * its index into the photo list and its matrix holds the user's pan, zoom, rotation and flip on
 * top of a centre crop. applyComposeInfo supplies the template of fractional cells and the view
 * size, and reloadCollage turns them into pixel rectangles and child layout params. This view
 * takes all touches from the cells and finds the cell under the finger itself. Swaps are only
 * reported through the listener; the view does not reorder its own lists.
 */
package com.velritia.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.view.compose.framebg.TPhotoCollageComposeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid collage: one child cell per photo, laid into the template's cells with a gap, rounded (or
 * oval-masked) corners, over a colour or tiled pattern. A tap selects a cell, a drag pans its photo
 * and a drop on another cell asks to swap them; the selected photo can be rotated, zoomed, flipped
 * and reset. getOutputImage renders it at the photos' scale.
 */
public class ImageCollageView extends FrameLayout {
    /**
     * onItemSwap gets the dragged cell and the cell it was dropped on; onTouchStateChanged gets
     * whether a tap selected a cell and the new selected index, -1 after a deselect.
     */
    public interface CollageListener {
        void onItemSwap(View startView, View swapView);

        void onTouchStateChanged(boolean isPressed, int nowSelectIndex);
    }

    /**
     * Upper limit in pixels for the longer side of the rendered output.
     */
    private static final int MAX_OUTPUT = 2048;
    private CollageListener listener;
    private final List<Bitmap> images = new ArrayList<>();
    private final List<Cell> cells = new ArrayList<>();
    private TPhotoCollageComposeInfo composeInfo;
    private int viewW, viewH;
    /**
     * An edge below 0 marks that no template gap has been taken yet; applyComposeInfo then adopts
     * the template's gap and radius.
     */
    private float edge = -1, radius;
    private int borderColor = Color.WHITE, borderWidth;
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * -1 means no cell is selected.
     */
    private int selectIndex = -1;
    /**
     * When false, drags no longer pan photos, but taps still select and drops still report swaps.
     */
    private boolean transform = true;
    private Cell touchCell;
    private float lastX, lastY, downX, downY;

    public ImageCollageView(Context context) {
        super(context);
        setWillNotDraw(false);
        bgPaint.setColor(Color.WHITE);
    }

    public ImageCollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        bgPaint.setColor(Color.WHITE);
    }

    public void setItemOnClickListener(CollageListener listener) {
        this.listener = listener;
    }

    public void setImages(List<Bitmap> list) {
        setImagesSilently(list, true);
    }

    /** Keeps each cell's transform; reload lays the cells out again. */
    public void setImagesSilently(List<Bitmap> list, boolean reload) {
        images.clear();
        if (list != null) {
            images.addAll(list);
        }
        // A change in photo count always rebuilds the cells, since cells and photos pair up by
        // index.
        if (reload || cells.size() != images.size()) {
            reloadCollage();
        } else {
            invalidateCells();
        }
    }

    public void setCollageWithReplacedImages(List<Bitmap> list) {
        for (int i = 0; i < cells.size() && i < list.size(); i++) {
            // Cells whose photo object changed, compared by reference, lose their transform, while
            // cells keeping the same bitmap keep their pan and zoom.
            if (i < images.size() && images.get(i) != list.get(i)) {
                cells.get(i).matrix.reset();
            }
        }
        setImagesSilently(list, false);
    }

    public void replaceImage(int index, Bitmap bitmap) {
        if (index >= 0 && index < images.size()) {
            images.set(index, bitmap);
            invalidateCells();
        }
    }

    public void setSelectBitmap(Bitmap bitmap) {
        if (selectIndex >= 0 && selectIndex < cells.size()) {
            // The transform is cleared first, so the new photo starts centre-cropped rather than
            // inheriting the old pan and zoom.
            cells.get(selectIndex).matrix.reset();
            replaceImage(selectIndex, bitmap);
        }
    }

    public Bitmap getSelectBitmap() {
        return selectIndex >= 0 && selectIndex < images.size() ? images.get(selectIndex) : null;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void clearSelection() {
        selectIndex = -1;
        invalidateCells();
    }

    /**
     * The height comes before the width in the parameters. The template's default gap and radius
     * are taken only while edge is negative, so a gap or radius the user set survives a template
     * change.
     */
    public void applyComposeInfo(TPhotoCollageComposeInfo info, int h, int w) {
        composeInfo = info;
        viewW = w;
        viewH = h;
        if (edge < 0) {
            edge = info.getDefaultGap();
            radius = info.getRoundRadius();
        }
        reloadCollage();
    }

    public void setCollageBackgroud(PatternInfo pattern) {
        // Starting from white with no shader clears whatever the previous background set; a null
        // pattern, or a pattern whose tile bitmap is missing, leaves plain white.
        bgPaint.setShader(null);
        bgPaint.setColor(Color.WHITE);
        if (pattern != null && pattern.isColor()) {
            bgPaint.setColor(pattern.getBgColor());
        } else if (pattern != null) {
            Bitmap tile = pattern.getImageBitmap();
            if (tile != null) {
                // REPEAT on both axes tiles the pattern from the view's origin.
                bgPaint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            }
        }
        invalidate();
    }

    public float getEdge() {
        return edge;
    }

    public void setEdge(float edge) {
        this.edge = edge;
        // A new gap changes every cell rectangle and needs a full relayout, while radius and
        // border changes only need a redraw.
        reloadCollage();
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidateCells();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidateCells();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        invalidateCells();
    }

    public void rotateImage() {
        rotateImage(90);
    }

    public void rotateImage(float degrees) {
        Cell cell = selectedCell();
        if (cell != null) {
            // Pivoting on the cell centre in cell-local coordinates rotates the photo in place;
            // post-multiplying stacks each rotation on the current pan and zoom.
            cell.matrix.postRotate(degrees, cell.rect.width() / 2, cell.rect.height() / 2);
            cell.invalidate();
        }
    }

    public void zoomImage(float percent) {
        Cell cell = selectedCell();
        if (cell != null) {
            // The percent is a relative step: 10 gives a factor of 1.1, -10 gives 0.9, and
            // repeated steps multiply.
            float s = 1 + percent / 100f;
            cell.matrix.postScale(s, s, cell.rect.width() / 2, cell.rect.height() / 2);
            cell.invalidate();
        }
    }

    public void flipImage() {
        flipImage(true);
    }

    public void flipImage(boolean horizontal) {
        Cell cell = selectedCell();
        if (cell != null) {
            // A negative scale on one axis about the cell centre mirrors the photo in place;
            // horizontal false mirrors top to bottom instead.
            cell.matrix.postScale(horizontal ? -1 : 1, horizontal ? 1 : -1, cell.rect.width() / 2, cell.rect.height() / 2);
            cell.invalidate();
        }
    }

    public void resetImage() {
        Cell cell = selectedCell();
        if (cell != null) {
            cell.matrix.reset();
            cell.invalidate();
        }
    }

    public void setIsTransForm(boolean transform) {
        this.transform = transform;
    }

    /** The collage at the photos' own scale (at least the view's size, at most MAX_OUTPUT a side). */
    public Bitmap getOutputImage() {
        if (viewW <= 0 || viewH <= 0) {
            return null;
        }
        float scale = 1;
        // The scale is the largest, over all cells, of how many photo pixels fall on one view
        // pixel, taking the smaller ratio of each photo so it still covers its cell, and never
        // below 1.
        for (Cell cell : cells) {
            Bitmap b = cell.bitmap();
            if (b != null && cell.rect.width() > 0 && cell.rect.height() > 0) {
                // Example: a 200x300 cell holding an 800x1200 photo gives min(4, 4) = 4.
                scale = Math.max(scale, Math.min(b.getWidth() / cell.rect.width(), b.getHeight() / cell.rect.height()));
            }
        }
        // The cap keeps the longer side at MAX_OUTPUT: a 1000x1000 view limits scale to 2.048, so
        // the example above renders 2048x2048.
        scale = Math.min(scale, MAX_OUTPUT / (float) Math.max(viewW, viewH));
        Bitmap out = Bitmap.createBitmap(Math.round(viewW * scale), Math.round(viewH * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // Everything below is drawn in view coordinates and enlarged by the canvas scale, the
        // background tile included.
        canvas.scale(scale, scale);
        canvas.drawRect(0, 0, viewW, viewH, bgPaint);
        for (Cell cell : cells) {
            canvas.save();
            canvas.translate(cell.rect.left, cell.rect.top);
            // Selection highlighting is never drawn into the output.
            cell.drawPhoto(canvas, false);
            canvas.restore();
        }
        return out;
    }

    public void reloadCollage() {
        if (composeInfo == null) {
            return;
        }
        // Only as many cells are kept as the shorter of the photo list and the template's cell
        // list.
        int n = Math.min(images.size(), composeInfo.cells.size());
        // Cells are removed and added only at the end of the list, so every cell's tag keeps
        // matching its position.
        while (cells.size() > n) {
            removeView(cells.remove(cells.size() - 1));
        }
        while (cells.size() < n) {
            Cell cell = new Cell(getContext());
            cell.setTag(cells.size());
            cells.add(cell);
            addView(cell);
        }
        // A negative edge counts as no gap.
        float gap = Math.max(edge, 0);
        for (int i = 0; i < n; i++) {
            RectF f = composeInfo.cells.get(i);
            Cell cell = cells.get(i);
            // Each fraction is scaled into the view size minus one gap and offset by one gap,
            // leaving one gap at the outer edges and between neighbours: with width 1000 and gap
            // 20, fractions 0 to 0.5 give 20 to 490 and 0.5 to 1 give 510 to 980.
            cell.rect.set(gap / 2 + f.left * (viewW - gap) + gap / 2, gap / 2 + f.top * (viewH - gap) + gap / 2,
                    gap / 2 + f.right * (viewW - gap) - gap / 2, gap / 2 + f.bottom * (viewH - gap) - gap / 2);
            // Sizes are at least 1 pixel, so a collapsed cell still gets a valid layout.
            LayoutParams lp = new LayoutParams(Math.max(1, Math.round(cell.rect.width())), Math.max(1, Math.round(cell.rect.height())));
            lp.leftMargin = Math.round(cell.rect.left);
            lp.topMargin = Math.round(cell.rect.top);
            cell.setLayoutParams(lp);
        }
        // A selection past the new cell count is dropped.
        if (selectIndex >= n) {
            selectIndex = -1;
        }
        invalidateCells();
    }

    public void release(boolean recycle) {
        // The bitmaps are recycled only when asked; otherwise they are left for the caller to use.
        if (recycle) {
            for (Bitmap b : images) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
        }
        images.clear();
        removeAllViews();
        cells.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background fills the whole view, and the gaps between cells show it.
        canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting everything means the cell children never receive touches; this view
        // hit-tests the cells itself.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchCell = cellAt(x, y);
                downX = lastX = x;
                downY = lastY = y;
                // When the press misses every cell, returning false drops the rest of this
                // gesture.
                return touchCell != null;
            case MotionEvent.ACTION_MOVE:
                if (touchCell != null && transform) {
                    // The pan continues even while the finger is outside the cell, moving the
                    // photo within its clip.
                    touchCell.matrix.postTranslate(x - lastX, y - lastY);
                    touchCell.invalidate();
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                Cell start = touchCell;
                touchCell = null;
                Cell target = cellAt(x, y);
                // A gesture that started or ended outside all cells ends with no swap and no
                // selection change.
                if (start == null || target == null) {
                    return true;
                }
                if (target != start) {
                    if (transform) {
                        // The total drag was (x - downX, y - downY); translating by the reverse
                        // undoes the pan, so the dragged photo sits where it was before the drop
                        // is reported.
                        start.matrix.postTranslate(downX - x, downY - y);
                    }
                    if (listener != null) {
                        listener.onItemSwap(start, target);
                    }
                    return true;
                }
                // A release over the starting cell, even after a pan, toggles selection: selecting
                // another cell moves the selection, and tapping the selected cell clears it.
                int index = (int) start.getTag();
                boolean select = selectIndex != index;
                selectIndex = select ? index : -1;
                invalidateCells();
                if (listener != null) {
                    listener.onTouchStateChanged(select, selectIndex);
                }
                return true;
            default:
                return true;
        }
    }

    private Cell cellAt(float x, float y) {
        for (Cell cell : cells) {
            // Cell rectangles are in this view's coordinates, the same as the touch; the first
            // match wins.
            if (cell.rect.contains(x, y)) {
                return cell;
            }
        }
        return null;
    }

    private Cell selectedCell() {
        return selectIndex >= 0 && selectIndex < cells.size() ? cells.get(selectIndex) : null;
    }

    private void invalidateCells() {
        for (Cell cell : cells) {
            cell.invalidate();
        }
        invalidate();
    }

    private class Cell extends View {
        final RectF rect = new RectF();
        final Matrix matrix = new Matrix();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final Path clip = new Path();

        Cell(Context context) {
            super(context);
        }

        Bitmap bitmap() {
            // The tag is the cell's index, set when the cell was created.
            int i = (int) getTag();
            return i < images.size() ? images.get(i) : null;
        }

        /** Draws the photo centre-cropped into the cell, then the user's transform about the centre. */
        void drawPhoto(Canvas canvas, boolean selected) {
            float w = rect.width(), h = rect.height();
            clip.reset();
            // A template with mask info gives each cell an oval inscribed in its rectangle;
            // otherwise corners are rounded by radius, and 0 gives square corners.
            if (composeInfo != null && composeInfo.hasMaskInfo()) {
                clip.addOval(new RectF(0, 0, w, h), Path.Direction.CW);
            } else {
                clip.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
            }
            canvas.save();
            canvas.clipPath(clip);
            Bitmap b = bitmap();
            if (b != null && !b.isRecycled()) {
                // Centre crop: the larger ratio covers the cell. A 400x200 photo in a 100x100 cell
                // gets scale 0.5, becomes 200x100 and shifts 50 left, so the middle shows.
                float s = Math.max(w / b.getWidth(), h / b.getHeight());
                Matrix m = new Matrix();
                m.setScale(s, s);
                m.postTranslate((w - b.getWidth() * s) / 2, (h - b.getHeight() * s) / 2);
                // Post-concatenating puts the user matrix last, so pans and rotations work in cell
                // pixels whatever the photo's size.
                m.postConcat(matrix);
                canvas.drawBitmap(b, m, paint);
            }
            canvas.restore();
            // The selected cell gets an orange outline at least 4 px wide, drawn along the same
            // clip shape after the clip is restored.
            int stroke = selected ? Math.max(borderWidth, 4) : borderWidth;
            if (stroke > 0) {
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(stroke);
                p.setColor(selected ? Color.rgb(255, 152, 0) : borderColor);
                canvas.drawPath(clip, p);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Each cell draws in its own coordinates, its rect moved to the origin, which
            // getOutputImage reproduces with its translate.
            drawPhoto(canvas, selectIndex == (int) getTag());
        }
    }
}
