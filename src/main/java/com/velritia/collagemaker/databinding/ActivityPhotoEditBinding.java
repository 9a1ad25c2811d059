/*
 * Holds typed references to the views of the activity_photo_edit layout, and offers static
 * factories that either inflate that layout or attach to a copy that is already inflated. Every
 * factory goes through ViewDataBinding, which builds the subclass registered for this layout id
 * and hands it the located views. That subclass passes each view into the protected constructor,
 * which fills the public final fields once. Overloads without a component argument fetch
 * DataBindingUtil's default component and forward to the deprecated overload that takes one, so
 * both paths end in the same inflateInternal or bind call.
 */
package com.velritia.collagemaker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.litetools.ad.view.NativeView;
import com.velritia.collage.stickers.view.StickerComposeView;
import com.velritia.collage.ui.adjust.ToneCurveView;
import com.velritia.collage.ui.custom.TextSeekBar;
import com.velritia.collage.ui.custom.filter.view.FilterDetailItemView;
import com.velritia.collage.ui.custom.text.TextStickerComposeView;
import com.velritia.collage.view.DragFrameLayout;
import com.velritia.collage.view.TextButton;
import com.velritia.collagemaker.R;

/**
 * Declared abstract: callers get instances only from the factory methods below, which return the
 * subclass that ViewDataBinding picks for this layout.
 */
public abstract class ActivityPhotoEditBinding extends ViewDataBinding {

  /**
   * Each view field is final and set only in the constructor; the NonNull marks let callers read
   * these fields without null checks.
   */
  @NonNull
  public final NativeView bannerNativeView;

  @NonNull
  public final FrameLayout btnAb;

  @NonNull
  public final FrameLayout btnBack;

  @NonNull
  public final ImageView btnBottomCancel;

  @NonNull
  public final FrameLayout curveContainer;

  @NonNull
  public final DragFrameLayout dragLayout;

  @NonNull
  public final FrameLayout filterConfigView;

  @NonNull
  public final FilterDetailItemView filterDetailView;

  @NonNull
  public final TextSeekBar filterSeekBar;

  @NonNull
  public final HorizontalScrollView hsvBottomAction;

  @NonNull
  public final FrameLayout imageContainer;

  @NonNull
  public final ImageView ivBgView;

  @NonNull
  public final ImageView ivProcessView;

  @NonNull
  public final ImageView ivSrcView;

  @NonNull
  public final FrameLayout layoutContainer;

  @NonNull
  public final FrameLayout lsqDoneButton;

  @NonNull
  public final TextButton lsqStepNext;

  @NonNull
  public final TextButton lsqStepPrev;

  @NonNull
  public final LinearLayout lsqStepwrap;

  @NonNull
  public final FrameLayout lyActionContainer;

  @NonNull
  public final LinearLayout lyBottomAction;

  /**
   * Typed as plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View lyBottomBar;

  @NonNull
  public final RelativeLayout lyBottomParent;

  @NonNull
  public final FrameLayout lyLoadingContainer;

  @NonNull
  public final FrameLayout mainContainer;

  @NonNull
  public final FrameLayout navTop;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final RelativeLayout rlFrontPanel;

  @NonNull
  public final ToneCurveView toneCurveView;

  @NonNull
  public final StickerComposeView viewSticker;

  @NonNull
  public final TextStickerComposeView viewTextSticker;

  /**
   * The view arguments come in field-name order, not layout order. A subclass must pass them in
   * exactly this sequence, because many share a type, such as FrameLayout or ImageView, and a
   * swapped pair would still compile. _localFieldCount is the number of observed fields the base
   * class tracks.
   */
  protected ActivityPhotoEditBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NativeView bannerNativeView, FrameLayout btnAb, FrameLayout btnBack, ImageView btnBottomCancel,
      FrameLayout curveContainer, DragFrameLayout dragLayout, FrameLayout filterConfigView,
      FilterDetailItemView filterDetailView, TextSeekBar filterSeekBar,
      HorizontalScrollView hsvBottomAction, FrameLayout imageContainer, ImageView ivBgView,
      ImageView ivProcessView, ImageView ivSrcView, FrameLayout layoutContainer,
      FrameLayout lsqDoneButton, TextButton lsqStepNext, TextButton lsqStepPrev,
      LinearLayout lsqStepwrap, FrameLayout lyActionContainer, LinearLayout lyBottomAction,
      View lyBottomBar, RelativeLayout lyBottomParent, FrameLayout lyLoadingContainer,
      FrameLayout mainContainer, FrameLayout navTop, ProgressBar pbLoading,
      RelativeLayout rlFrontPanel, ToneCurveView toneCurveView, StickerComposeView viewSticker,
      TextStickerComposeView viewTextSticker) {
    // The base class records the component, the root and the observed-field count before any view
    // field is assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.bannerNativeView = bannerNativeView;
    this.btnAb = btnAb;
    this.btnBack = btnBack;
    this.btnBottomCancel = btnBottomCancel;
    this.curveContainer = curveContainer;
    this.dragLayout = dragLayout;
    this.filterConfigView = filterConfigView;
    this.filterDetailView = filterDetailView;
    this.filterSeekBar = filterSeekBar;
    this.hsvBottomAction = hsvBottomAction;
    this.imageContainer = imageContainer;
    this.ivBgView = ivBgView;
    this.ivProcessView = ivProcessView;
    this.ivSrcView = ivSrcView;
    this.layoutContainer = layoutContainer;
    this.lsqDoneButton = lsqDoneButton;
    this.lsqStepNext = lsqStepNext;
    this.lsqStepPrev = lsqStepPrev;
    this.lsqStepwrap = lsqStepwrap;
    this.lyActionContainer = lyActionContainer;
    this.lyBottomAction = lyBottomAction;
    this.lyBottomBar = lyBottomBar;
    this.lyBottomParent = lyBottomParent;
    this.lyLoadingContainer = lyLoadingContainer;
    this.mainContainer = mainContainer;
    this.navTop = navTop;
    this.pbLoading = pbLoading;
    this.rlFrontPanel = rlFrontPanel;
    this.toneCurveView = toneCurveView;
    this.viewSticker = viewSticker;
    this.viewTextSticker = viewTextSticker;
  }

  /**
   * Same result as inflate(inflater, null, false): the view tree gets no parent, so the top view
   * receives no layout params from a container.
   */
  @NonNull
  public static ActivityPhotoEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPhotoEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The cast depends on inflateInternal building the binding class registered for this layout
    // id; a different class there would throw ClassCastException.
    return (ActivityPhotoEditBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_photo_edit, null, false, component);
  }

  /**
   * root supplies layout params for the inflated top view even when attachToRoot is false; when
   * attachToRoot is true, the tree is also added to root.
   */
  @NonNull
  public static ActivityPhotoEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPhotoEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Both parent-aware overloads end here, with the layout id fixed to activity_photo_edit.
    return (ActivityPhotoEditBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_photo_edit, root, attachToRoot, component);
  }

  /**
   * Wraps a view tree that was already inflated from activity_photo_edit. The lookup is keyed by
   * that layout id, so a view from another layout does not yield this binding.
   */
  public static ActivityPhotoEditBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPhotoEditBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityPhotoEditBinding) ViewDataBinding.bind(component, view, R.layout.activity_photo_edit);
  }
}
