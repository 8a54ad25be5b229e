/*
 * Gives typed access to the tour_controls_item layout, whose views are inflated straight into a
 * caller-supplied parent. That parent then serves as the binding's root. bind requires the next
 * and previous ImageButtons and a StepperIndicator among the root's children, checked in that
 * order.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;

import com.badoualy.stepperindicator.StepperIndicator;
import com.soldelio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TourControlsItemBinding implements ViewBinding {
  /**
   * Typed as plain View because it holds whatever container the layout was inflated into.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton nextTourItem;

  @NonNull
  public final ImageButton prevTourItem;

  @NonNull
  public final StepperIndicator tourSteps;

  private TourControlsItemBinding(@NonNull View rootView, @NonNull ImageButton nextTourItem,
      @NonNull ImageButton prevTourItem, @NonNull StepperIndicator tourSteps) {
    this.rootView = rootView;
    this.nextTourItem = nextTourItem;
    this.prevTourItem = prevTourItem;
    this.tourSteps = tourSteps;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TourControlsItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A parent is required because the layout's views are added directly into it and it becomes
    // the root. A null parent throws here instead.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent when parent is non-null.
    inflater.inflate(R.layout.tour_controls_item, parent);
    // Binds against parent rather than the inflate result, so getRoot returns the caller's
    // container.
    return bind(parent);
  }

  @NonNull
  public static TourControlsItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checked in order next_tour_item, prev_tour_item, tour_steps. The first one missing ends
      // the search and is named in the exception.
      id = R.id.next_tour_item;
      ImageButton nextTourItem = ViewBindings.findChildViewById(rootView, id);
      if (nextTourItem == null) {
        break missingId;
      }

      id = R.id.prev_tour_item;
      ImageButton prevTourItem = ViewBindings.findChildViewById(rootView, id);
      if (prevTourItem == null) {
        break missingId;
      }

      id = R.id.tour_steps;
      StepperIndicator tourSteps = ViewBindings.findChildViewById(rootView, id);
      if (tourSteps == null) {
        break missingId;
      }

      return new TourControlsItemBinding(rootView, nextTourItem, prevTourItem, tourSteps);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
