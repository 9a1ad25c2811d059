// Stand-in for the GPUImage fork's GPUImage (not served): set a filter (z), render a bitmap through it (m).
package jp.co.cyberagent.android.gpuimage.export;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.b_2;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.g_2;

public class GPUImage {
    private final Context context;
    private g_2 filter = new g_2();

    public interface d_2 {
        void t(Bitmap bitmap);
    }

    public GPUImage(Context context) { this.context = context; }

    public void z(g_2 filter) { this.filter = filter; }

    public Bitmap m(Bitmap src) { return b_2.d(context, src, filter); }
}
