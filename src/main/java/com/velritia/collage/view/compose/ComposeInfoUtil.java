/*
 * Static helpers that give the collage compose screen its starting values: the first layout
 * template for a ratio and photo count, a default ratio index of 0, and the white background
 * pattern from a new BackgroundGridsManager.
 */
package com.velritia.collage.view.compose;

import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.view.compose.framebg.TPhotoCollageComposeInfo;
import templates.TemplateProvider;

import java.util.List;

/**
 * ComposeInfoUtil
 */

public class ComposeInfoUtil {

    /**
     * Returns null instead of throwing when no template matches, so callers must check the result.
     */
    public static TPhotoCollageComposeInfo queryFirstComposeInfo(int ratio, int photosCount) {
        TemplateProvider templateProvider = new TemplateProvider();
        List<TPhotoCollageComposeInfo> composeInfos = templateProvider.getComposeInfos(ratio, photosCount);
        if (composeInfos.size() > 0) {
            return composeInfos.get(0);
        } else {
            return null;
        }
    }

    public static int getDefaultRatioIndex() {
        return 0;
    }

    public static PatternInfo getDefaultPattern() {
        BackgroundGridsManager bgManager = new BackgroundGridsManager();
        return bgManager.getWhitePattern();
    }
}
