package com.velritia.collagemaker.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.velritia.collagemaker.R;

/**
 * Concrete binding for the ratio layout. It declares no variables and observes no fields, so the
 * only dirty state is the single rebind flag.
 */
public class RatioContainerBindingImpl extends RatioContainerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps each view id to its slot in the array mapBindings fills. Slots 0 and 1 are absent because
        // they are taken by root views without a listed id. The array size passed to mapBindings must exceed
        // the largest slot.
        sViewsWithIds = new SparseIntArray();

        sViewsWithIds.put(R.id.tv_title, 2);
        sViewsWithIds.put(R.id.ratio_scroll_view, 3);
        sViewsWithIds.put(R.id.ly_ratio_content, 4);
        sViewsWithIds.put(R.id.btn_11, 5);
        sViewsWithIds.put(R.id.iv_11, 6);
        sViewsWithIds.put(R.id.btn_34, 7);
        sViewsWithIds.put(R.id.iv_34, 8);
        sViewsWithIds.put(R.id.btn_23, 9);
        sViewsWithIds.put(R.id.iv_23, 10);
        sViewsWithIds.put(R.id.btn_45, 11);
        sViewsWithIds.put(R.id.iv_45, 12);
        sViewsWithIds.put(R.id.btn_43, 13);
        sViewsWithIds.put(R.id.iv_43, 14);
        sViewsWithIds.put(R.id.btn_54, 15);
        sViewsWithIds.put(R.id.iv_54, 16);
        sViewsWithIds.put(R.id.btn_32, 17);
        sViewsWithIds.put(R.id.iv_32, 18);
        sViewsWithIds.put(R.id.btn_12, 19);
        sViewsWithIds.put(R.id.iv_12, 20);
        sViewsWithIds.put(R.id.btn_916, 21);
        sViewsWithIds.put(R.id.iv_916, 22);
        sViewsWithIds.put(R.id.btn_169, 23);
        sViewsWithIds.put(R.id.iv_169, 24);
        sViewsWithIds.put(R.id.btn_fb, 25);
        sViewsWithIds.put(R.id.iv_fb, 26);
        sViewsWithIds.put(R.id.btn_twitter, 27);
        sViewsWithIds.put(R.id.iv_twitter, 28);
    }

    @NonNull
    private final FrameLayout ratioRootLayout;

    /**
     * Starts as all bits set so the binding counts as dirty before invalidateAll runs. Bit 1 is the only
     * flag used: invalidateAll sets it, hasPendingBindings tests it, and executeBindings clears it.
     */
    private long pendingFlags = -1L;

    public RatioContainerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 29 slots cover indices 0 to 28. Adding an id above 28 to sViewsWithIds needs a larger
        // count, or mapBindings would write past the end of the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }

    private RatioContainerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] objects) {
        // The indices here must match the puts in the static block. For example, ratio11Button
        // reads slot 5, which is btn_11, and ratio11Icon reads slot 6, which is iv_11.
        super(bindingComponent, root, 0
                , (FrameLayout) objects[5]
                , (FrameLayout) objects[19]
                , (FrameLayout) objects[23]
                , (FrameLayout) objects[9]
                , (FrameLayout) objects[17]
                , (FrameLayout) objects[7]
                , (FrameLayout) objects[13]
                , (FrameLayout) objects[11]
                , (FrameLayout) objects[15]
                , (FrameLayout) objects[21]
                , (FrameLayout) objects[25]
                , (FrameLayout) objects[27]
                , (ImageView) objects[6]
                , (ImageView) objects[20]
                , (ImageView) objects[24]
                , (ImageView) objects[10]
                , (ImageView) objects[18]
                , (ImageView) objects[8]
                , (ImageView) objects[14]
                , (ImageView) objects[12]
                , (ImageView) objects[16]
                , (ImageView) objects[22]
                , (ImageView) objects[26]
                , (ImageView) objects[28]
                , (FrameLayout) objects[0]
                , (LinearLayout) objects[4]
                , (HorizontalScrollView) objects[3]
                , (TextView) objects[2]
        );
        // Clears the tag that held the layout marker during binding, so the view's tag is free for
        // app use.
        this.rootLayout.setTag(null);
        // Slot 1 is a second FrameLayout with no listed id. It is kept privately only so its tag
        // can be cleared too.
        this.ratioRootLayout = (FrameLayout) objects[1];
        this.ratioRootLayout.setTag(null);
        // Registers this binding on the root view, which lets the bind method find it again later.
        setRootTag(root);
        // Marks the binding dirty and asks for a pass, so the first bind still runs even though no
        // variables exist.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flag is shared with hasPendingBindings and executeBindings, which may run on another thread, so every access
        // happens under this lock.
        synchronized (this) {
            pendingFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero flag means a rebind is pending, including the initial -1.
            if (pendingFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts every variable id without storing anything, so setting an unknown variable never
        // reports failure.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The only work of a binding pass is to clear the pending flag, since no view
            // properties depend on variables.
            pendingFlags = 0;
        }
    }
}
