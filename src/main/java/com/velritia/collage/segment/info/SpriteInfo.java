package com.velritia.collage.segment.info;

/**
 * One cut-out sprite, known by its resource id.
 */
public class SpriteInfo {
    /**
     * The only field; this class carries nothing but the id.
     */
    public int resId;
}
