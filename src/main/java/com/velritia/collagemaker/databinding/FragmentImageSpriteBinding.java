/*
 * Data binding for a layout with no bound views or variables: it only keeps a dirty flag so the
 * binding framework knows whether a rebind is pending, and each rebind just clears it.
 */
package com.velritia.collagemaker.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** Binding for R.layout.fragment_image_sprite; no code binds any of its views. */
public class FragmentImageSpriteBinding extends ViewDataBinding {
    /**
     * Starts with all bits set; the constructor then sets it to 1 through invalidateAll, and
     * executeBindings sets it back to 0.
     */
    private long mDirtyFlags = -1L;

    public FragmentImageSpriteBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Every variable id is accepted and ignored by returning true.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
