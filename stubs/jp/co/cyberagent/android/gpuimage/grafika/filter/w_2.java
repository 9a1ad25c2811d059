// Stand-in for the GPUImage fork's two-input filter base (not served; role of GPUImageTwoInputFilter): keeps its second input.
package jp.co.cyberagent.android.gpuimage.grafika.filter;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.g_2;

public class w_2 extends g_2 {
    public Bitmap secondInput;

    public w_2(String fragmentShader) { super(fragmentShader); }

    public void U(Bitmap bitmap) { secondInput = bitmap; }
}
