/*
 * Binds the map_tiler_container layout: a ConstraintLayout root with a current_location
 * ImageButton, a floor_selector Spinner and a Mapbox MapView under the ID mapView. It has the same
 * child IDs for the button and spinner as MapContainerBinding, but it holds a MapView directly
 * rather than a FrameLayout. The inflate overloads end in bind, which checks all three children in
 * order and throws on the first one missing.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;
import com.mapbox.mapboxsdk.maps.MapView;

public final class MapTilerContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton currentLocation;

  @NonNull
  public final Spinner floorSelector;

  /**
   * Requires the view under R.id.mapView to be a Mapbox MapView; the binding only holds the
   * reference.
   */
  @NonNull
  public final MapView mapView;

  private MapTilerContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton currentLocation, @NonNull Spinner floorSelector,
      @NonNull MapView mapView) {
    this.rootView = rootView;
    this.currentLocation = currentLocation;
    this.floorSelector = floorSelector;
    this.mapView = mapView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapTilerContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapTilerContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params are computed for parent while the view stays detached; addView runs only when
    // attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.map_tiler_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapTilerContainerBinding bind(@NonNull View rootView) {
    // Assigned before each lookup, so after a break it names the view that was not found.
    int id;
    missingId: {
      id = R.id.current_location;
      ImageButton currentLocation = ViewBindings.findChildViewById(rootView, id);
      if (currentLocation == null) {
        break missingId;
      }

      id = R.id.floor_selector;
      Spinner floorSelector = ViewBindings.findChildViewById(rootView, id);
      if (floorSelector == null) {
        break missingId;
      }

      // This ID is camelCase, unlike the snake_case IDs above, and is referenced exactly as
      // R.id.mapView.
      id = R.id.mapView;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new MapTilerContainerBinding((ConstraintLayout) rootView, currentLocation,
          floorSelector, mapView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
