/*
 * Concrete binding for activity_story_collection. It maps the layout's views into a 7-slot array,
 * stores them through the parent constructor, and tracks a dirty flag for the rebind cycle. Slot 0
 * holds the root RelativeLayout, and slots 1 to 6 come from the id table. setVariable keeps
 * nothing and executeBindings only clears the flag, so a rebind leaves every view as it is.
 */
package com.velritia.collagemaker.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velritia.collagemaker.R;

public class ActivityStoryCollectionBindingImpl extends ActivityStoryCollectionBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts, so every slot is found within this tree.
        sIncludes = null;
        // Maps view id to slot index. For example, btn_back maps to slot 2, which the private
        // constructor passes first, as btnBack.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ly_top_nav, 1);
        sViewsWithIds.put(R.id.btn_back, 2);
        sViewsWithIds.put(R.id.tv_title, 3);
        sViewsWithIds.put(R.id.recycle_view, 4);
        sViewsWithIds.put(R.id.btn_preview, 5);
        sViewsWithIds.put(R.id.container_preview, 6);
    }
    // views
    @NonNull
    private final RelativeLayout rootLayout;
    /**
     * -1 counts as pending until the constructor's invalidateAll sets the flag to 1.
     */
    private long mDirtyFlags = -1L;

    public ActivityStoryCollectionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: the root at 0 plus the six mapped ids at 1 to 6.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivityStoryCollectionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the parent's field order, not slot order; the 0 means no observed fields.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.FrameLayout) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Stores this binding on the root so later lookups of this tree reuse it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock is shared with hasPendingBindings and executeBindings, which also touch the
        // flag.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is observed, so every change is reported as not handled.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flag is the whole rebind here; no view is touched.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

}
