// Stand-in for the GPUImage fork's filter-description interface (not served).
package jp.co.cyberagent.android.gpuimage.grafika.filter.export;

public interface a_2 {
    String getFilterName();

    g_2 getFilterProgram(float progress);
}
