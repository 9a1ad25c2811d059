// Stand-in for the GPUImage fork's filter-parameter bean (not served): blend type, LUT, blend image, curve, origin, asset.
package jp.co.cyberagent.android.gpuimage.grafika.filter.export;

public class f_2 {
    public int a;
    public String b;
    public String c;
    public String d;
    public boolean e;
    public boolean f;
}
