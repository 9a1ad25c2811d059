/*
 * Callbacks that return a finished bitmap and report undo and redo availability.
 */
package com.velritia.collage.ui.smudge;

import android.graphics.Bitmap;

public interface OperateDelegate {
    public void onBitmapSelected(Bitmap bitmap);

    public void onUndoRedoStateChanged(boolean canUndo, boolean canRedo);
}
