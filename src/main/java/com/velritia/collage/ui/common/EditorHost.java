package com.velritia.collage.ui.common;

import android.os.Bundle;

import com.velritia.collage.ui.tusdk.custom.EditResult;

/**
 * The editor that hosts the tool panels: a panel reports its end, or asks to open or close a panel.
 */
public interface EditorHost {
    void onEditFinished(String tag, boolean cancelled, EditResult result);

    /**
     * open chooses between opening and closing the panel named by tag.
     */
    void switchFragment(String tag, boolean open, Bundle args);
}
