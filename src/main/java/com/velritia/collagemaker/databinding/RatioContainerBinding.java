/*
 * Exposes the views of layout_ratio_container as public final fields: twelve ratio buttons, each a
 * FrameLayout paired with an ImageView icon, plus the root frame, a horizontal scroll view, a
 * content row and a title. The static inflate and bind methods pass that layout id to
 * ViewDataBinding and cast the result to this type. RatioContainerBindingImpl finds each view by
 * id in the inflated tree and hands it to the protected constructor, which stores it once.
 */
package com.velritia.collagemaker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.velritia.collagemaker.R;

public abstract class RatioContainerBinding extends ViewDataBinding {
  /**
   * Filled from objects[5], keyed by R.id.btn_11, with ratio11Icon from objects[6] (R.id.iv_11);
   * every button and its icon sit in adjacent slots, the button at the odd slot and the icon at
   * the next one, up to btn_twitter at 27 and iv_twitter at 28.
   */
  @NonNull
  public final FrameLayout ratio11Button;

  @NonNull
  public final FrameLayout ratio12Button;

  @NonNull
  public final FrameLayout ratio169Button;

  @NonNull
  public final FrameLayout ratio23Button;

  @NonNull
  public final FrameLayout ratio32Button;

  @NonNull
  public final FrameLayout ratio34Button;

  @NonNull
  public final FrameLayout ratio43Button;

  @NonNull
  public final FrameLayout ratio45Button;

  @NonNull
  public final FrameLayout ratio54Button;

  @NonNull
  public final FrameLayout ratio916Button;

  @NonNull
  public final FrameLayout ratioFbButton;

  @NonNull
  public final FrameLayout ratioTwitterButton;

  @NonNull
  public final ImageView ratio11Icon;

  @NonNull
  public final ImageView ratio12Icon;

  @NonNull
  public final ImageView ratio169Icon;

  @NonNull
  public final ImageView ratio23Icon;

  @NonNull
  public final ImageView ratio32Icon;

  @NonNull
  public final ImageView ratio34Icon;

  @NonNull
  public final ImageView ratio43Icon;

  @NonNull
  public final ImageView ratio45Icon;

  @NonNull
  public final ImageView ratio54Icon;

  @NonNull
  public final ImageView ratio916Icon;

  @NonNull
  public final ImageView ratioFbIcon;

  @NonNull
  public final ImageView ratioTwitterIcon;

  /**
   * The root of the tree, taken from objects[0]; slot 1 holds a second FrameLayout that
   * RatioContainerBindingImpl keeps in its own private field and does not pass to this
   * constructor.
   */
  @NonNull
  public final FrameLayout rootLayout;

  /**
   * Slot 4 (R.id.ly_ratio_content), while ratioScrollView is slot 3 and titleText is slot 2.
   */
  @NonNull
  public final LinearLayout ratioContentContainer;

  @NonNull
  public final HorizontalScrollView ratioScrollView;

  @NonNull
  public final TextView titleText;

  /**
   * The 28 view arguments are positional and must match the order of the super call in
   * RatioContainerBindingImpl; 24 of them are FrameLayout or ImageView, so swapping two neighbours
   * still compiles but puts the wrong view in a field.
   */
  protected RatioContainerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout ratio11Button, FrameLayout ratio12Button, FrameLayout ratio169Button,
      FrameLayout ratio23Button, FrameLayout ratio32Button, FrameLayout ratio34Button,
      FrameLayout ratio43Button, FrameLayout ratio45Button, FrameLayout ratio54Button,
      FrameLayout ratio916Button, FrameLayout ratioFbButton, FrameLayout ratioTwitterButton,
      ImageView ratio11Icon, ImageView ratio12Icon, ImageView ratio169Icon, ImageView ratio23Icon,
      ImageView ratio32Icon, ImageView ratio34Icon, ImageView ratio43Icon, ImageView ratio45Icon,
      ImageView ratio54Icon, ImageView ratio916Icon, ImageView ratioFbIcon,
      ImageView ratioTwitterIcon, FrameLayout rootLayout, LinearLayout ratioContentContainer,
      HorizontalScrollView ratioScrollView, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ratio11Button = ratio11Button;
    this.ratio12Button = ratio12Button;
    this.ratio169Button = ratio169Button;
    this.ratio23Button = ratio23Button;
    this.ratio32Button = ratio32Button;
    this.ratio34Button = ratio34Button;
    this.ratio43Button = ratio43Button;
    this.ratio45Button = ratio45Button;
    this.ratio54Button = ratio54Button;
    this.ratio916Button = ratio916Button;
    this.ratioFbButton = ratioFbButton;
    this.ratioTwitterButton = ratioTwitterButton;
    this.ratio11Icon = ratio11Icon;
    this.ratio12Icon = ratio12Icon;
    this.ratio169Icon = ratio169Icon;
    this.ratio23Icon = ratio23Icon;
    this.ratio32Icon = ratio32Icon;
    this.ratio34Icon = ratio34Icon;
    this.ratio43Icon = ratio43Icon;
    this.ratio45Icon = ratio45Icon;
    this.ratio54Icon = ratio54Icon;
    this.ratio916Icon = ratio916Icon;
    this.ratioFbIcon = ratioFbIcon;
    this.ratioTwitterIcon = ratioTwitterIcon;
    this.rootLayout = rootLayout;
    this.ratioContentContainer = ratioContentContainer;
    this.ratioScrollView = ratioScrollView;
    this.titleText = titleText;
  }

  @NonNull
  public static RatioContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes the default binding component from DataBindingUtil.getDefaultComponent(), so this
    // overload behaves like the component-taking one with that default.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The root supplies layout params for the inflated view, and attachToRoot decides whether that
   * view is also added to it, as with LayoutInflater.inflate.
   */
  @NonNull
  public static RatioContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RatioContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast relies on ViewDataBinding.inflateInternal building a binding of this type for
    // layout_ratio_container. Passing any other layout id here would fail at the cast.
    return (RatioContainerBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_ratio_container, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static RatioContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with false leaves the inflated view detached and without layout params from a
    // parent.
    return (RatioContainerBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_ratio_container, null, false, component);
  }

  /**
   * For a view already inflated from layout_ratio_container; it uses the default component and
   * returns the binding cast to this type.
   */
  public static RatioContainerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RatioContainerBinding bind(@NonNull View view, @Nullable Object component) {
    return (RatioContainerBinding) ViewDataBinding.bind(component, view, R.layout.layout_ratio_container);
  }
}
