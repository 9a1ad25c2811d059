/*
 * Lifecycle callbacks for views; ViewUtils calls onAttached on inflation and onRecycle on release.
 */
package com.velritia.collage.util.ui;

public interface ViewLifecycle {
    void onAttached();
    void onDetached();

    void onRecycle();

    void onRefresh();
}
