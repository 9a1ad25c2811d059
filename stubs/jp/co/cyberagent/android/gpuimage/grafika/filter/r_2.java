// Stand-in for the GPUImage fork's sharpen filter (not served).
package jp.co.cyberagent.android.gpuimage.grafika.filter;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.g_2;

public class r_2 extends g_2 {
    public float sharpness;

    public void R(float sharpness) { this.sharpness = sharpness; }
}
