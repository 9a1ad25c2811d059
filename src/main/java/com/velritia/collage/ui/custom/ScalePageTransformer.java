/*
 * Scales ViewPager pages by distance from the centre: the centred page is full size, a page one
 * position away is at 0.95, and pages farther out stay at 0.95.
 */
package com.velritia.collage.ui.custom;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScalePageTransformer implements ViewPager.PageTransformer {

    private static final float minScale = 0.95f;
    private static final float maxScale = 1f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setScaleX(minScale);
            page.setScaleY(minScale);
        } else if (position <= 1) { // [-1,1]
            // Linear blend between the two scales: position 0.5 gives 0.95 + 0.05 * 0.5 = 0.975.
            float scaleFactor = minScale + (maxScale - minScale) * (1 - Math.abs(position));
            page.setScaleX(scaleFactor);
            if (position > 0) {
                // Shifts side pages about 2 px toward the centre, since scaleFactor lies between
                // 0.95 and 1. At position exactly 0 the translation is left as it was.
                page.setTranslationX(-scaleFactor * 2);
            } else if (position < 0) {
                page.setTranslationX(scaleFactor * 2);
            }
            page.setScaleY(scaleFactor);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setScaleX(minScale);
            page.setScaleY(minScale);
        }
    }
}
