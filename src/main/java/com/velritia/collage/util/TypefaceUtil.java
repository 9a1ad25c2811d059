package com.velritia.collage.util;

import android.graphics.Typeface;

import com.velritia.collage.App;

import java.util.HashMap;

public class TypefaceUtil {
    private static final HashMap<String, Typeface> fonts = new HashMap<>();

    // Loads an asset font once; a missing font gives the default typeface in that style.
    public static synchronized Typeface getTypeface(String assetPath, int style) {
        // The cache is keyed by path only; the style is applied afresh on every call.
        Typeface typeface = fonts.get(assetPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(App.getAppContext().getAssets(), assetPath);
                fonts.put(assetPath, typeface);
            } catch (Exception e) {
                // A failure is not cached, so a missing font is tried again on every call.
                return Typeface.defaultFromStyle(style);
            }
        }
        return Typeface.create(typeface, style);
    }
}
