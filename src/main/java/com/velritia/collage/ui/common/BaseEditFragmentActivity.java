package com.velritia.collage.ui.common;

import com.velritia.collage.util.ui.ProgressListener;

/**
 * A screen that hosts edit fragments (BaseLayoutFragment): it tells them its edit state and ends
 * or returns to its edit page for them.
 */
public class BaseEditFragmentActivity extends BaseActivity {
    /**
     * Null until setEditCallback is called.
     */
    protected ProgressListener editCallback;

    /** 0 while no edit page is open under the current page. */
    public int getEditState() {
        return 0;
    }

    /**
     * Does nothing here, and neither does openEditPage.
     */
    public void saveEdit() {
    }

    public void finishEdit() {
        // Ends the screen itself.
        finish();
    }

    public void openEditPage() {
    }

    public void setEditCallback(ProgressListener listener) {
        editCallback = listener;
    }
}
