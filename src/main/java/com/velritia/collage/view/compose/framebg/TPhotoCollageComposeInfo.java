package com.velritia.collage.view.compose.framebg;

import android.content.res.Resources;
import android.graphics.RectF;

import com.velritia.collage.model.BaseResInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One grid template: its cells as fractions of the collage (0..1), an oval mask flag and the
 * aspect ratio (height / width) it is shown at. Gap and radius are in px.
 */
public class TPhotoCollageComposeInfo extends BaseResInfo {
    public final List<RectF> cells = new ArrayList<>();
    public boolean ovalMask;
    private float aspectRatio = 1f;

    public float getDefaultGap() {
        // This is 4 dp in px at the system density; e.g. density 2.75 gives 11 px.
        return 4 * Resources.getSystem().getDisplayMetrics().density;
    }

    public float getRoundRadius() {
        // Always 0, so templates get square corners.
        return 0;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * The oval flag is the only mask info a template carries.
     */
    public boolean hasMaskInfo() {
        return ovalMask;
    }
}
