/*
 * Holds typed references to the six views of the activity_story_collection layout, and provides
 * static factories that inflate that layout or wrap an existing copy of it. Each factory without a
 * component fetches DataBindingUtil's default component and forwards to the deprecated overload.
 * That overload asks ViewDataBinding to build the subclass registered for the layout id, and the
 * subclass sets the final fields through the protected constructor.
 */
package com.velritia.collagemaker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collagemaker.R;

public abstract class ActivityStoryCollectionBinding extends ViewDataBinding {

  /**
   * Final fields are assigned once in the constructor; the NonNull marks let callers skip null
   * checks.
   */
  @NonNull
  public final FrameLayout btnBack;

  @NonNull
  public final ImageView btnPreview;

  @NonNull
  public final FrameLayout containerPreview;

  @NonNull
  public final FrameLayout lyTopNav;

  @NonNull
  public final RecyclerView recycleView;

  @NonNull
  public final TextView tvTitle;

  /**
   * Views arrive in field-name order. btnBack, containerPreview and lyTopNav are all FrameLayouts,
   * so swapping two of them would still compile.
   */
  protected ActivityStoryCollectionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout btnBack, ImageView btnPreview, FrameLayout containerPreview,
      FrameLayout lyTopNav, RecyclerView recycleView, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.btnPreview = btnPreview;
    this.containerPreview = containerPreview;
    this.lyTopNav = lyTopNav;
    this.recycleView = recycleView;
    this.tvTitle = tvTitle;
  }

  /**
   * Equivalent to inflating with no parent and without attaching.
   */
  @NonNull
  public static ActivityStoryCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityStoryCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The cast relies on inflateInternal returning the binding class registered for this layout
    // id.
    return (ActivityStoryCollectionBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_story_collection, null, false, component);
  }

  /**
   * root lends layout params to the inflated top view even when attachToRoot is false.
   */
  @NonNull
  public static ActivityStoryCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityStoryCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ActivityStoryCollectionBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_story_collection, root, attachToRoot, component);
  }

  /**
   * The view must come from an inflated activity_story_collection tree, because the lookup is
   * keyed by that layout id.
   */
  public static ActivityStoryCollectionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityStoryCollectionBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityStoryCollectionBinding) ViewDataBinding.bind(component, view, R.layout.activity_story_collection);
  }
}
