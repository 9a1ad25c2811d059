package com.velritia.collage.ui.adjust;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.export.GPUImage;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.g_2;

/**
 * The editor's live preview: shows its picture rendered through the current filter chain.
 */
public class AdjustFilterSurfaceView extends GPUImageView {
    private final GPUImage preview;
    private android.graphics.Bitmap source;

    public AdjustFilterSurfaceView(Context context) {
        super(context);
        preview = new GPUImage(context);
    }

    @Override
    public void setImage(android.graphics.Bitmap bitmap) {
        source = bitmap;
        super.setImage(bitmap);
    }

    @Override
    public void setFilter(g_2 filter) {
        super.setFilter(filter);
        preview.z(filter);
        if (source != null) {
            setImageBitmap(preview.m(source));
        }
    }
}
