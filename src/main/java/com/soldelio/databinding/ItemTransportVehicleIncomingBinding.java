/*
 * Gives typed access to the six text views of the incoming-vehicle row and offers ways to create
 * it. The inflate methods build the row from its layout, and the bind methods wrap a row that
 * already exists. Every path ends in the library's inflateInternal or bind with this row's layout
 * id, which produces the concrete binding.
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

import com.soldelio.R;

/**
 * Data binding base for R.layout.item_transport_vehicle_incoming: one row for an incoming vehicle
 * or a static schedule.
 */
public abstract class ItemTransportVehicleIncomingBinding extends ViewDataBinding {
  @NonNull
  public final TextView vTvContent;

  @NonNull
  public final TextView vTvHeader;

  @NonNull
  public final TextView vTvSource;

  @NonNull
  public final TextView vTvSubContent1;

  @NonNull
  public final TextView vTvSubContent2;

  @NonNull
  public final TextView vTvTime;

  /**
   * Views are passed in alphabetical order of their field names, not in layout order, and the
   * subclass constructor follows that order.
   */
  protected ItemTransportVehicleIncomingBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView vTvContent, TextView vTvHeader, TextView vTvSource,
      TextView vTvSubContent1, TextView vTvSubContent2, TextView vTvTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.vTvContent = vTvContent;
    this.vTvHeader = vTvHeader;
    this.vTvSource = vTvSource;
    this.vTvSubContent1 = vTvSubContent1;
    this.vTvSubContent2 = vTvSubContent2;
    this.vTvTime = vTvTime;
  }

  @NonNull
  public static ItemTransportVehicleIncomingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The result is discarded; the call only reads the app-wide default component, and null is
    // then passed on as the component.
    DataBindingUtil.getDefaultComponent();
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  public static ItemTransportVehicleIncomingBinding inflate(@NonNull LayoutInflater inflater) {
    DataBindingUtil.getDefaultComponent();
    return inflate(inflater, null);
  }

  @NonNull
  @Deprecated
  public static ItemTransportVehicleIncomingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the row is added to root at once; with false, root only supplies
    // layout parameters, so a list adapter can add the row later.
    return ViewDataBinding.<ItemTransportVehicleIncomingBinding>inflateInternal(inflater, R.layout.item_transport_vehicle_incoming, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ItemTransportVehicleIncomingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemTransportVehicleIncomingBinding>inflateInternal(inflater, R.layout.item_transport_vehicle_incoming, null, false, component);
  }

  /**
   * The view must have been inflated from item_transport_vehicle_incoming; the layout id tells the
   * library which binding to build.
   */
  public static ItemTransportVehicleIncomingBinding bind(@NonNull View view) {
    DataBindingUtil.getDefaultComponent();
    return bind(view, null);
  }

  @Deprecated
  public static ItemTransportVehicleIncomingBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ItemTransportVehicleIncomingBinding)bind(component, view, R.layout.item_transport_vehicle_incoming);
  }
}
