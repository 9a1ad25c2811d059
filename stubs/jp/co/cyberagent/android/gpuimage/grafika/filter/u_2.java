// Stand-in for the GPUImage fork's tone-curve filter (not served): keeps the composite and channel control points.
package jp.co.cyberagent.android.gpuimage.grafika.filter;

import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.g_2;

public class u_2 extends g_2 {
    public PointF[] rgb, red, green, blue;

    public void e0(PointF[] rgb, PointF[] red, PointF[] green, PointF[] blue) {
        this.rgb = rgb;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
