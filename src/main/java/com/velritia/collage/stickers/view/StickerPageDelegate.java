/*
 * Callbacks from the sticker panel to its host: a sticker or category was picked, the panel was
 * closed, or a refresh was requested.
 */
package com.velritia.collage.stickers.view;

import com.velritia.collage.stickers.info.StickerCategoryInfo;
import com.velritia.collage.stickers.info.StickerInfo;

public interface StickerPageDelegate {
    void onStickerSelected(StickerInfo info);
    void onCategorySelected(StickerCategoryInfo info);
    void onPanelClosed();
    void onRefresh();
}
