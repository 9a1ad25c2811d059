package com.velritia.collage.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A free layout: one entry per photo.
 */
public class TPhotoFreeFrameLayoutInfo {
    /**
     * Photo order follows the row order of FreeLayoutManager's table.
     */
    public List<TPhotoFreeComposeLayoutInfo> layoutInfos = new ArrayList<>();
}
