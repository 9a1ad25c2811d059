/*
 * Shows a horizontal strip of colour swatches, one ImageView per entry, built from a copy of the
 * shared ColorPalette list with an optional 'none' swatch at index 0. init fills the copy and
 * rebuildColorViews makes the views, tagging each with its index. The click listener and
 * setColorSelected move a selection mark between swatches through selectedView, then nudge the
 * scroll so the swatch stays in view. A tap reports the colour and its index in this view's own
 * list to the listener, while setColorSelected reports nothing. The none swatch keeps its own icon
 * and never shows the mark.
 */
package com.velritia.collage.view.compose.color;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.util.LogUtil;
import com.velritia.collagemaker.R;

import java.util.ArrayList;

public class ColorScrollView extends FrameLayout {

    private HorizontalScrollView scrollView;
    private LinearLayout container;

    /**
     * Width of each swatch in pixels; the height fills the strip.
     */
    private int itemWidth;
    /**
     * Swatch that currently holds the mark, or the none swatch; it is first set during
     * construction by rebuildColorViews.
     */
    private ImageView selectedView;
    /**
     * Read from the styled attributes by the constructors that take an AttributeSet; the
     * context-only constructor leaves it false.
     */
    private boolean showNoneItem;

    public ColorScrollView(@NonNull Context context) {
        super(context);
        itemWidth = DensityUtil.dp2px(38);
        init(context);
    }

    /**
     * On a tap, clears the old mark unless the old swatch is the none swatch at index 0, because
     * clearing it would erase the none icon. It then marks the tapped swatch, reports it and
     * scrolls.
     */
    private View.OnClickListener itemClickListener = v -> {
        if ((v instanceof ImageView) && (v.getTag() instanceof Integer)) {
            if (null != selectedView && (!showNoneItem || ((int) selectedView.getTag()) != 0)) {
                selectedView.setImageBitmap(null);
            }
            selectedView = (ImageView) v;
            int position = (int) v.getTag();
            if (!showNoneItem || position != 0) {
                selectedView.setImageResource(R.mipmap.gr_color_select);
            }
            LogUtil.log("ColorClicked:" + position);
            // The index passed on is this view's list index. With the none swatch present, every
            // palette colour is shifted by one, and tapping the none swatch reports colour 0 at
            // index 0.
            if (position < this.colors.size() && null != this.listener) {
                this.listener.onColorSelected(this.colors.get(position).getColor(), position);
            }
            scrollToView(selectedView);
        }
    };


    public ColorScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Z);

        // The attribute is read as pixels; the default 38 is in dp and converted here.
        itemWidth = a.getDimensionPixelSize(1, DensityUtil.dp2px(38));
        showNoneItem = a.getBoolean(2, false);
        a.recycle();

        init(context);
    }

    public ColorScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Z);

        itemWidth = a.getDimensionPixelSize(1, DensityUtil.dp2px(38));
        showNoneItem = a.getBoolean(2, false);
        a.recycle();

        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_color_selector, this);
        scrollView = findViewById(R.id.scroll_view);
        container = findViewById(R.id.layout_color_container);

        // Every constructor sets itemWidth in pixels before this point, as setItemWidth expects.

        colors = new ArrayList<>();
        colors.addAll(ColorPalette.getInstance().colors);
        // Inserts the none entry once, at the front. The palette's first entry is black, not none,
        // so the check passes whenever showNoneItem is set.
        if (showNoneItem && !ColorPalette.isNone(colors.get(0))) {
            colors.add(0, ColorPalette.getInstance().createNoneColor());
        }
        rebuildColorViews();
    }

    /**
     * This view's own copy of the palette list, so inserting the none entry here leaves the shared
     * list unchanged.
     */
    private ArrayList<ColorInfo> colors;

    public interface ColorSelectListener {
        void onColorSelected(int color, int index);
    }

    private ColorSelectListener listener;

    /**
     * Scrolls by one swatch width when the swatch plus one more would pass the right screen edge,
     * or when the swatch minus one more would fall off the left edge. For example, with 100px
     * swatches, scrollX 0 and a 1080px screen, a swatch whose right is 1000 gives
     * 1000+100-0=1100>1080, so it scrolls 100px right. The right bound is the screen width, not
     * this view's width.
     */
    private void scrollToView(View view) {
        int viewScrollStep = view.getWidth();

        int left = view.getLeft();
        int right = view.getRight();

        int scrollX = scrollView.getScrollX();

        if ((right + viewScrollStep - scrollX) > DensityUtil.getScreenWidth()) {
            scrollView.smoothScrollBy(viewScrollStep, 0);
        } else if ((left - viewScrollStep - scrollX) < 0) {
            scrollView.smoothScrollBy(-viewScrollStep, 0);
        }
    }

    /**
     * The first selection is index 2 (the third palette entry) without the none swatch, and index
     * 0 with it. The none swatch's icon is set after the mark and replaces it, but selectedView
     * still points at that swatch.
     */
    private void rebuildColorViews() {
        int colorCount = colors.size();

        container.removeAllViews();
        int selectIndex = 0;
        if (!showNoneItem) {
            selectIndex = 2;
        }
        for (int i = 0; i < colorCount; i++) {
            ImageView view = new ImageView(getContext());
            view.setTag(i);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setOnClickListener(itemClickListener);

            ColorInfo color = colors.get(i);
            if (i == selectIndex) {
                view.setImageResource(R.mipmap.gr_color_select);
                selectedView = view;
            }


            if (ColorPalette.isNone(color)) {
                // The padding is 20 pixels, not dp, and it shrinks the centred none icon inside a
                // white swatch.
                view.setPadding(20,20,20,20);
                view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                view.setBackgroundColor(Color.WHITE);
                view.setImageResource(R.mipmap.gr_color_none);
            } else {
                view.setBackgroundColor(color.getColor());
            }


            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, FrameLayout.LayoutParams.MATCH_PARENT);

            container.addView(view, params);
        }
    }

    /**
     * Moves the mark to the first swatch whose colour equals color exactly, without calling the
     * listener. When nothing matches, selectIndex stays -1 and getChildAt(-1) returns null, so the
     * old mark is cleared and no swatch is marked or scrolled to.
     */
    public void setColorSelected(int color) {
        int selectIndex = -1;
        for (int i = 0; i < colors.size(); i++) {
            if (color == colors.get(i).getColor()) {
                selectIndex = i;
                break;
            }
        }
        if(!showNoneItem || (int) selectedView.getTag() != 0) {
            selectedView.setImageBitmap(null);
        }
        if (container.getChildCount() > selectIndex) {
            View child = container.getChildAt(selectIndex);
            if (child instanceof ImageView) {
                selectedView = (ImageView) child;
                if(!showNoneItem || selectIndex != 0) {
                    selectedView.setImageResource(R.mipmap.gr_color_select);
                }
                scrollToView(selectedView);
            }
        }
    }

    /**
     * Removes the mark but keeps selectedView, so a later tap or setColorSelected still clears
     * that swatch first. A selected none swatch is left as it is.
     */
    public void clearSelection() {
        if(null != selectedView) {
            if(showNoneItem && (int) selectedView.getTag() == 0) {
                return;
            }
            selectedView.setImageBitmap(null);
        }
    }


    /**
     * Expects pixels. It rebuilds every swatch, which moves the mark back to the default index
     * instead of keeping the current selection.
     */
    public void setItemWidth(int width) {
        itemWidth = width;
        rebuildColorViews();
    }

    public void setListener(ColorSelectListener listener) {
        this.listener = listener;
    }
}
