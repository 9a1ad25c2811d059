// Stand-in for the GPUImage fork's off-screen render helpers (not served): no GPU here, a render is a copy of the input.
package jp.co.cyberagent.android.gpuimage.grafika.filter.export;

import android.content.Context;
import android.graphics.Bitmap;

public class b_2 {
    public static Bitmap d(Context context, Bitmap src, g_2 filter) {
        return src.copy(Bitmap.Config.ARGB_8888, true);
    }

    public static Bitmap b(Context context, Bitmap src, f_2 info, float level) {
        return d(context, src, i(context, info, level));
    }

    public static Bitmap e(Context context, Bitmap src, g_2 glitch, float strength) {
        return d(context, src, glitch);
    }

    public static g_2 i(Context context, f_2 info, float level) {
        g_2 filter = new g_2();
        filter.C(level);
        return filter;
    }
}
