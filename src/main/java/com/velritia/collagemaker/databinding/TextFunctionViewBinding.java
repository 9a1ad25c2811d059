/*
 * Gives typed access to the views of layout_text_function_view: buttons with icons, containers,
 * three seek bars and custom font, color and background views. The static inflate and bind methods
 * pass that layout id to ViewDataBinding and cast the result to this type. The subclass
 * TextFunctionViewBindingImpl finds each view by id, casts it to its declared class and passes it
 * to the protected constructor, which stores it in a public final field. The fields never change
 * after construction, so a new view tree needs a new binding.
 */
package com.velritia.collagemaker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.velritia.collage.ui.custom.TextSeekBar;
import com.velritia.collage.ui.custom.text.TextFontScrollView;
import com.velritia.collage.ui.custom.text.TextFontSizeSpacingView;
import com.velritia.collage.ui.custom.text.TextFontStyleAlignView;
import com.velritia.collage.ui.custom.text.TextStickerColorView;
import com.velritia.collage.view.compose.color.ColorScrollView;
import com.velritia.collage.view.compose.framebg.CollageBGScrollView;
import com.velritia.collage.view.compose.framebg.PatternGroupScrollView;
import com.velritia.collagemaker.R;

/**
 * Abstract, so instances come from a subclass that supplies the views through the protected
 * constructor.
 */
