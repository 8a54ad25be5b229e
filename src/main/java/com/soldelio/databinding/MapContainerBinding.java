/*
 * Binds the map_container layout: a ConstraintLayout root with a current_location ImageButton, a
 * floor_selector Spinner and a map_fragment_container FrameLayout. The inflate overloads inflate
 * the layout, attach it only when asked, and pass the root to bind. bind resolves the three
 * children in that order and constructs the binding only when all are present. Because the fields
 * are final and checked, code using a returned binding never needs null checks on them.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class MapContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton currentLocation;

  @NonNull
  public final Spinner floorSelector;

  @NonNull
  public final FrameLayout mapFragmentContainer;

  private MapContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton currentLocation, @NonNull Spinner floorSelector,
      @NonNull FrameLayout mapFragmentContainer) {
    this.rootView = rootView;
    this.currentLocation = currentLocation;
    this.floorSelector = floorSelector;
    this.mapFragmentContainer = mapFragmentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and attachToParent false: the root is detached and has
    // no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching is requested, so the inflater only derives
    // layout params from parent. addView then attaches it, which requires parent to be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.map_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapContainerBinding bind(@NonNull View rootView) {
    // Holds the ID being searched; on a failed lookup the break leaves it pointing at that view,
    // so the error names current_location, floor_selector or map_fragment_container, whichever is
    // missing first.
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

      id = R.id.map_fragment_container;
      FrameLayout mapFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapFragmentContainer == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound root is not a ConstraintLayout.
      return new MapContainerBinding((ConstraintLayout) rootView, currentLocation, floorSelector,
          mapFragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
