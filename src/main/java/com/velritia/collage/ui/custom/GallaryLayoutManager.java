/*
 * Scales the visible items of a linear RecyclerView by how far each item's leading edge sits from
 * a reference line, so the item at that line is full size and others shrink. After every layout
 * and before every scroll step, the orientation-specific method works out the reference line and a
 * falloff distance from the view size and the configured ratio or fixed item size. It then hands
 * both to scaleChildren, which sets each child's scale about its centre.
 */
package com.velritia.collage.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GallaryLayoutManager extends LinearLayoutManager {

    /**
     * Largest shrink: a child one falloff distance or more from the reference line is drawn at 1 -
     * scaleDelta, which is 0.95 by default.
     */
    private float scaleDelta = 0.05f;
    private float sizeRatio = 0.06666667f;
    private int fixedWidth = 0;
    private int fixedHeight = 0;

    public GallaryLayoutManager(Context context) {
        super(context);
    }

    /**
     * For each child, the offset of its left or top edge from base is divided by shrinkDistance
     * and clamped to [-1, 1]. The scale is then 1 - |offset| * scaleDelta. Example: base 144,
     * shrinkDistance 792, left 540 gives (540 - 144) / 792 = 0.5 and a scale of 1 - 0.5 * 0.05 =
     * 0.975.
     */
    private void scaleChildren(float base, float shrinkDistance) {
        for (int i = 0; i < getChildCount(); i++) {
            View mChild = getChildAt(i);
            if (mChild == null) {
                break;
            }
            float childPosition;
            if (getOrientation() == RecyclerView.HORIZONTAL) {
                childPosition = mChild.getLeft();
            } else {
                childPosition = mChild.getTop();
            }
            float distance = Math.min(1f, Math.max(-1f, (childPosition - base) / shrinkDistance));
            if (distance > 0) {
                setChildScale(mChild, 1f - distance * scaleDelta);
            } else {
                setChildScale(mChild, 1f + distance * scaleDelta);
            }
        }
    }

    private void scaleHorizontally() {
        int width = getWidth();
        // With no fixed width, a 1080 px wide view and the default ratio, base is 2 * 1080 *
        // 0.0667 ≈ 144 and the falloff is 1080 * (1 - 0.2667) ≈ 792. With a fixed width, base is
        // the left edge that a centred item of that width would have.
        float base = fixedWidth == 0 ? 2 * width * sizeRatio : (width - fixedWidth) / 2f;
        float shrinkDistance = fixedWidth == 0 ? width * (1 - 4 * sizeRatio) : fixedWidth;
        scaleChildren(base, shrinkDistance);
    }

    private void scaleVertically() {
        int height = getHeight();
        float base = fixedHeight == 0 ? 2 * height * sizeRatio : (height - fixedHeight) / 2f;
        float shrinkDistance = fixedHeight == 0 ? height * (1 - 4 * sizeRatio) : fixedHeight;
        scaleChildren(base, shrinkDistance);
    }

    private void scaleForOrientation() {
        switch (getOrientation()) {
            case RecyclerView.HORIZONTAL:
                scaleHorizontally();
                break;
            case RecyclerView.VERTICAL:
                scaleVertically();
        }
    }

    private void setChildScale(View view, float scale) {
        // A centred pivot keeps a shrunken child centred in its slot instead of shrinking toward
        // its top-left corner.
        view.setPivotX(view.getWidth() / 2f);
        view.setPivotY(view.getHeight() / 2f);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    public void setSizeRatio(float ratio) {
        this.sizeRatio = ratio;
    }

    public void setFixedHeight(int fixedHeight) {
        this.fixedHeight = fixedHeight;
    }

    public void setFixedWidth(int fixedWidth) {
        this.fixedWidth = fixedWidth;
    }

    public void setScaleDelta(float delta) {
        this.scaleDelta = delta;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // Scales the children placed by the first layout and by any re-layout, before the user has
        // scrolled.
        scaleForOrientation();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Scaling runs before the base class moves the children, so the scales reflect positions
        // from before this dx is applied.
        scaleHorizontally();
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        scaleVertically();
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    public GallaryLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public GallaryLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
