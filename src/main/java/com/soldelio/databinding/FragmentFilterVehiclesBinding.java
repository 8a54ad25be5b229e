/*
 * Declares the data-binding type for the fragment_filter_vehicles layout: three public view fields
 * and static factories that hand inflation and binding to the androidx.databinding ViewDataBinding
 * machinery. That machinery creates the concrete binding for the layout id. The non-deprecated
 * overloads forward a null component to the deprecated ones, which pass the layout id to
 * inflateInternal or to ViewDataBinding.bind.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.soldelio.R;

public abstract class FragmentFilterVehiclesBinding extends ViewDataBinding {
  @NonNull
  public final View divider;

  @NonNull
  public final TextView ffvFiltersDescription;

  @NonNull
  public final RecyclerView ffvVehiclesList;

  /**
   * _localFieldCount is the number of observed local fields the subclass tracks;
   * FragmentFilterVehiclesBindingImpl passes 0, and the three views arrive already resolved.
   */
  protected FragmentFilterVehiclesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View divider, TextView ffvFiltersDescription, RecyclerView ffvVehiclesList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.ffvFiltersDescription = ffvFiltersDescription;
    this.ffvVehiclesList = ffvVehiclesList;
  }

  @NonNull
  public static FragmentFilterVehiclesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    DataBindingUtil.getDefaultComponent();
    // Forwards with a null component to the four-argument overload, which does the actual
    // inflation with the fragment_filter_vehicles layout id.
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  public static FragmentFilterVehiclesBinding inflate(@NonNull LayoutInflater inflater) {
    DataBindingUtil.getDefaultComponent();
    return inflate(inflater, null);
  }

  @NonNull
  @Deprecated
  public static FragmentFilterVehiclesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout into root according to attachToRoot and returns the
    // binding for it, typed here by the explicit type argument.
    return ViewDataBinding.<FragmentFilterVehiclesBinding>inflateInternal(inflater, R.layout.fragment_filter_vehicles, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentFilterVehiclesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentFilterVehiclesBinding>inflateInternal(inflater, R.layout.fragment_filter_vehicles, null, false, component);
  }

  public static FragmentFilterVehiclesBinding bind(@NonNull View view) {
    DataBindingUtil.getDefaultComponent();
    return bind(view, null);
  }

  @Deprecated
  public static FragmentFilterVehiclesBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind is declared to return the general ViewDataBinding type, hence the cast
    // to this class.
    return (FragmentFilterVehiclesBinding)bind(component, view, R.layout.fragment_filter_vehicles);
  }
}
