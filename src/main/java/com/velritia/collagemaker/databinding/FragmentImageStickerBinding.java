/*
 * Data binding for the sticker panel layout that exposes its one id-bearing view, the sticker
 * list, as a typed field; nothing else is bound. inflate has the framework inflate the layout and
 * build this class, mapBindings collects the root's views into an array indexed as sViewsWithIds
 * says, and the constructor takes the list from it. Rebinds only clear the dirty flag.
 */
package com.velritia.collagemaker.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.velritia.collage.stickers.view.StickerPageScrollView;
import com.velritia.collagemaker.R;

/** Binding for R.layout.fragment_image_sticker, the sticker panel of the photo editor. */
public class FragmentImageStickerBinding extends ViewDataBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The list view goes to slot 1 of the two-slot array that mapBindings fills, and the
        // constructor reads it from that same index, so the id map, the array size and the cast
        // must change together.
        sViewsWithIds.put(R.id.sticker_list_view, 1);
    }

    @NonNull
    public final StickerPageScrollView stickerListView;

    private long mDirtyFlags = -1L;

    public FragmentImageStickerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }

    private FragmentImageStickerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.stickerListView = (StickerPageScrollView) bindings[1];
        // The root's own tag is cleared before setRootTag records this binding on the root view.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static FragmentImageStickerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflateInternal(inflater, R.layout.fragment_image_sticker, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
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
