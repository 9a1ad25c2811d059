/*
 * Holds a named group of patterns. Its factories make the two built-in groups, each marked by a
 * type constant.
 */
package com.velritia.collage.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of patterns. The colour group and the mosaic group are built in and hold no patterns.
 */
public class PatternGroupInfo extends BaseResInfo {

    private static final int TYPE_COLOR = 1;
    private static final int TYPE_MOSAIC = 2;

    /**
     * Stays 0 for ordinary groups, so both isColor and isMosaic are false for them.
     */
    private int groupType;
    /**
     * Starts empty and is never null unless a caller passes null. The getter returns the list
     * itself, and the setter replaces the reference without copying.
     */
    private List<PatternInfo> bgInfos = new ArrayList<>();

    public static PatternGroupInfo colorInfo() {
        PatternGroupInfo info = new PatternGroupInfo();
        info.groupType = TYPE_COLOR;
        info.name = "color";
        return info;
    }

    public static PatternGroupInfo mosaicInfo() {
        PatternGroupInfo info = new PatternGroupInfo();
        info.groupType = TYPE_MOSAIC;
        info.name = "mosaic";
        return info;
    }

    public boolean isColor() {
        return groupType == TYPE_COLOR;
    }

    public boolean isMosaic() {
        return groupType == TYPE_MOSAIC;
    }

    public List<PatternInfo> getBgInfos() {
        return bgInfos;
    }

    public void setBgInfos(List<PatternInfo> bgInfos) {
        this.bgInfos = bgInfos;
    }
}
