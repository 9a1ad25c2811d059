/*
 * Adds named setters to the parent filter class: each one passes its value unchanged to a single
 * inherited method, so the adjust screen can set every adjustment by name.
 */
package com.velritia.collage.ui.adjust;

import jp.co.cyberagent.android.gpuimage.grafika.filter.n_2;

/**
 * The multi-adjust filter under the names the adjust screen sets it by.
 */
public class AdjustFilter extends n_2 {
    public void setBrightness(float v) { R(v); }

    public void setContrast(float v) { Q(v); }

    public void setTemperature(float v) { d0(v); }

    public void setSaturation(float v) { Z(v); }

    public void setFade(float v) { S(v); }

    public void setHighlights(float v) { W(v); }

    public void setShadows(float v) { a0(v); }

    public void setHue(float v) { Y(v); }

    public void setVignette(float v) { c0(v); }

    public void setGrain(float v) { T(v); }
}
