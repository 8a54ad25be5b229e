/*
 * Declares the typed handle for the vehicle list layout: five view references (a progress bar, the
 * list and three text labels) fixed at construction, plus the bindable string mTimeRefreshing,
 * whose setter a subclass implements. Every static helper targets R.layout.fragment_vehicles
 * through ViewDataBinding.inflateInternal or ViewDataBinding.bind, and the short overloads supply
 * DataBindingUtil.getDefaultComponent() before delegating.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.soldelio.R;

public abstract class FragmentVehiclesBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar fvPbLoading;

  @NonNull
  public final RecyclerView fvRvVehicles;

  @NonNull
  public final TextView fvTvAccessibilityReloadInfo;

  @NonNull
  public final TextView fvTvEmpty;

  @NonNull
  public final TextView fvTvReloadInfo;

  /**
   * Null until set; getTimeRefreshing reads it back, and the subclass formats the accessibility
   * label with it.
   */
  @Bindable
  protected String mTimeRefreshing;

  /**
   * Views must arrive in this parameter order, and _localFieldCount is forwarded unchanged to
   * ViewDataBinding.
   */
  protected FragmentVehiclesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar fvPbLoading, RecyclerView fvRvVehicles, TextView fvTvAccessibilityReloadInfo,
      TextView fvTvEmpty, TextView fvTvReloadInfo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fvPbLoading = fvPbLoading;
    this.fvRvVehicles = fvRvVehicles;
    this.fvTvAccessibilityReloadInfo = fvTvAccessibilityReloadInfo;
    this.fvTvEmpty = fvTvEmpty;
    this.fvTvReloadInfo = fvTvReloadInfo;
  }

  public abstract void setTimeRefreshing(@Nullable String timeRefreshing);

  @Nullable
  public String getTimeRefreshing() {
    return mTimeRefreshing;
  }

  @NonNull
  public static FragmentVehiclesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Defers to the deprecated overload with the default component and the caller's root and
    // attach flag.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentVehiclesBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the caller places the returned root itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentVehiclesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentVehiclesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id is fixed here for every inflate path.
    return ViewDataBinding.<FragmentVehiclesBinding>inflateInternal(inflater, R.layout.fragment_vehicles, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentVehiclesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentVehiclesBinding>inflateInternal(inflater, R.layout.fragment_vehicles, null, false, component);
  }

  @NonNull
  @Deprecated
  public static FragmentVehiclesBinding bind(@NonNull View view, @Nullable Object component) {
    // Narrows the base binding to this type; the cast holds only if the view comes from this
    // layout.
    return (FragmentVehiclesBinding)bind(component, view, R.layout.fragment_vehicles);
  }
}
