/*
 * Text view with compound drawables whose text and icon colors follow the selected state. The
 * constructors read the select and normal colors and an icon size from styled attributes, then
 * resize any existing compound drawables. setSelected applies the matching color to the text and
 * tints the drawables with SRC_IN, clearing the tint when the color equals the normal one. The
 * overridden setCompoundDrawables records any non-null top drawable and copies its intrinsic size
 * into drawableWidth and drawableHeight. setTopDrawable and setSelectDrawable later use that size
 * as bounds.
 */
package com.velritia.collage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.velritia.collagemaker.R;

public class TextButton extends AppCompatTextView {
    private int selectColor, normalColor, textMode;//state；
    private Drawable selectDrawable, topDrawable;
    private int drawableWidth;// 图片的宽度，单位像素；
    private int drawableHeight;// 图片的高度，单位像素；


    public TextButton(Context context) {
        super(context);
        selectColor = getCurrentTextColor();
        normalColor = getCurrentTextColor();
        initState();
    }

    public TextButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextButton, 0, 0);
        // Attributes are read by index into the styleable array: 3 is the select color, 2 the
        // normal color, 1 the width and 0 the height. Both colors fall back to the current text
        // color.
        selectColor = a.getColor(3, getCurrentTextColor());
        normalColor = a.getColor(2, getCurrentTextColor());
        int drawableWidthTmp = a.getDimensionPixelOffset(1, 0);
        int drawableHeightTmp = a.getDimensionPixelOffset(0, 0);
        drawableWidth = drawableWidthTmp;
        drawableHeight = drawableHeightTmp;
        a.recycle();
        initState();
    }

    public TextButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextButton, defStyleAttr, 0);
        selectColor = a.getColor(3, getCurrentTextColor());
        normalColor = a.getColor(2, getCurrentTextColor());
        int drawableWidthTmp = a.getDimensionPixelOffset(1, 0);
        int drawableHeightTmp = a.getDimensionPixelOffset(0, 0);
        drawableWidth = drawableWidthTmp;
        drawableHeight = drawableHeightTmp;
        a.recycle();
        initState();
    }

    private void initState() {
        textMode = 0;
        applyCompoundBounds();
    }

    private void setDrawableBounds(Drawable drawable, int drawableWidth, int drawableHeight) {
        if (drawable != null) {
            //设置TextView图片大小
            double ratio = (double) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            // A zero requested size on one side falls back to the drawable's intrinsic size on
            // that side. For example, a requested 0x24 on a 48x48 drawable gives bounds of 48x24;
            // the sides are not kept in proportion.
            drawable.setBounds(0, 0, drawableWidth == 0 ? drawable.getIntrinsicWidth()
                    : drawableWidth, drawableHeight == 0 ? drawable.getIntrinsicHeight() : drawableHeight);
            Rect bounds = drawable.getBounds();
            // The ratio fix-up runs only if at least one side is nonzero. It rebuilds a side that
            // is still zero from the other side, using the intrinsic height-to-width ratio.
            if (bounds.right != 0 || bounds.bottom != 0) {
                if (bounds.right == 0) {
                    bounds.right = (int) (bounds.bottom / ratio);
                    drawable.setBounds(bounds);
                }
                if (bounds.bottom == 0) {
                    bounds.bottom = (int) (bounds.right * ratio);
                    drawable.setBounds(bounds);
                }
            }
        }
    }

    private void applyCompoundBounds() {
        Drawable[] drawables = getCompoundDrawables();
        //重新计算所有的drawable
        for (int i = 0; i < drawables.length; i++) {
            setDrawableBounds(drawables[i], drawableWidth, drawableHeight);
        }
        // getCompoundDrawables returns left, top, right, bottom, matching this call's order.
        // Re-setting them applies the new bounds. Through the override, a non-null top drawable
        // also replaces drawableWidth and drawableHeight with its intrinsic size.
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    //清除图片的颜色滤积
    private void clearColorFilters(Drawable[] drawables) {
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.clearColorFilter();
            }
        }
    }

    //设置图片颜色，实现与文本显示一样的颜色效果
    private void setColorFilters(Drawable[] drawables, int color) {
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.clearColorFilter();
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    //更新状态
    public void updateTextColor(int color) {
        // A select color of -1 turns off both the text and the tint update.
        if (selectColor != -1) {
            setTextColor(color);
            // In the normal color, drawables keep their own colors. For any other color, SRC_IN
            // paints that color through each drawable's alpha.
            if (color == normalColor) {
                clearColorFilters(getCompoundDrawables());
            } else {
                setColorFilters(getCompoundDrawables(), color);
            }
        }
    }

    //设置是否选中
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Text color is set here and again inside updateTextColor. The second call is skipped when
        // selectColor is -1, so this line alone keeps the text following the state in that case.
        setTextColor(selected ? selectColor : normalColor);
        updateTextColor(selected ? selectColor : normalColor);
    }

    public void setSelectDrawableWithBounds(Drawable drawable, Rect bounds) {
        selectDrawable = drawable;
        selectDrawable.setBounds(bounds);
        setCompoundDrawables(null, selectDrawable, null, null);
    }

    public void setSelectDrawable(Drawable drawable) {
        selectDrawable = drawable;
        // Bounds use the stored size, which an earlier top drawable passed through
        // setCompoundDrawables may have set to its own intrinsic size. Passing this drawable as
        // top then also makes it topDrawable and stores its intrinsic size.
        selectDrawable.setBounds(0, 0, drawableWidth, drawableHeight);
        setCompoundDrawables(null, selectDrawable, null, null);
    }

    public Drawable getSelectDrawable() {
        return selectDrawable;
    }

    public Drawable getTopDrawable() {
        return topDrawable;
    }

    public void setTopDrawableWithBounds(Drawable drawable, Rect bounds) {
        topDrawable = drawable;
        topDrawable.setBounds(bounds);
        setCompoundDrawables(null, topDrawable, null, null);
    }

    public void setTopDrawable(Drawable drawable) {
        topDrawable = drawable;
        // Same sizing as setSelectDrawable: the stored size applies now, then the override
        // replaces it with this drawable's intrinsic size.
        topDrawable.setBounds(0, 0, drawableWidth, drawableHeight);
        setCompoundDrawables(null, topDrawable, null, null);
    }

    @Override
    public void setCompoundDrawables(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        // Every non-null top drawable passes through here, including those from the setters with
        // explicit bounds and the bounds pass in applyCompoundBounds. Each one overwrites
        // topDrawable and the stored size, so later setTopDrawable or setSelectDrawable calls are
        // sized from the latest top drawable.
        if (top != null) {
            topDrawable = top;
            drawableWidth = top.getIntrinsicWidth();
            drawableHeight = top.getIntrinsicHeight();
        }
    }

    public void setNormalColor(int color) {
        normalColor = color;
    }

    public void setSelectColor(int color) {
        selectColor = color;
    }
}
