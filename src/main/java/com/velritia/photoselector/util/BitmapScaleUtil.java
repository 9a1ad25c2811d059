package com.velritia.photoselector.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapScaleUtil {

    /**
     * Fills exactly width x height, keeping the aspect ratio and cropping the overflow around the
     * centre.
     */
    public static Bitmap scaleBitmap(Bitmap source, int width, int height) {
        // Taking the larger ratio makes both sides reach at least the target. For example, 400x200
        // into 100x100 gives scale 0.5, so the image becomes 200x100, and the translate shifts it
        // by -50 to crop 50 from each side.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Decodes the file no larger than maxWidth x maxHeight, keeping the aspect ratio; smaller
     * images come back at their own size. Null when the file can't be decoded.
     */
    public static Bitmap decodeScaledBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The power-of-two sample grows only while halving again leaves both sides at or above the
        // limit. For example, 4000x3000 to 1000x1000 stops at sample 2 (2000x1500), and the scale
        // below then gives 1000x750.
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // createScaledBitmap may hand back its source, and recycling that would free the result.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
