/*
 * Converts a dimension resource to whole pixels for the context's display.
 */
package com.velritia.collage.util.ui;

import android.content.Context;

public class DimenResolver {

    public static int getDimenPx(Context context, int dimenResId) {
        return context.getResources().getDimensionPixelSize(dimenResId);
    }
}