public abstract class TextFunctionViewBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout textAddButton;

  @NonNull
  public final FrameLayout textBgBackButton;

  /**
   * Declared as an ImageView, not a FrameLayout like the other Button fields; the subclass fills
   * it from slot 8, keyed by R.id.btn_text_bg_color.
   */
  @NonNull
  public final ImageView textBgColorButton;

  @NonNull
  public final FrameLayout textCloseButton;

  @NonNull
  public final FrameLayout textColorButton;

  @NonNull
  public final FrameLayout textFontButton;

  @NonNull
  public final FrameLayout textInputButton;

  @NonNull
  public final FrameLayout textSizeSpacingButton;

  @NonNull
  public final FrameLayout textStyleAlignButton;

  /**
   * Both this field and colorTextBgView are ColorScrollView: this one is slot 35
   * (R.id.color_scroll_view) and the other is slot 41 (R.id.color_text_bg_view). Their equal type
   * means a swap between them would still compile.
   */
  @NonNull
  public final ColorScrollView colorScrollView;

  @NonNull
  public final ColorScrollView colorTextBgView;

  @NonNull
  public final TextStickerColorView fontColorView;

  @NonNull
  public final TextFontScrollView fontScrollView;

  @NonNull
  public final TextFontSizeSpacingView fontSizeSpacingView;

  @NonNull
  public final TextFontStyleAlignView fontStyleAlignView;

  @NonNull
  public final ImageView textAddIcon;

  @NonNull
  public final ImageView textColorIcon;

  @NonNull
  public final ImageView textFontIcon;

  @NonNull
  public final ImageView textInputIcon;

  @NonNull
  public final ImageView textSizeSpacingIcon;

  @NonNull
  public final ImageView textStyleAlignIcon;

  @NonNull
  public final FrameLayout keyboardContainer;

  /**
   * The tree root at slot 0, typed RelativeLayout; the subclass clears its tag after mapping.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final LinearLayout colorParamView;

  /**
   * This field, shadowColorButton and strokeColorButton come from the lsq_ ids at slots 28, 30 and
   * 29, so their field order is not their slot order.
   */
  @NonNull
  public final ImageView fontColorButton;

  @NonNull
  public final ImageView shadowColorButton;

  @NonNull
  public final ImageView strokeColorButton;

  @NonNull
  public final LinearLayout colorContainer;

  @NonNull
  public final FrameLayout fontColorContainer;

  @NonNull
  public final FrameLayout fontContainer;

  @NonNull
  public final FrameLayout fontSizeSpacingContainer;

  @NonNull
  public final FrameLayout fontStyleAlignContainer;

  @NonNull
  public final FrameLayout seekBarContainer;

  @NonNull
  public final LinearLayout textActionContainer;

  @NonNull
  public final FrameLayout textBgColorView;

  @NonNull
  public final FrameLayout textBottomContainer;

  /**
   * The three TextSeekBar fields come from different slots: shadowSeekBar from 33, strokeSeekBar
   * from 34 and textBgSeekBar from 32.
   */
  @NonNull
  public final TextSeekBar shadowSeekBar;

  @NonNull
  public final TextSeekBar strokeSeekBar;

  @NonNull
  public final LinearLayout subTextBgViewContainer;

  @NonNull
  public final PatternGroupScrollView textBgGroupView;

  @NonNull
  public final CollageBGScrollView textBgPageView;

  @NonNull
  public final TextSeekBar textBgSeekBar;

  /**
   * Takes 42 views after the three base arguments, one for each slot 0 to 41 of the subclass's
   * array. Because they are positional and many neighbours share a type, the argument order here
   * and in the subclass's super call must change together. The subclass passes 0 as
   * _localFieldCount.
   */
  protected TextFunctionViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout textAddButton, FrameLayout textBgBackButton, ImageView textBgColorButton,
      FrameLayout textCloseButton, FrameLayout textColorButton, FrameLayout textFontButton,
      FrameLayout textInputButton, FrameLayout textSizeSpacingButton,
      FrameLayout textStyleAlignButton, ColorScrollView colorScrollView,
      ColorScrollView colorTextBgView, TextStickerColorView fontColorView,
      TextFontScrollView fontScrollView, TextFontSizeSpacingView fontSizeSpacingView,
      TextFontStyleAlignView fontStyleAlignView, ImageView textAddIcon, ImageView textColorIcon,
      ImageView textFontIcon, ImageView textInputIcon, ImageView textSizeSpacingIcon,
      ImageView textStyleAlignIcon, FrameLayout keyboardContainer, RelativeLayout rootLayout,
      LinearLayout colorParamView, ImageView fontColorButton, ImageView shadowColorButton,
      ImageView strokeColorButton, LinearLayout colorContainer, FrameLayout fontColorContainer,
      FrameLayout fontContainer, FrameLayout fontSizeSpacingContainer,
      FrameLayout fontStyleAlignContainer, FrameLayout seekBarContainer,
      LinearLayout textActionContainer, FrameLayout textBgColorView, FrameLayout textBottomContainer,
      TextSeekBar shadowSeekBar, TextSeekBar strokeSeekBar, LinearLayout subTextBgViewContainer,
      PatternGroupScrollView textBgGroupView, CollageBGScrollView textBgPageView,
      TextSeekBar textBgSeekBar) {
    super(_bindingComponent, _root, _localFieldCount);
    // Each field is assigned only here and is final, so it refers to the same view for the life of
    // the binding.
    this.textAddButton = textAddButton;
    this.textBgBackButton = textBgBackButton;
    this.textBgColorButton = textBgColorButton;
    this.textCloseButton = textCloseButton;
    this.textColorButton = textColorButton;
    this.textFontButton = textFontButton;
    this.textInputButton = textInputButton;
    this.textSizeSpacingButton = textSizeSpacingButton;
    this.textStyleAlignButton = textStyleAlignButton;
    this.colorScrollView = colorScrollView;
    this.colorTextBgView = colorTextBgView;
    this.fontColorView = fontColorView;
    this.fontScrollView = fontScrollView;
    this.fontSizeSpacingView = fontSizeSpacingView;
    this.fontStyleAlignView = fontStyleAlignView;
    this.textAddIcon = textAddIcon;
    this.textColorIcon = textColorIcon;
    this.textFontIcon = textFontIcon;
    this.textInputIcon = textInputIcon;
    this.textSizeSpacingIcon = textSizeSpacingIcon;
    this.textStyleAlignIcon = textStyleAlignIcon;
    this.keyboardContainer = keyboardContainer;
    this.rootLayout = rootLayout;
    this.colorParamView = colorParamView;
    this.fontColorButton = fontColorButton;
    this.shadowColorButton = shadowColorButton;
    this.strokeColorButton = strokeColorButton;
    this.colorContainer = colorContainer;
    this.fontColorContainer = fontColorContainer;
    this.fontContainer = fontContainer;
    this.fontSizeSpacingContainer = fontSizeSpacingContainer;
    this.fontStyleAlignContainer = fontStyleAlignContainer;
    this.seekBarContainer = seekBarContainer;
    this.textActionContainer = textActionContainer;
    this.textBgColorView = textBgColorView;
    this.textBottomContainer = textBottomContainer;
    this.shadowSeekBar = shadowSeekBar;
    this.strokeSeekBar = strokeSeekBar;
    this.subTextBgViewContainer = subTextBgViewContainer;
    this.textBgGroupView = textBgGroupView;
    this.textBgPageView = textBgPageView;
    this.textBgSeekBar = textBgSeekBar;
  }

  @NonNull
  public static TextFunctionViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component from DataBindingUtil.getDefaultComponent() with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The root supplies layout params for the inflated view, and attachToRoot decides whether that
   * view is also added to it.
   */
  @NonNull
  public static TextFunctionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TextFunctionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast relies on inflateInternal returning the binding generated for layout_text_function_view. Any
    // other layout id would fail at the cast.
    return (TextFunctionViewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_text_function_view, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static TextFunctionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with false leaves the view detached and without a parent's layout params.
    return (TextFunctionViewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_text_function_view, null, false, component);
  }

  /**
   * For a view already inflated from layout_text_function_view; it uses the default component.
   */
  public static TextFunctionViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TextFunctionViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on ViewDataBinding.bind returning the binding for this layout id.
    return (TextFunctionViewBinding) ViewDataBinding.bind(component, view, R.layout.layout_text_function_view);
  }
}
