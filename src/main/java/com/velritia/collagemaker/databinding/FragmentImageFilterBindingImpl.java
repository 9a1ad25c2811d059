/*
 * Concrete binding for fragment_image_filter. At construction it walks the inflated view tree once
 * and places each view with a known id into a 33-slot array. It then hands those slots to the
 * parent constructor. The layout has no variables or expressions, so the dirty-flag methods only
 * record that a rebind was requested, and executeBindings merely clears that record.
 */
package com.velritia.collagemaker.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velritia.collage.ui.custom.filter.view.CVFilterFolderScrollView;
import com.velritia.collage.ui.custom.filter.view.CVFilterScrollView;
import com.velritia.collagemaker.R;

public class FragmentImageFilterBindingImpl extends FragmentImageFilterBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps each view id to its slot in the bindings array; slot 0 is kept for the root, so the ids
   * take slots 1 to 32.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slot numbers must match the indices read in the private constructor. For example, btn_apply
    // goes to slot 8 and the constructor passes bindings[8] as applyButton.
    sViewsWithIds.put(R.id.tab_layout_container, 1);
    sViewsWithIds.put(R.id.ly_filter_tab, 2);
    sViewsWithIds.put(R.id.filter_indicator, 3);
    sViewsWithIds.put(R.id.ly_glitch_tab, 4);
    sViewsWithIds.put(R.id.glitch_indicator, 5);
    sViewsWithIds.put(R.id.ly_adjust_tab, 6);
    sViewsWithIds.put(R.id.adjust_indicator, 7);
    sViewsWithIds.put(R.id.btn_apply, 8);
    sViewsWithIds.put(R.id.lsq_filter_bar, 9);
    sViewsWithIds.put(R.id.ly_adjust_container, 10);
    sViewsWithIds.put(R.id.hsv_adjust_view, 11);
    sViewsWithIds.put(R.id.ly_adjust_view, 12);
    sViewsWithIds.put(R.id.normal_filter_container, 13);
    sViewsWithIds.put(R.id.ly_filter_content, 14);
    sViewsWithIds.put(R.id.normal_filter_group_scroll_view, 15);
    sViewsWithIds.put(R.id.normal_sub_filter_container, 16);
    sViewsWithIds.put(R.id.normal_filter_scroll_view, 17);
    sViewsWithIds.put(R.id.normal_btn_filter_back, 18);
    sViewsWithIds.put(R.id.glitch_filter_container, 19);
    sViewsWithIds.put(R.id.glitch_filter_scroll_view, 20);
    sViewsWithIds.put(R.id.curve_tools_container, 21);
    sViewsWithIds.put(R.id.btn_rgb_component, 22);
    sViewsWithIds.put(R.id.iv_rgb, 23);
    sViewsWithIds.put(R.id.btn_red, 24);
    sViewsWithIds.put(R.id.iv_red, 25);
    sViewsWithIds.put(R.id.btn_green, 26);
    sViewsWithIds.put(R.id.iv_green, 27);
    sViewsWithIds.put(R.id.btn_blue, 28);
    sViewsWithIds.put(R.id.iv_blue, 29);
    sViewsWithIds.put(R.id.btn_curve_cancel, 30);
    sViewsWithIds.put(R.id.btn_curve_reset, 31);
    sViewsWithIds.put(R.id.btn_curve_ok, 32);
  }

  @NonNull
  private final RelativeLayout rootLayout;

  /**
   * Starts with every bit set, so hasPendingBindings reports true from the moment the object
   * exists, before the constructor's invalidateAll runs.
   */
  private long mDirtyFlags = -1L;

  public FragmentImageFilterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 33 is the slot count: the root at 0 plus the 32 id views registered above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 33, sIncludes, sViewsWithIds));
  }

  private FragmentImageFilterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Local field count 0 means no observable objects are watched, which is why onFieldChange
    // always returns false.
    super(bindingComponent, root, 0
        , (View) bindings[7]
        , (FrameLayout) bindings[8]
        , (FrameLayout) bindings[28]
        , (FrameLayout) bindings[30]
        , (FrameLayout) bindings[32]
        , (FrameLayout) bindings[31]
        , (FrameLayout) bindings[26]
        , (FrameLayout) bindings[24]
        , (FrameLayout) bindings[22]
        , (FrameLayout) bindings[21]
        , (View) bindings[3]
        , (FrameLayout) bindings[19]
        , (CVFilterScrollView) bindings[20]
        , (View) bindings[5]
        , (HorizontalScrollView) bindings[11]
        , (ImageView) bindings[29]
        , (ImageView) bindings[27]
        , (ImageView) bindings[25]
        , (ImageView) bindings[23]
        , (FrameLayout) bindings[9]
        , (FrameLayout) bindings[10]
        , (FrameLayout) bindings[6]
        , (LinearLayout) bindings[12]
        , (RelativeLayout) bindings[14]
        , (FrameLayout) bindings[2]
        , (FrameLayout) bindings[4]
        , (FrameLayout) bindings[18]
        , (FrameLayout) bindings[13]
        , (CVFilterFolderScrollView) bindings[15]
        , (CVFilterScrollView) bindings[17]
        , (FrameLayout) bindings[16]
        , (LinearLayout) bindings[1]
        );
    // Slot 0 is the root RelativeLayout; it has no public field.
    this.rootLayout = (RelativeLayout) bindings[0];
    // Clears the layout tag that mapBindings used to recognise the root during the walk.
    this.rootLayout.setTag(null);
    // Stores this binding on the root view, so a later bind on that view returns this instance
    // instead of building another.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x1 is the only flag this binding uses; it stands for a full rebind.
        mDirtyFlags = 0x1L;
    }
    // Asks the base class to schedule executeBindings rather than running it inline.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // True from construction until the first executeBindings, and again after each
        // invalidateAll until the next pass.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Accepts any variable id and stores nothing, since the layout declares no variables.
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
      // With no expressions to evaluate, a pass only resets the flags, so hasPendingBindings is
      // false afterwards.
      mDirtyFlags = 0;
    }
  }
}
