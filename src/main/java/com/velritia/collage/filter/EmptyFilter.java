/*
 * A filter entry with no name and no program: both methods return null.
 */
package com.velritia.collage.filter;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.a_2;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.g_2;

public class EmptyFilter implements a_2 {
    @Override
    public String getFilterName() {
        return null;
    }

    @Override
    public g_2 getFilterProgram(float progress) {
        return null;
    }
}
