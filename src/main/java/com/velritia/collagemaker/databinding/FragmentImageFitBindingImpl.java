/*
 * Concrete binding for fragment_image_fit that owns one nested binding, for the included ratio
 * container. The constructor maps the view tree into ten slots, links the nested binding, then
 * invalidates. After that, invalidateAll, hasPendingBindings, setLifecycleOwner and
 * executeBindings each forward to the nested binding, so both refresh together. The nested binding
 * is also watched as local field 0, and a change to it marks this binding dirty.
 */
package com.velritia.collagemaker.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.velritia.collage.view.compose.ComposeModuleBgView;
import com.velritia.collagemaker.BR;
import com.velritia.collagemaker.R;

public class FragmentImageFitBindingImpl extends FragmentImageFitBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Ten slots: 0 is the root, 1 the FrameLayout holding the include, 2 the nested ratio binding,
    // and 3 to 9 the id views listed below.
    sIncludes = new ViewDataBinding.IncludedLayouts(10);
    // Declares that the view in slot 1 contains one include of layout_ratio_container, whose
    // binding is placed in slot 2.
    sIncludes.setIncludes(1, new String[] {"layout_ratio_container"}, new int[] {2}, new int[] {R.layout.layout_ratio_container});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tab_layout_container, 3);
    sViewsWithIds.put(R.id.ly_background_tab, 4);
    sViewsWithIds.put(R.id.bg_indicator, 5);
    sViewsWithIds.put(R.id.ly_ratio_tab, 6);
    sViewsWithIds.put(R.id.ratio_indicator, 7);
    sViewsWithIds.put(R.id.bg_container, 8);
    sViewsWithIds.put(R.id.view_background, 9);
  }

  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  private final FrameLayout layoutContainer;

  private long mDirtyFlags = -1L;

  public FragmentImageFitBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }

  private FragmentImageFitBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Local field count 1 reserves field 0 for observing the nested ratio binding.
    super(bindingComponent, root, 1
        , (FrameLayout) bindings[8]
        , (View) bindings[5]
        , (FrameLayout) bindings[4]
        , (RatioContainerBinding) bindings[2]
        , (FrameLayout) bindings[6]
        , (View) bindings[7]
        , (LinearLayout) bindings[3]
        , (ComposeModuleBgView) bindings[9]
        );
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    // Slot 1 wraps the include; it is kept only to clear its tag and has no public field.
    this.layoutContainer = (FrameLayout) bindings[1];
    this.layoutContainer.setTag(null);
    // Links the nested binding to this one so its rebind requests go through this binding.
    setContainedBinding(this.ratioContainerBinding);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 marks a full rebind of this binding; 0x1 is set only when the nested binding reports
        // a change.
        mDirtyFlags = 0x2L;
    }
    // The nested binding is invalidated as well, so a full refresh also reaches the ratio
    // container views.
    ratioContainerBinding.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Pending if either this binding or the nested one still has work.
    if (ratioContainerBinding.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Passes the same owner on, so the nested layout observes under the same lifecycle.
    ratioContainerBinding.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Accepts any id without storing it, since no variables are declared.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        // Local field 0 is the nested ratio binding registered through the local field count.
        return onChangeLayoutRatioContainer((RatioContainerBinding) object, fieldId);
    }
    return false;
  }
  private boolean onChangeLayoutRatioContainer(RatioContainerBinding LayoutRatioContainer, int fieldId) {
    // Only a whole-object change, BR._all, marks this binding dirty; any other field id returns
    // false.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
    // Flags are cleared first, then the nested binding runs its own pass, so one call refreshes
    // both layouts.
    ViewDataBinding.executeBindingsOn(ratioContainerBinding);
  }
}
