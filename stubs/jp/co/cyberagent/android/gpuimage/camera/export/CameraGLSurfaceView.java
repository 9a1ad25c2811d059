// Stand-in for the GPU library fork's camera preview view (a camera device and its GL renderer).
// No hardware or renderer here: the view shows the clear colour; a capture hands the capture
// callback a JPEG frame, a 4:3 picture as wide as the preview, filled with the clear colour.
package jp.co.cyberagent.android.gpuimage.camera.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.a_2;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.e_2;

public class CameraGLSurfaceView extends View {
    public enum q_2 { Ratio_fullscreen, Ratio_four2three, Ratio_one2one }

    public enum o_2 { STATE_TAKE_PHOTO, STATE_CONTINUOUS_PHOTO }

    /** Capture callback. */
    public interface r_2 {
        void J0(byte[] data);

        void m(Bitmap bitmap);

        void i(boolean success);

        void O0(boolean oom);
    }

    /** Camera operation callback. */
    public interface s_2 {
        void B();

        void C0();

        void S(String msg, Exception e);

        void p(int textureId);
    }

    private r_2 captureCallBack;
    private s_2 operateCallBack;
    private boolean front;
    private boolean opened;
    private int previewWidth = 640;
    private int clearColor = Color.BLACK;
    private q_2 previewRatio = q_2.Ratio_four2three;
    private o_2 captureState = o_2.STATE_TAKE_PHOTO;

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraCaptureCallBack(r_2 callBack) {
        captureCallBack = callBack;
    }

    public void setCameraOperateCallBack(s_2 callBack) {
        operateCallBack = callBack;
    }

    public void open() {
        opened = true;
    }

    public void close() {
        opened = false;
    }

    /** Whether the front camera is in use. */
    public boolean h() {
        return front;
    }

    /** Switches away from the camera in use (front when {@code wasFront} is false). */
    public void y(boolean wasFront, boolean unused) {
        front = !wasFront;
        open();
        if (operateCallBack != null) operateCallBack.C0();
    }

    /** The flash modes of the camera in use: the back camera has a flash, the front one none. */
    public ArrayList<String> getFlashLightList() {
        return front ? new ArrayList<>() : new ArrayList<>(Arrays.asList("auto", "off", "on", "torch"));
    }

    public void setCameraFlashlight(String mode) {
    }

    public Camera getCamera() {
        return null;
    }

    public q_2 getPreviewRatio() {
        return previewRatio;
    }

    public void setPreviewRatio(q_2 ratio) {
        previewRatio = ratio;
    }

    public void N(q_2 ratio) {
        previewRatio = ratio;
    }

    public o_2 getCaptureState() {
        return captureState;
    }

    public void setCaptureState(o_2 state) {
        captureState = state;
    }

    /** Clear colour. */
    public void M(float r, float g, float b) {
        clearColor = Color.rgb((int) (r * 255 + 0.5f), (int) (g * 255 + 0.5f), (int) (b * 255 + 0.5f));
        setBackgroundColor(clearColor);
    }

    /** Preview size. */
    public void A(int width, int height) {
        previewWidth = width;
    }

    /** Takes a picture: the JPEG goes to the capture callback. */
    public void G() {
        if (!opened || captureCallBack == null) return;
        Bitmap frame = Bitmap.createBitmap(previewWidth, previewWidth * 4 / 3, Bitmap.Config.ARGB_8888);
        frame.eraseColor(clearColor);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        captureCallBack.J0(jpeg.toByteArray());
    }

    // Renderer and camera settings: there is no renderer or hardware camera to pass them to.
    public void K(a_2 filter, String name) {
    }

    public void setFilterType(e_2.b_2 type) {
    }

    public void setFilterLevel(float level) {
    }

    public void setSoftenLevel(float level) {
    }

    public void setCamDisplayOrientation(int degrees) {
    }

    public void setIsTakingPhoto(boolean taking) {
    }

    public void setIsSwitchCamera(boolean switching) {
    }

    public void setSoftVirtualOpen(boolean open) {
    }

    public void setUseAutoFocus(boolean autoFocus) {
    }

    public void setNeedTestFPS(boolean test) {
    }

    public void setSoundOn(boolean on) {
    }
}
