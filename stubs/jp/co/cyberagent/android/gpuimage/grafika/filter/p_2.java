// Stand-in for the GPUImage fork's curve-driven glitch filter (not served): keeps its curve text, mode and amount.
package jp.co.cyberagent.android.gpuimage.grafika.filter;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.g_2;

public class p_2 extends g_2 {
    public final String curve;
    public float amount;
    public int mode;

    public p_2(String curve) { this.curve = curve; }

    public void Q(int mode) { this.mode = mode; }

    public void S(float amount) { this.amount = amount; }
}
