// Stand-in for the GPUImage fork's filter group (not served; role of GPUImageFilterGroup): keeps its filters.
package jp.co.cyberagent.android.gpuimage;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.g_2;

public class d_2 extends g_2 {
    public final List<g_2> filters;

    public d_2(List<g_2> filters) { this.filters = filters; }
}
