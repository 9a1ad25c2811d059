// Stand-in for the GPUImage fork's GPUImageView (not served): shows its image; b() renders it through the filter off the UI thread.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import jp.co.cyberagent.android.gpuimage.export.GPUImage;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.g_2;

public class GPUImageView extends ImageView {
    private final GPUImage gpuImage;
    private Bitmap image;

    public GPUImageView(Context context) {
        super(context);
        gpuImage = new GPUImage(context);
    }

    public void setFilter(g_2 filter) { gpuImage.z(filter); }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        setImageBitmap(bitmap);
    }

    public void b(GPUImage.d_2 listener) {
        new Thread(() -> listener.t(gpuImage.m(image))).start();
    }
}
