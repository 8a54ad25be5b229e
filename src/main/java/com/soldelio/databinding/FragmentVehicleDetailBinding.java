/*
 * Declares the typed handle for the vehicle detail layout: nineteen view references fixed at
 * construction, plus one bindable string, mTimeRefreshing, whose setter is left abstract for a
 * subclass to implement. Every static inflate and bind helper ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with the fixed layout
 * R.layout.fragment_vehicle_detail, so callers obtain instances through these helpers. The
 * overloads without a component argument fill it in from DataBindingUtil.getDefaultComponent() and
 * then delegate to the deprecated overloads that take one.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.soldelio.R;
import com.soldelio.ui.infocomponent.TrackingComponent;

public abstract class FragmentVehicleDetailBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout fvdCellDistance;

  @NonNull
  public final ConstraintLayout fvdCellRemainingTime;

  @NonNull
  public final TextView fvdDistance;

  @NonNull
  public final ImageView fvdIvReload1;

  @NonNull
  public final ImageView fvdIvReload2;

  @NonNull
  public final TextView fvdLine1;

  @NonNull
  public final TextView fvdLine2;

  @NonNull
  public final TextView fvdLine3;

  @NonNull
  public final TextView fvdLine4;

  @NonNull
  public final ProgressBar fvdPbLoading;

  @NonNull
  public final ConstraintLayout fvdRoute;

  @NonNull
  public final ConstraintLayout fvdSchedule;

  @NonNull
  public final TextView fvdTime;

  @NonNull
  public final TrackingComponent fvdTracking;

  @NonNull
  public final TextView fvdTvAccesibilityReloadInfo;

  @NonNull
  public final TextView fvdTvReloadInfo;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ScrollView nestedScrollView;

  @NonNull
  public final ImageView scheduleArrow;

  /**
   * Backing value for the bindable timeRefreshing property; it is null until a setter assigns it,
   * and getTimeRefreshing returns it unchanged.
   */
  @Bindable
  protected String mTimeRefreshing;

  /**
   * Takes the root view and one already-resolved child view per public field, stored in the order
   * given, so a subclass must pass them in exactly this parameter order; _localFieldCount goes
   * unchanged to the ViewDataBinding constructor.
   */
  protected FragmentVehicleDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout fvdCellDistance, ConstraintLayout fvdCellRemainingTime, TextView fvdDistance,
      ImageView fvdIvReload1, ImageView fvdIvReload2, TextView fvdLine1, TextView fvdLine2,
      TextView fvdLine3, TextView fvdLine4, ProgressBar fvdPbLoading, ConstraintLayout fvdRoute,
      ConstraintLayout fvdSchedule, TextView fvdTime, TrackingComponent fvdTracking,
      TextView fvdTvAccesibilityReloadInfo, TextView fvdTvReloadInfo, ImageView imageView,
      ScrollView nestedScrollView, ImageView scheduleArrow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fvdCellDistance = fvdCellDistance;
    this.fvdCellRemainingTime = fvdCellRemainingTime;
    this.fvdDistance = fvdDistance;
    this.fvdIvReload1 = fvdIvReload1;
    this.fvdIvReload2 = fvdIvReload2;
    this.fvdLine1 = fvdLine1;
    this.fvdLine2 = fvdLine2;
    this.fvdLine3 = fvdLine3;
    this.fvdLine4 = fvdLine4;
    this.fvdPbLoading = fvdPbLoading;
    this.fvdRoute = fvdRoute;
    this.fvdSchedule = fvdSchedule;
    this.fvdTime = fvdTime;
    this.fvdTracking = fvdTracking;
    this.fvdTvAccesibilityReloadInfo = fvdTvAccesibilityReloadInfo;
    this.fvdTvReloadInfo = fvdTvReloadInfo;
    this.imageView = imageView;
    this.nestedScrollView = nestedScrollView;
    this.scheduleArrow = scheduleArrow;
  }

  /**
   * Left abstract so the concrete binding can record the value and schedule a rebind of the views
   * that depend on it.
   */
  public abstract void setTimeRefreshing(@Nullable String timeRefreshing);

  @Nullable
  public String getTimeRefreshing() {
    return mTimeRefreshing;
  }

  @NonNull
  public static FragmentVehicleDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default binding component, then defers to the deprecated four-argument overload
    // with the same root and attach flag.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentVehicleDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must add the returned root to a
    // hierarchy itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentVehicleDetailBinding bind(@NonNull View view) {
    // Binds to a view already inflated from this layout instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentVehicleDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate path ends here with the layout id fixed, and the explicit type argument types
    // the returned binding.
    return ViewDataBinding.<FragmentVehicleDetailBinding>inflateInternal(inflater, R.layout.fragment_vehicle_detail, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentVehicleDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentVehicleDetailBinding>inflateInternal(inflater, R.layout.fragment_vehicle_detail, null, false, component);
  }

  @NonNull
  @Deprecated
  public static FragmentVehicleDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind returns the base type, so the cast narrows it; it holds only when the
    // view was inflated from this layout.
    return (FragmentVehicleDetailBinding)bind(component, view, R.layout.fragment_vehicle_detail);
  }
}
