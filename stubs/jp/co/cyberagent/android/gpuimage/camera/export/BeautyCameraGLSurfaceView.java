// Stand-in for the GPU library fork's beauty camera view (camera preview with the soften pass).
package jp.co.cyberagent.android.gpuimage.camera.export;

import android.content.Context;
import android.util.AttributeSet;

public class BeautyCameraGLSurfaceView extends CameraGLSurfaceView {
    public BeautyCameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
