/*
 * Overlay tip panel that hides itself: tapping the mask layer, the corner module layout or the
 * close image makes it INVISIBLE, which keeps its place in the layout, while taps on the content
 * background are consumed. Its only constructor takes an attribute set, so it is built from XML.
 */
package com.velritia.collage.view.compose;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.velritia.collagemaker.R;

/**
 * ComposeTipView
 */

public class ComposeTipView extends FrameLayout {

    View closeButton;
    View maskLayout;
    View moduleCornerLayout;
    View moduleCornerBg;

    public ComposeTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_compose_tip, this, true);
        initClickListeners();
    }

    private void initClickListeners() {
        maskLayout = findViewById(R.id.layout_mask);
        maskLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE rather than GONE; callers show the tip again by setting it VISIBLE.
                ComposeTipView.this.setVisibility(INVISIBLE);
            }
        });
        // This layout closes the tip as well, not only the mask and the close image.
        moduleCornerLayout = findViewById(R.id.layout_compose_module_cornor);
        moduleCornerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ComposeTipView.this.setVisibility(INVISIBLE);
            }
        });
        closeButton = findViewById(R.id.img_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ComposeTipView.this.setVisibility(INVISIBLE);
            }
        });
        moduleCornerBg = findViewById(R.id.module_cornor_bg);
        moduleCornerBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //swallow clicks on the content area so the tip stays open
            }
        });
    }

}
