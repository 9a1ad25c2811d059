/*
 * Builds free layouts for 1 to 9 photos from a fixed table. Each call makes new objects, so
 * callers may change what they get.
 */
package com.velritia.collage.service.material;

import android.graphics.Point;

import com.velritia.collage.model.TPhotoFreeComposeLayoutInfo;
import com.velritia.collage.model.TPhotoFreeFrameLayoutInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The free layouts for 1 to 9 photos, one per count. Each photo is {x, y, scale, radians} on the
 * 306-unit reference square.
 */
public class FreeLayoutManager {
    /**
     * The row at index count-1 lists one {x, y, scale, radians} entry per photo. Coordinates lie
     * on the 306-unit square, where 153 is the centre. Scales shrink as the count grows, from 1.4
     * for one photo to 0.4 for nine.
     */
    private static final float[][][] LAYOUTS = {
            {{153, 153, 1.4f, 0}},
            {{100, 110, 0.9f, -0.15f}, {206, 196, 0.9f, 0.15f}},
            {{90, 90, 0.75f, -0.2f}, {216, 120, 0.75f, 0.12f}, {150, 220, 0.75f, -0.05f}},
            {{85, 85, 0.7f, -0.15f}, {221, 85, 0.7f, 0.12f}, {85, 221, 0.7f, 0.1f}, {221, 221, 0.7f, -0.12f}},
            {{80, 80, 0.6f, -0.15f}, {226, 80, 0.6f, 0.12f}, {80, 226, 0.6f, 0.1f}, {226, 226, 0.6f, -0.12f},
                    {153, 153, 0.6f, 0.05f}},
            {{60, 100, 0.5f, -0.1f}, {153, 100, 0.5f, 0.1f}, {246, 100, 0.5f, -0.1f},
                    {60, 206, 0.5f, 0.1f}, {153, 206, 0.5f, -0.1f}, {246, 206, 0.5f, 0.1f}},
            {{60, 70, 0.45f, -0.1f}, {153, 70, 0.45f, 0.1f}, {246, 70, 0.45f, -0.1f}, {153, 153, 0.5f, 0},
                    {60, 236, 0.45f, 0.1f}, {153, 236, 0.45f, -0.1f}, {246, 236, 0.45f, 0.1f}},
            {{60, 60, 0.42f, -0.1f}, {153, 60, 0.42f, 0.1f}, {246, 60, 0.42f, -0.1f}, {100, 153, 0.42f, 0.1f},
                    {206, 153, 0.42f, -0.1f}, {60, 246, 0.42f, 0.1f}, {153, 246, 0.42f, -0.1f}, {246, 246, 0.42f, 0.1f}},
            {{60, 60, 0.4f, -0.1f}, {153, 60, 0.4f, 0.1f}, {246, 60, 0.4f, -0.1f}, {60, 153, 0.4f, 0.1f},
                    {153, 153, 0.4f, -0.1f}, {246, 153, 0.4f, 0.1f}, {60, 246, 0.4f, -0.1f}, {153, 246, 0.4f, 0.1f},
                    {246, 246, 0.4f, -0.1f}},
    };
    /**
     * Built eagerly when the class loads, so getInstance needs no lock.
     */
    private static final FreeLayoutManager instance = new FreeLayoutManager();

    public static FreeLayoutManager getInstance() {
        return instance;
    }

    /**
     * Empty for a count with no layout.
     */
    public List<TPhotoFreeFrameLayoutInfo> getLayoutsByCount(int count) {
        List<TPhotoFreeFrameLayoutInfo> layouts = new ArrayList<>();
        // A count of 0 or of 10 and above gives an empty list, not an exception.
        if (count < 1 || count > LAYOUTS.length) {
            return layouts;
        }
        TPhotoFreeFrameLayoutInfo layout = new TPhotoFreeFrameLayoutInfo();
        for (float[] photo : LAYOUTS[count - 1]) {
            TPhotoFreeComposeLayoutInfo info = new TPhotoFreeComposeLayoutInfo();
            // The table values are whole numbers, so the int cast loses nothing.
            info.position = new Point((int) photo[0], (int) photo[1]);
            info.scale = photo[2];
            info.rotateRadius = photo[3];
            layout.layoutInfos.add(info);
        }
        // Exactly one layout per valid count, returned inside a list.
        layouts.add(layout);
        return layouts;
    }
}
