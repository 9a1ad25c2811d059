/*
 * Concrete binding for fragment_image_text. Its root holds one include and nothing else is mapped,
 * so its work is to create and link the nested text function binding and forward to it.
 * Invalidation, the pending check, the lifecycle owner and execution each reach the nested binding
 * as well. A change on the nested binding, watched as local field 0, marks this one dirty.
 */
package com.velritia.collagemaker.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.velritia.collagemaker.BR;
import com.velritia.collagemaker.R;

public class FragmentImageTextBindingImpl extends FragmentImageTextBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Two slots: 0 is the root RelativeLayout, which itself hosts the include, and 1 is the nested
    // binding.
    sIncludes = new ViewDataBinding.IncludedLayouts(2);
    sIncludes.setIncludes(0, new String[] {"layout_text_function_view"}, new int[] {1}, new int[] {R.layout.layout_text_function_view});
    // No other view has an id that needs a slot.
    sViewsWithIds = null;
  }

  @NonNull
  private final RelativeLayout rootLayout;

  private long mDirtyFlags = -1L;

  public FragmentImageTextBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private FragmentImageTextBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (TextFunctionViewBinding) bindings[1]
        );
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    // Links the nested binding so its rebind requests go through this binding.
    setContainedBinding(this.textFunctionBinding);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 is this binding's full-rebind flag; 0x1 records a change reported by the nested
        // binding.
        mDirtyFlags = 0x2L;
    }
    // Forwarded so a full refresh also reaches the text function views.
    textFunctionBinding.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Pending if either this binding or the nested one still has work to run.
    if (textFunctionBinding.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Gives the nested layout the same lifecycle owner as this one.
    textFunctionBinding.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeLayoutTextFunctionView((TextFunctionViewBinding) object, fieldId);
    }
    return false;
  }
  private boolean onChangeLayoutTextFunctionView(TextFunctionViewBinding LayoutTextFunctionView, int fieldId) {
    // Only a whole-object change, BR._all, marks this binding dirty.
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
    // The nested binding executes inside this pass, so the included views update together with
    // this binding.
    ViewDataBinding.executeBindingsOn(textFunctionBinding);
  }
}
