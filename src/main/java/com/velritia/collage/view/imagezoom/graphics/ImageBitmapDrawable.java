package com.velritia.collage.view.imagezoom.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/** A bitmap drawable that hands back the bitmap it was made from. */
public class ImageBitmapDrawable extends BitmapDrawable {
    private final Bitmap sourceBitmap;

    public ImageBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        // Keeps the exact bitmap given, for getSourceBitmap to return.
        sourceBitmap = bitmap;
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }
}
