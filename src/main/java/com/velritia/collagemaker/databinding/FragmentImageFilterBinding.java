/*
 * Exposes typed references to each view with an id in the fragment_image_filter layout. These are
 * a tab strip with filter, glitch and adjust tabs and their indicators, the filter and glitch
 * scroll views, a horizontal adjust strip, and a curve tool panel with channel buttons, icons and
 * cancel, reset and ok buttons. Every static inflate and bind method passes the layout id to the
 * data binding library, which creates the concrete binding. That binding fills the final fields
 * through the protected constructor. The layout declares no data variables, so callers use this
 * class only to reach views after inflation.
 */
package com.velritia.collagemaker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.velritia.collage.ui.custom.filter.view.CVFilterFolderScrollView;
import com.velritia.collage.ui.custom.filter.view.CVFilterScrollView;
import com.velritia.collagemaker.R;

/**
 * Abstract so the layout-specific subclass decides how views are located; callers that only need
 * the views should hold this type.
 */
public abstract class FragmentImageFilterBinding extends ViewDataBinding {
  /**
   * Each field is assigned exactly once, in the constructor. Names differ from the layout ids in
   * places: applyButton holds btn_apply, filterTabLayout holds ly_filter_tab and normalBackButton
   * holds normal_btn_filter_back.
   */
  @NonNull
  public final View adjustIndicator;

  @NonNull
  public final FrameLayout applyButton;

  @NonNull
  public final FrameLayout blueButton;

  @NonNull
  public final FrameLayout curveCancelButton;

  @NonNull
  public final FrameLayout curveOkButton;

  @NonNull
  public final FrameLayout curveResetButton;

  @NonNull
  public final FrameLayout greenButton;

  @NonNull
  public final FrameLayout redButton;

  /**
   * Holds the view with id btn_rgb_component; it sits beside the red, green and blue channel
   * buttons in the curve tool panel.
   */
  @NonNull
  public final FrameLayout rgbButton;

  @NonNull
  public final FrameLayout curveToolsContainer;

  @NonNull
  public final View filterIndicator;

  @NonNull
  public final FrameLayout glitchFilterContainer;

  @NonNull
  public final CVFilterScrollView glitchFilterScrollView;

  @NonNull
  public final View glitchIndicator;

  @NonNull
  public final HorizontalScrollView hsvAdjustView;

  @NonNull
  public final ImageView blueIcon;

  @NonNull
  public final ImageView greenIcon;

  @NonNull
  public final ImageView redIcon;

  @NonNull
  public final ImageView rgbIcon;

  @NonNull
  public final FrameLayout lsqFilterBar;

  @NonNull
  public final FrameLayout adjustContainer;

  @NonNull
  public final FrameLayout adjustTabLayout;

  @NonNull
  public final LinearLayout adjustViewLayout;

  @NonNull
  public final RelativeLayout filterContentLayout;

  @NonNull
  public final FrameLayout filterTabLayout;

  @NonNull
  public final FrameLayout glitchTabLayout;

  @NonNull
  public final FrameLayout normalBackButton;

  @NonNull
  public final FrameLayout normalFilterContainer;

  @NonNull
  public final CVFilterFolderScrollView normalFilterGroupScrollView;

  @NonNull
  public final CVFilterScrollView normalFilterScrollView;

  @NonNull
  public final FrameLayout normalSubFilterContainer;

  @NonNull
  public final LinearLayout tabLayoutContainer;

  /**
   * Arguments are positional and must arrive in exactly this order, because the subclass passes
   * them straight from its bindings array. Most share the FrameLayout type, so swapping two would
   * still compile but wire the wrong view into a field. _localFieldCount is the number of
   * observable fields the binding tracks; the filter subclass passes 0.
   */
  protected FragmentImageFilterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View adjustIndicator, FrameLayout applyButton, FrameLayout blueButton,
      FrameLayout curveCancelButton, FrameLayout curveOkButton, FrameLayout curveResetButton,
      FrameLayout greenButton, FrameLayout redButton, FrameLayout rgbButton,
      FrameLayout curveToolsContainer, View filterIndicator, FrameLayout glitchFilterContainer,
      CVFilterScrollView glitchFilterScrollView, View glitchIndicator,
      HorizontalScrollView hsvAdjustView, ImageView blueIcon, ImageView greenIcon,
      ImageView redIcon, ImageView rgbIcon, FrameLayout lsqFilterBar, FrameLayout adjustContainer,
      FrameLayout adjustTabLayout, LinearLayout adjustViewLayout, RelativeLayout filterContentLayout,
      FrameLayout filterTabLayout, FrameLayout glitchTabLayout, FrameLayout normalBackButton,
      FrameLayout normalFilterContainer, CVFilterFolderScrollView normalFilterGroupScrollView,
      CVFilterScrollView normalFilterScrollView, FrameLayout normalSubFilterContainer,
      LinearLayout tabLayoutContainer) {
    // The base binding must be set up before any view field is stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.adjustIndicator = adjustIndicator;
    this.applyButton = applyButton;
    this.blueButton = blueButton;
    this.curveCancelButton = curveCancelButton;
    this.curveOkButton = curveOkButton;
    this.curveResetButton = curveResetButton;
    this.greenButton = greenButton;
    this.redButton = redButton;
    this.rgbButton = rgbButton;
    this.curveToolsContainer = curveToolsContainer;
    this.filterIndicator = filterIndicator;
    this.glitchFilterContainer = glitchFilterContainer;
    this.glitchFilterScrollView = glitchFilterScrollView;
    this.glitchIndicator = glitchIndicator;
    this.hsvAdjustView = hsvAdjustView;
    this.blueIcon = blueIcon;
    this.greenIcon = greenIcon;
    this.redIcon = redIcon;
    this.rgbIcon = rgbIcon;
    this.lsqFilterBar = lsqFilterBar;
    this.adjustContainer = adjustContainer;
    this.adjustTabLayout = adjustTabLayout;
    this.adjustViewLayout = adjustViewLayout;
    this.filterContentLayout = filterContentLayout;
    this.filterTabLayout = filterTabLayout;
    this.glitchTabLayout = glitchTabLayout;
    this.normalBackButton = normalBackButton;
    this.normalFilterContainer = normalFilterContainer;
    this.normalFilterGroupScrollView = normalFilterGroupScrollView;
    this.normalFilterScrollView = normalFilterScrollView;
    this.normalSubFilterContainer = normalSubFilterContainer;
    this.tabLayoutContainer = tabLayoutContainer;
  }

  /**
   * Inflates with no parent and without attaching, using the library's default component; the
   * caller must add the returned binding's root to a view hierarchy.
   */
  @NonNull
  public static FragmentImageFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * root only supplies layout parameters for the inflated root unless attachToRoot is true, in
   * which case the inflated view is also added to root.
   */
  @NonNull
  public static FragmentImageFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentImageFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.fragment_image_filter and returns the binding for it, cast
    // to this type.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_image_filter, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentImageFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with a null parent and attachToRoot false.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_image_filter, null, false, component);
  }

  /**
   * Used on a view already inflated from this layout, for example a fragment's existing root,
   * instead of inflating again.
   */
  public static FragmentImageFilterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentImageFilterBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of a fragment_image_filter layout.
    return (FragmentImageFilterBinding)bind(component, view, R.layout.fragment_image_filter);
  }
}
