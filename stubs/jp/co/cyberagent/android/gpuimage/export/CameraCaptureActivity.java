// Stand-in for the GPU library fork's camera activity base: holds the camera view, opens the
// camera while resumed and closes it when paused.
package jp.co.cyberagent.android.gpuimage.export;

import android.app.Activity;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;

public abstract class CameraCaptureActivity extends Activity {
    protected CameraGLSurfaceView d;

    /** Attaches the camera view. */
    protected void f(CameraGLSurfaceView view, Activity activity, boolean unused) {
        d = view;
    }

    /** Screen size and capture state. */
    protected void e(int width, int height, CameraGLSurfaceView.o_2 state) {
        d.A(width, height);
        d.setCaptureState(state);
    }

    /** Closes the camera before a switch. */
    protected void t() {
        d.close();
    }

    protected abstract Bitmap g(float time);

    protected abstract void h();

    @Override
    protected void onResume() {
        super.onResume();
        d.open();
    }

    @Override
    protected void onPause() {
        super.onPause();
        d.close();
    }
}
