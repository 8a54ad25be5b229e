/*
 * Gives typed access to the simulating_location_footer layout: a ConstraintLayout root with an
 * icon, a stop button and a place-name text. bind checks the three child views in a fixed order
 * and throws on the first one missing. The root itself is exposed both through getRoot and as the
 * simulatingPlace field.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.soldelio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SimulatingLocationFooterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView moveLocationIcon;

  /**
   * The same object as rootView, not a separate child view.
   */
  @NonNull
  public final ConstraintLayout simulatingPlace;

  @NonNull
  public final Button stopSimulation;

  @NonNull
  public final TextView txtPlaceName;

  private SimulatingLocationFooterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView moveLocationIcon, @NonNull ConstraintLayout simulatingPlace,
      @NonNull Button stopSimulation, @NonNull TextView txtPlaceName) {
    this.rootView = rootView;
    this.moveLocationIcon = moveLocationIcon;
    this.simulatingPlace = simulatingPlace;
    this.stopSimulation = stopSimulation;
    this.txtPlaceName = txtPlaceName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimulatingLocationFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimulatingLocationFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the footer root, so bind gets the ConstraintLayout
    // and not the parent.
    View root = inflater.inflate(R.layout.simulating_location_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimulatingLocationFooterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in order move_location_icon, stop_simulation, txt_place_name. If several are
      // missing, only the first in this order is named in the exception.
      id = R.id.move_location_icon;
      ImageView moveLocationIcon = ViewBindings.findChildViewById(rootView, id);
      if (moveLocationIcon == null) {
        break missingId;
      }

      // No lookup is done here because findChildViewById searches only below rootView and would
      // not match the root's own id. The root itself is cast instead.
      ConstraintLayout simulatingPlace = (ConstraintLayout) rootView;

      id = R.id.stop_simulation;
      Button stopSimulation = ViewBindings.findChildViewById(rootView, id);
      if (stopSimulation == null) {
        break missingId;
      }

      id = R.id.txt_place_name;
      TextView txtPlaceName = ViewBindings.findChildViewById(rootView, id);
      if (txtPlaceName == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout twice. A root of any other type throws
      // ClassCastException at the first cast, before any binding is built.
      return new SimulatingLocationFooterBinding((ConstraintLayout) rootView, moveLocationIcon,
          simulatingPlace, stopSimulation, txtPlaceName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
