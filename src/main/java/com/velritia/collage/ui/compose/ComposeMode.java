/*
 * Three values naming the collage composition modes.
 */
package com.velritia.collage.ui.compose;

public enum ComposeMode {
    /**
     * 模板。
     */
    collageFrame,

    /**
     * 自由。
     */
    collageFree,

    /**
     * 连拼。
     */
    collageLink;
}
