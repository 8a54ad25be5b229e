/*
 * Binds the map_item layout, which is always inflated directly into a caller-supplied parent that
 * then serves as the root. bind requires four descendants in order: the floor_selector Spinner,
 * the floor_selector_container RelativeLayout, the map_container FrameLayout and
 * services_separator. It throws on the first one missing, so a returned binding has all four. No
 * single-argument inflate exists because a parent is mandatory.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class MapItemBinding implements ViewBinding {
  /**
   * After inflate this is the parent passed in, not a view created from the layout, so getRoot
   * returns the caller's container.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final Spinner floorSelector;

  @NonNull
  public final RelativeLayout floorSelectorContainer;

  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final View servicesSeparator;

  private MapItemBinding(@NonNull View rootView, @NonNull Spinner floorSelector,
      @NonNull RelativeLayout floorSelectorContainer, @NonNull FrameLayout mapContainer,
      @NonNull View servicesSeparator) {
    this.rootView = rootView;
    this.floorSelector = floorSelector;
    this.floorSelectorContainer = floorSelectorContainer;
    this.mapContainer = mapContainer;
    this.servicesSeparator = servicesSeparator;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MapItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with the message "parent" rather than inside the inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Inflating into a parent returns the parent itself, which becomes the binding root.
    View view = inflater.inflate(R.layout.map_item, parent);
    return bind(view);
  }

  @NonNull
  public static MapItemBinding bind(@NonNull View rootView) {
    // Tracks the ID currently searched, so a break leaves the missing view's ID for the error
    // message.
    int id;
    missingId: {
      id = R.id.floor_selector;
      Spinner floorSelector = ViewBindings.findChildViewById(rootView, id);
      if (floorSelector == null) {
        break missingId;
      }

      id = R.id.floor_selector_container;
      RelativeLayout floorSelectorContainer = ViewBindings.findChildViewById(rootView, id);
      if (floorSelectorContainer == null) {
        break missingId;
      }

      id = R.id.map_container;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.services_separator;
      // Looked up as a plain View, so any widget type under that ID satisfies the check.
      View servicesSeparator = ViewBindings.findChildViewById(rootView, id);
      if (servicesSeparator == null) {
        break missingId;
      }

      // The root is stored uncast, so binding succeeds for any root view type as long as the four
      // descendants exist.
      return new MapItemBinding(rootView, floorSelector, floorSelectorContainer, mapContainer,
          servicesSeparator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
