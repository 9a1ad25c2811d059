// Stand-in for the GPUImage fork's basic-adjustment filter (not served): keeps each adjustment it is given.
package jp.co.cyberagent.android.gpuimage.grafika.filter;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.g_2;

public class n_2 extends g_2 {
    public float brightness, contrast, temperature, saturation, fade, highlights, shadows, hue, vignette, grain;

    public void R(float v) { brightness = v; }

    public void Q(float v) { contrast = v; }

    public void d0(float v) { temperature = v; }

    public void Z(float v) { saturation = v; }

    public void S(float v) { fade = v; }

    public void W(float v) { highlights = v; }

    public void a0(float v) { shadows = v; }

    public void Y(float v) { hue = v; }

    public void c0(float v) { vignette = v; }

    public void T(float v) { grain = v; }
}
