/*
 * Holds typed references to the six views of the fragment_home_poster layout, and offers static
 * factories that inflate the layout or wrap a tree already built from it. The overloads without a
 * component use DataBindingUtil's default component and forward to the deprecated ones. Those call
 * ViewDataBinding, which creates the subclass registered for the layout id, and that subclass
 * fills the final fields through the protected constructor.
 */
package com.velritia.collagemaker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velritia.collagemaker.R;

public abstract class FragmentHomePosterBinding extends ViewDataBinding {

  /**
   * Each field is final and set once in the constructor; NonNull lets callers use it without null
   * checks.
   */
  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final FrameLayout ivImageContainer;

  @NonNull
  public final FrameLayout lyProgress;

  @NonNull
  public final ProgressBar pbDownload;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  /**
   * Parameters are in field-name order. ivImageContainer and lyProgress are both FrameLayouts, so
   * a swap between them would still compile.
   */
  protected FragmentHomePosterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivImage, FrameLayout ivImageContainer, FrameLayout lyProgress, ProgressBar pbDownload,
      RecyclerView recyclerView, SwipeRefreshLayout refreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivImage = ivImage;
    this.ivImageContainer = ivImageContainer;
    this.lyProgress = lyProgress;
    this.pbDownload = pbDownload;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
  }

  /**
   * Same as inflating with a null parent and no attachment.
   */
  @NonNull
  public static FragmentHomePosterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHomePosterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The cast assumes inflateInternal builds the binding class registered for
    // fragment_home_poster.
    return (FragmentHomePosterBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_home_poster, null, false, component);
  }

  /**
   * Fragments usually pass their container here. It supplies layout params even when attachToRoot
   * is false.
   */
  @NonNull
  public static FragmentHomePosterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHomePosterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (FragmentHomePosterBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_home_poster, root, attachToRoot, component);
  }

  /**
   * The view must belong to an inflated fragment_home_poster tree, since the lookup uses that
   * layout id.
   */
  public static FragmentHomePosterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentHomePosterBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentHomePosterBinding) ViewDataBinding.bind(component, view, R.layout.fragment_home_poster);
  }
}
