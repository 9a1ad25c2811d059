// Stand-in for the GPUImage fork's glitch filter (not served): keeps amount, mode and orientation.
package jp.co.cyberagent.android.gpuimage.grafika.filter;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.g_2;

public class q_2 extends g_2 {
    public float amount;
    public int mode, orientation;

    public void S(float amount) { this.amount = amount; }

    public void Q(int mode) { this.mode = mode; }

    public void R(int orientation) { this.orientation = orientation; }
}
