/*
 * Concrete binding for activity_photo_edit. It locates every view once, stores the views through
 * the abstract parent's constructor, and keeps a dirty flag that the ViewDataBinding rebind cycle
 * reads and clears. The static table maps view ids to slots in the array that mapBindings fills.
 * Slot 0 holds the root RelativeLayout, and slot 1 is found without an id. setVariable stores
 * nothing and executeBindings only resets the flag, so a rebind changes no view.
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

public class ActivityPhotoEditBindingImpl extends ActivityPhotoEditBinding {

    /**
     * No included layouts are listed, so mapBindings resolves every slot within this one view
     * tree.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Keys are view ids and values are slot indexes in the bindings array. For example,
        // ly_bottom_bar goes to slot 2, which the private constructor casts to View and passes as
        // lyBottomBar. Only slots 2 through 31 appear here; 0 and 1 do not.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ly_bottom_bar, 2);
        sViewsWithIds.put(R.id.layout_container, 3);
        sViewsWithIds.put(R.id.image_container, 4);
        sViewsWithIds.put(R.id.iv_src_view, 5);
        sViewsWithIds.put(R.id.drag_layout, 6);
        sViewsWithIds.put(R.id.iv_bg_view, 7);
        sViewsWithIds.put(R.id.iv_process_view, 8);
        sViewsWithIds.put(R.id.view_text_sticker, 9);
        sViewsWithIds.put(R.id.view_sticker, 10);
        sViewsWithIds.put(R.id.filter_config_view, 11);
        sViewsWithIds.put(R.id.filter_seek_bar, 12);
        sViewsWithIds.put(R.id.ly_bottom_parent, 13);
        sViewsWithIds.put(R.id.hsv_bottom_action, 14);
        sViewsWithIds.put(R.id.ly_bottom_action, 15);
        sViewsWithIds.put(R.id.ly_action_container, 16);
        sViewsWithIds.put(R.id.btn_bottom_cancel, 17);
        sViewsWithIds.put(R.id.btn_ab, 18);
        sViewsWithIds.put(R.id.nav_top, 19);
        sViewsWithIds.put(R.id.btn_back, 20);
        sViewsWithIds.put(R.id.lsq_doneButton, 21);
        sViewsWithIds.put(R.id.lsq_stepwrap, 22);
        sViewsWithIds.put(R.id.lsq_step_prev, 23);
        sViewsWithIds.put(R.id.lsq_step_next, 24);
        sViewsWithIds.put(R.id.curve_container, 25);
        sViewsWithIds.put(R.id.tone_curve_view, 26);
        sViewsWithIds.put(R.id.rl_front_panel, 27);
        sViewsWithIds.put(R.id.banner_native_view, 28);
        sViewsWithIds.put(R.id.filter_detail_view, 29);
        sViewsWithIds.put(R.id.ly_loading_container, 30);
        sViewsWithIds.put(R.id.pb_loading, 31);
    }
    // views
    @NonNull
    private final RelativeLayout rootLayout;
    /**
     * Starts at -1, with all bits set, so the binding counts as pending even before the
     * constructor's invalidateAll narrows the flag to 1.
     */
    private long mDirtyFlags = -1L;

    public ActivityPhotoEditBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 32 is the array size, slots 0 to 31: the root at 0, mainContainer at 1, and the 30 ids
        // in the table at 2 to 31.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds));
    }
    /**
     * Arguments follow the parent's field order, so the indexes jump around: the first is slot 28
     * for bannerNativeView, the next is slot 18 for btnAb. The 0 means no observed fields are
     * tracked.
     */
    private ActivityPhotoEditBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.litetools.ad.view.NativeView) bindings[28]
            , (android.widget.FrameLayout) bindings[18]
            , (android.widget.FrameLayout) bindings[20]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.FrameLayout) bindings[25]
            , (com.velritia.collage.view.DragFrameLayout) bindings[6]
            , (android.widget.FrameLayout) bindings[11]
            , (com.velritia.collage.ui.custom.filter.view.FilterDetailItemView) bindings[29]
            , (com.velritia.collage.ui.custom.TextSeekBar) bindings[12]
            , (android.widget.HorizontalScrollView) bindings[14]
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.FrameLayout) bindings[21]
            , (com.velritia.collage.view.TextButton) bindings[24]
            , (com.velritia.collage.view.TextButton) bindings[23]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.FrameLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[15]
            , (android.view.View) bindings[2]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.FrameLayout) bindings[30]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.FrameLayout) bindings[19]
            , (android.widget.ProgressBar) bindings[31]
            , (android.widget.RelativeLayout) bindings[27]
            , (com.velritia.collage.ui.adjust.ToneCurveView) bindings[26]
            , (com.velritia.collage.stickers.view.StickerComposeView) bindings[10]
            , (com.velritia.collage.ui.custom.text.TextStickerComposeView) bindings[9]
            );
        // mainContainer sits in slot 1, which the id table lacks, so mapBindings finds it by its
        // tag; the tag is reset to null once the reference is held.
        this.mainContainer.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Stores this binding on the root view, so later lookups of the same tree return this
        // instance instead of mapping the views again.
        setRootTag(root);
        // Marks the binding dirty and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The monitor guards mDirtyFlags, which hasPendingBindings and executeBindings also read
        // or write under the same lock.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Called after the lock is released, so scheduling the rebind never holds this monitor.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value, including the initial -1, reports pending work.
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
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

}
