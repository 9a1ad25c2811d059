// Stands for Matisse's SelectionSpec (com.zhihu.matisse.internal.entity, not served): the picker's settings.
package com.zhihu.matisse.internal.entity;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.ImageEngine;

import java.util.Set;

public final class SelectionSpec {
    private static SelectionSpec instance = new SelectionSpec();

    public Set<MimeType> mimeTypeSet;
    public boolean showSingleMediaType;
    public int themeId;
    /**
     * This starts at 0 here, which is SCREEN_ORIENTATION_LANDSCAPE, whereas Matisse's reset sets
     * SCREEN_ORIENTATION_UNSPECIFIED.
     */
    public int orientation;
    public boolean countable;
    public int maxSelectable = 1;
    public boolean capture;
    public int spanCount = 3;
    public float thumbnailScale = 0.5f;
    public ImageEngine imageEngine;
    public boolean hasInited;
    public boolean showPreview = true;

    public static SelectionSpec getInstance() {
        return instance;
    }

    public static SelectionSpec getCleanInstance() {
        instance = new SelectionSpec();
        instance.hasInited = true;
        return instance;
    }
}
