/*
 * Reads the pixels into an int array and runs a sliding-window box blur along the rows into a
 * temporary array, then along the columns back into the first array. The result goes into a new
 * ARGB_8888 bitmap. A radius of zero or less returns an unblurred copy.
 */
package com.velritia.collage.ui.smudge;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap on the CPU: a horizontal then a vertical box blur of the given radius (pixels).
 */
public class BitmapBlurHelper {

    public static Bitmap blur(Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius > 0) {
            int[] tmp = new int[w * h];
            boxBlur(pixels, tmp, w, h, radius, 1, w);
            // The second pass swaps length with lines and the two steps, so each column of h
            // pixels is walked with step w.
            boxBlur(tmp, pixels, h, w, radius, w, 1);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** Blurs each of the lines (count, step between lines) along its length (step between pixels). */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            long[] sum = new long[4];
            for (int k = 0; k <= Math.min(radius, length - 1); k++) {
                add(sum, in[base + k * step], 1);
            }
            for (int i = 0; i < length; i++) {
                // The window is clipped at the edges. With radius 2 and length 10, pixel 0
                // averages 3 pixels and pixel 5 averages 5.
                int n = Math.min(length - 1, i + radius) - Math.max(0, i - radius) + 1;
                out[base + i * step] = (int) (sum[0] / n) << 24 | (int) (sum[1] / n) << 16
                        | (int) (sum[2] / n) << 8 | (int) (sum[3] / n);
                // After pixel i is written the window slides on: the pixel at i+radius+1 comes in
                // and the one at i-radius goes out.
                if (i + radius + 1 < length) {
                    add(sum, in[base + (i + radius + 1) * step], 1);
                }
                if (i - radius >= 0) {
                    add(sum, in[base + (i - radius) * step], -1);
                }
            }
        }
    }

    private static void add(long[] sum, int c, int sign) {
        sum[0] += sign * (c >>> 24);
        sum[1] += sign * ((c >> 16) & 0xff);
        sum[2] += sign * ((c >> 8) & 0xff);
        sum[3] += sign * (c & 0xff);
    }
}
