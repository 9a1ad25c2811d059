/*
 * Frame view with no logic of its own: it inflates the view_compose_mask layout into itself. The
 * one-argument constructor delegates to the two-argument one with a null attribute set.
 */
package com.velritia.collage.view.compose;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.velritia.collagemaker.R;

/**
 * ComposeMaskView
 */

public class ComposeMaskView extends FrameLayout {

    public ComposeMaskView(Context context) {
        this(context, null);
    }

    public ComposeMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_compose_mask, this, true);
    }

}
