/*
 * Turns a layout id into the binding class generated for that layout, after checking that the
 * inflated root view carries the tag the binding expects. Only single-view inflation is handled
 * here. The View[] overload, tag lookup and BR-id naming answer null or 0. A layout id that is not
 * listed also yields null.
 */
package com.soldelio;

import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.soldelio.databinding.FragmentBeaconsLogsBindingImpl;
import com.soldelio.databinding.FragmentFilterVehiclesBindingImpl;
import com.soldelio.databinding.FragmentRoutingBindingImpl;
import com.soldelio.databinding.FragmentScheduleDetailBindingImpl;
import com.soldelio.databinding.FragmentVehicleDetailBindingImpl;
import com.soldelio.databinding.FragmentVehiclesBindingImpl;
import com.soldelio.databinding.ItemStaticScheduleByDaysBindingImpl;
import com.soldelio.databinding.ItemTransportVehicleIncomingBindingImpl;

/**
 * Maps the app's data-binding layouts to their binding classes, by the root's "layout/NAME_0" tag.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A root view without a tag was not inflated from a data-binding layout, so no binding can be
    // built for it.
    Object tag = view.getTag();
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    // For the fragment_routing layout the expected tag is "layout/fragment_routing_0". Any other
    // tag, such as one from a different layout, is rejected before a binding is built.
    String expected = "layout/" + view.getResources().getResourceEntryName(layoutId) + "_0";
    if (!expected.equals(tag)) {
      throw new IllegalArgumentException("The tag for " + expected + " is invalid. Received: " + tag);
    }
    // Each listed layout gets its own binding class, built over the already-inflated root view.
    if (layoutId == R.layout.fragment_beacons_logs) return new FragmentBeaconsLogsBindingImpl(component, view);
    if (layoutId == R.layout.fragment_filter_vehicles) return new FragmentFilterVehiclesBindingImpl(component, view);
    if (layoutId == R.layout.fragment_routing) return new FragmentRoutingBindingImpl(component, view);
    if (layoutId == R.layout.fragment_schedule_detail) return new FragmentScheduleDetailBindingImpl(component, view);
    if (layoutId == R.layout.fragment_vehicle_detail) return new FragmentVehicleDetailBindingImpl(component, view);
    if (layoutId == R.layout.fragment_vehicles) return new FragmentVehiclesBindingImpl(component, view);
    if (layoutId == R.layout.item_static_schedule_by_days) return new ItemStaticScheduleByDaysBindingImpl(component, view);
    if (layoutId == R.layout.item_transport_vehicle_incoming) return new ItemTransportVehicleIncomingBindingImpl(component, view);
    // This mapper builds no binding for layout ids missing from the list above.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A layout whose binding spans several root views gets no binding from this mapper.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A tag never maps to a layout id here; 0 is the answer for every tag.
    return 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    return null;
  }
}
