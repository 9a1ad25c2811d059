// Stand-in for the GPUImage fork's base filter (not served; role of GPUImageFilter): keeps what it is given, renders nothing.
package jp.co.cyberagent.android.gpuimage.grafika.filter.export;

import android.graphics.PointF;

import java.util.HashMap;
import java.util.Map;

/**
 * r() only runs the empty hook s(), v() only hands the size to w() to store, and j() always gives
 * 0.
 */
public class g_2 {
    public final String fragmentShader;
    public final Map<Integer, Object> uniforms = new HashMap<>();
    public float strength = 1f;
    public float level;
    public boolean flag = true;
    public int outputWidth, outputHeight;

    public g_2() {
        this(null);
    }

    public g_2(String fragmentShader) {
        this.fragmentShader = fragmentShader;
    }

    public void C(float strength) { this.strength = strength; }

    public void J(boolean flag) { this.flag = flag; }

    public void M(float level) { this.level = level; }

    public void r() { s(); }

    protected void s() { }

    public void t() { }

    public void u() { }

    public void v(int width, int height) { w(width, height); }

    public void w(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public int j() { return 0; }

    protected void D(int location, float value) { uniforms.put(location, value); }

    protected void L(int location, PointF value) { uniforms.put(location, value); }

    protected void I(int location, int value) { uniforms.put(location, value); }
}
