/*
 * Gives typed access to the views of fragment_image_fit. These are a two-tab strip for background
 * and ratio with indicators, and a background container holding a ComposeModuleBgView. It also
 * holds the binding of an included ratio container layout. Every static inflate and bind method
 * passes the layout id to the data binding library, which builds the concrete binding and fills
 * these fields through the protected constructor.
 */
package com.velritia.collagemaker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.velritia.collage.view.compose.ComposeModuleBgView;
import com.velritia.collagemaker.R;

public abstract class FragmentImageFitBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout bgContainer;

  @NonNull
  public final View bgIndicator;

  @NonNull
  public final FrameLayout backgroundTabLayout;

  /**
   * A nested binding rather than a view: it belongs to the included layout_ratio_container and is
   * invalidated and executed together with this binding.
   */
  @NonNull
  public final RatioContainerBinding ratioContainerBinding;

  @NonNull
  public final FrameLayout ratioTabLayout;

  @NonNull
  public final View ratioIndicator;

  @NonNull
  public final LinearLayout tabLayoutContainer;

  @NonNull
  public final ComposeModuleBgView viewBackground;

  /**
   * Arguments are positional and must keep this order, matching the slots the subclass reads from
   * its bindings array.
   */
  protected FragmentImageFitBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout bgContainer, View bgIndicator, FrameLayout backgroundTabLayout,
      RatioContainerBinding ratioContainerBinding, FrameLayout ratioTabLayout,
      View ratioIndicator, LinearLayout tabLayoutContainer,
      ComposeModuleBgView viewBackground) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bgContainer = bgContainer;
    this.bgIndicator = bgIndicator;
    this.backgroundTabLayout = backgroundTabLayout;
    this.ratioContainerBinding = ratioContainerBinding;
    this.ratioTabLayout = ratioTabLayout;
    this.ratioIndicator = ratioIndicator;
    this.tabLayoutContainer = tabLayoutContainer;
    this.viewBackground = viewBackground;
  }

  /**
   * Inflates with no parent and without attaching, using the default component.
   */
  @NonNull
  public static FragmentImageFitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * When attachToRoot is true the inflated root is added to root; otherwise root only supplies
   * layout parameters.
   */
  @NonNull
  public static FragmentImageFitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentImageFitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_image_fit, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentImageFitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_image_fit, null, false, component);
  }

  /**
   * Binds a view already inflated from fragment_image_fit; the cast in the overload below assumes
   * that layout.
   */
  public static FragmentImageFitBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentImageFitBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentImageFitBinding)bind(component, view, R.layout.fragment_image_fit);
  }
}
