/*
 * Tints the whole image with one colour while the view is selected and removes the tint otherwise.
 */
package com.velritia.collage.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image button tinted with its select colour while selected.
 */
public class TImageButton extends AppCompatImageView {
    private int selectColor;

    public TImageButton(Context context) {
        super(context);
    }

    public TImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectColor(int color) {
        selectColor = color;
        // Re-applies the current selected state so a new colour takes effect at once on a button
        // that is already selected.
        setSelected(isSelected());
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // A colour of 0 counts as unset, so no tint is applied; SRC_IN keeps the image's alpha
        // shape and replaces its colours.
        if (selected && selectColor != 0) {
            setColorFilter(selectColor, PorterDuff.Mode.SRC_IN);
        } else {
            clearColorFilter();
        }
    }
}
