// Stand-in for the GPUImage fork's pass-through ("original") filter (not served).
package jp.co.cyberagent.android.gpuimage.grafika.filter;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.g_2;

public class v_2 extends g_2 {
}
