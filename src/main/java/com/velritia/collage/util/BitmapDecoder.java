/*
 * Decodes bitmaps from app assets or from a file path through BitmapFactory at full size, with no
 * sampling.
 */
package com.velritia.collage.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velritia.collage.App;

import java.io.InputStream;

// Both return null when the image cannot be read.
public class BitmapDecoder {

    public static Bitmap decodeAsset(String path) {
        // The try block closes the asset stream either way; a missing asset or a read error ends
        // in null.
        try (InputStream in = App.getAppContext().getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
