package com.velritia.collage.ui.smudge;

import android.graphics.Bitmap;

/**
 * Blurs a picture: three box-blur passes (close to a Gaussian) on a copy reduced by the radius,
 * scaled back to the original size.
 */
public class BitmapBlurHelper {

    public static Bitmap blur(Bitmap src, int radius) {
        int w = src.getWidth(), h = src.getHeight();
        int factor = Math.max(1, radius / 8);
        int sw = Math.max(1, w / factor), sh = Math.max(1, h / factor);
        Bitmap small = Bitmap.createScaledBitmap(src, sw, sh, true).copy(Bitmap.Config.ARGB_8888, true);
        int r = Math.max(1, radius / factor / 3);
        int[] px = new int[sw * sh];
        small.getPixels(px, 0, sw, 0, 0, sw, sh);
        int[] tmp = new int[px.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(px, tmp, sw, sh, r, true);
            boxBlur(tmp, px, sw, sh, r, false);
        }
        small.setPixels(px, 0, sw, 0, 0, sw, sh);
        return Bitmap.createScaledBitmap(small, w, h, true);
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w, len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = in[horizontal ? line * w + k : k * w + line];
                    a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
                }
                out[horizontal ? line * w + i : i * w + line] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
