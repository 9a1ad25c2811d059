/*
 * Keeps one decoration's layout info and a selection flag, and paints the decoration's image. The
 * canvas is moved to the content rect's top-left corner, the layout's transform is applied, and
 * the image is stretched into the bounds. Nothing is drawn while the image is null.
 */
package com.velritia.collage.ui.poster.view;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.velritia.collage.ui.poster.model.TDecorateLayoutInfo;

/** Draws one template decoration (its image) in its content rect. */
public class DecorateRender {
    private final TDecorateLayoutInfo layoutInfo;
    private boolean selected;

    public DecorateRender(TDecorateLayoutInfo info) {
        layoutInfo = info;
    }

    public TDecorateLayoutInfo getLayoutInfo() {
        return layoutInfo;
    }

    public RectF getBound() {
        return layoutInfo.bounds;
    }

    public Matrix getTransformMatrix() {
        return layoutInfo.makeTransform();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelectedState(boolean selected) {
        this.selected = selected;
    }

    void draw(Canvas canvas) {
        if (layoutInfo.image == null) return;
        canvas.save();
        canvas.translate(layoutInfo.contentRect.left, layoutInfo.contentRect.top);
        // The transform is concatenated after the translation, so it acts in coordinates local to
        // the content rect; save and restore keep both changes off the caller's canvas.
        canvas.concat(getTransformMatrix());
        canvas.drawBitmap(layoutInfo.image, null, getBound(), null);
        canvas.restore();
    }
}
