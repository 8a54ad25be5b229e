/*
 * Binds the location_sim_item layout, whose one required child is simulate_location_container. The
 * only inflate method always attaches to a parent, so the parent becomes the root and bind then
 * searches inside it.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class LocationSimItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RelativeLayout simulateLocationContainer;

  private LocationSimItemBinding(@NonNull View rootView,
      @NonNull RelativeLayout simulateLocationContainer) {
    this.rootView = rootView;
    this.simulateLocationContainer = simulateLocationContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LocationSimItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent up front with a NullPointerException carrying the text "parent",
    // before anything is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Inflating into a parent returns the parent itself, which becomes the binding root.
    View view = inflater.inflate(R.layout.location_sim_item, parent);
    return bind(view);
  }

  @NonNull
  public static LocationSimItemBinding bind(@NonNull View rootView) {
    // If the container is not found among the root's descendants, id still holds its ID, and the
    // exception message reports it by resource name.
    int id;
    missingId: {
      id = R.id.simulate_location_container;
      RelativeLayout simulateLocationContainer = ViewBindings.findChildViewById(rootView, id);
      if (simulateLocationContainer == null) {
        break missingId;
      }

      // The root is kept as a plain View with no cast, so any view holding this child can be
      // bound, including a parent that also holds unrelated children.
      return new LocationSimItemBinding(rootView, simulateLocationContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
