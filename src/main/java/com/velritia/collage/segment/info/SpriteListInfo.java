package com.velritia.collage.segment.info;

/**
 * A list (group) of sprites.
 */
public class SpriteListInfo {
}
