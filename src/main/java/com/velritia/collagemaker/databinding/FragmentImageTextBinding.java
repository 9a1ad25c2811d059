/*
 * Wraps the fragment_image_text layout, whose only bound element is an included text function view
 * exposed as a nested binding. Every static inflate and bind method passes the layout id to the
 * data binding library, which builds the concrete binding and fills the field through the
 * protected constructor.
 */
package com.velritia.collagemaker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.velritia.collagemaker.R;

public abstract class FragmentImageTextBinding extends ViewDataBinding {
  /**
   * Binding of the included layout_text_function_view; its views are reached through this object,
   * not through fields here.
   */
  @NonNull
  public final TextFunctionViewBinding textFunctionBinding;

  /**
   * _localFieldCount counts the observable fields the binding tracks; the subclass passes 1, for
   * watching this nested binding.
   */
  protected FragmentImageTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextFunctionViewBinding textFunctionBinding) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textFunctionBinding = textFunctionBinding;
  }

  /**
   * Inflates with no parent and without attaching, using the default component.
   */
  @NonNull
  public static FragmentImageTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentImageTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentImageTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_image_text, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentImageTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_image_text, null, false, component);
  }

  /**
   * Binds a view that was already inflated from fragment_image_text; the cast below assumes that
   * layout.
   */
  public static FragmentImageTextBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentImageTextBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentImageTextBinding)bind(component, view, R.layout.fragment_image_text);
  }
}
