/*
 * Declares the data-binding contract for the beacons logs screen: eleven view fields, a protected
 * reference to the BeaconsLogsViewModel, and an abstract setter that subclasses implement to react
 * to it. The static inflate and bind methods hand the layout ID to ViewDataBinding, which creates
 * the concrete binding for that layout, and callers receive it typed as this class. Each
 * non-deprecated overload delegates to a deprecated overload that takes a binding component,
 * passing null for it.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.soldelio.R;
import com.soldelio.ui.beaconslogs.BeaconsLogsViewModel;

public abstract class FragmentBeaconsLogsBinding extends ViewDataBinding {
  @NonNull
  public final TextView fblLabelBuilding;

  @NonNull
  public final Button fblSendLogs;

  @NonNull
  public final TextInputEditText fblTiFilter;

  @NonNull
  public final Button fblToggleLogs;

  @NonNull
  public final TextView fblTvFloor;

  @NonNull
  public final TextView fblTvOutdoor;

  @NonNull
  public final Guideline guideline6;

  @NonNull
  public final RecyclerView listItems;

  @NonNull
  public final LinearLayout mapFrame;

  @NonNull
  public final TextInputLayout textInputLayout;

  @NonNull
  public final TextView textView9;

  /**
   * Current view model, possibly null, read through getVm.
   */
  protected BeaconsLogsViewModel mVm;

  /**
   * _localFieldCount tells the base class how many observable fields the subclass will track.
   */
  protected FragmentBeaconsLogsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView fblLabelBuilding, Button fblSendLogs, TextInputEditText fblTiFilter,
      Button fblToggleLogs, TextView fblTvFloor, TextView fblTvOutdoor, Guideline guideline6,
      RecyclerView listItems, LinearLayout mapFrame, TextInputLayout textInputLayout,
      TextView textView9) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fblLabelBuilding = fblLabelBuilding;
    this.fblSendLogs = fblSendLogs;
    this.fblTiFilter = fblTiFilter;
    this.fblToggleLogs = fblToggleLogs;
    this.fblTvFloor = fblTvFloor;
    this.fblTvOutdoor = fblTvOutdoor;
    this.guideline6 = guideline6;
    this.listItems = listItems;
    this.mapFrame = mapFrame;
    this.textInputLayout = textInputLayout;
    this.textView9 = textView9;
  }

  /**
   * Implementations store the model and schedule a rebind, so the views come to reflect its
   * values.
   */
  public abstract void setVm(@Nullable BeaconsLogsViewModel vm);

  @Nullable
  public BeaconsLogsViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static FragmentBeaconsLogsBinding inflate(@NonNull LayoutInflater inflater) {
    DataBindingUtil.getDefaultComponent();
    return inflate(inflater, null);
  }

  @NonNull
  public static FragmentBeaconsLogsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    DataBindingUtil.getDefaultComponent();
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  @Deprecated
  public static FragmentBeaconsLogsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding matching its ID; the cast relies
    // on that ID mapping to a subclass of this type.
    return (FragmentBeaconsLogsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_beacons_logs, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentBeaconsLogsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (FragmentBeaconsLogsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_beacons_logs, null, false, component);
  }

  public static FragmentBeaconsLogsBinding bind(@NonNull View view) {
    DataBindingUtil.getDefaultComponent();
    return bind(view, null);
  }

  @Deprecated
  public static FragmentBeaconsLogsBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view already inflated from this layout instead of inflating a new one.
    return (FragmentBeaconsLogsBinding)bind(component, view, R.layout.fragment_beacons_logs);
  }
}
