/*
 * Binds the fragment_institution_place layout, whose root is a CoordinatorLayout, to typed
 * references. inflate creates the tree from the layout and hands its root to bind. bind finds nine
 * required children in a fixed order and passes them to the private constructor. The opening_hours
 * child is kept as a nested ListItem3Binding, and stepperLayout is a StepperLayout from the
 * com.stepstone.stepper library. A missing child makes bind throw, so a returned binding has no
 * null fields.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;
import com.stepstone.stepper.StepperLayout;

public final class FragmentInstitutionPlaceBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout mapContainer;

  /**
   * Nested binding made from the opening_hours child, so the same ListItem3Binding type used by
   * the institution info binding describes its inner views.
   */
  @NonNull
  public final ListItem3Binding openingHours;

  @NonNull
  public final NestedScrollView placeItemsList;

  @NonNull
  public final LinearLayout placeTopInfo;

  @NonNull
  public final StepperLayout stepperLayout;

  @NonNull
  public final TextView txtCategory;

  @NonNull
  public final TextView txtPlaceDistance;

  @NonNull
  public final TextView txtPlaceName;

  @NonNull
  public final ImageView verified;

  private FragmentInstitutionPlaceBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout mapContainer, @NonNull ListItem3Binding openingHours,
      @NonNull NestedScrollView placeItemsList, @NonNull LinearLayout placeTopInfo,
      @NonNull StepperLayout stepperLayout, @NonNull TextView txtCategory,
      @NonNull TextView txtPlaceDistance, @NonNull TextView txtPlaceName,
      @NonNull ImageView verified) {
    this.rootView = rootView;
    this.mapContainer = mapContainer;
    this.openingHours = openingHours;
    this.placeItemsList = placeItemsList;
    this.placeTopInfo = placeTopInfo;
    this.stepperLayout = stepperLayout;
    this.txtCategory = txtCategory;
    this.txtPlaceDistance = txtPlaceDistance;
    this.txtPlaceName = txtPlaceName;
    this.verified = verified;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInstitutionPlaceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach; the caller must add getRoot() to a container later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInstitutionPlaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here the parent only guides layout parameters; attachToRoot stays false so that the addView
    // below is the only attach.
    View root = inflater.inflate(R.layout.fragment_institution_place, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInstitutionPlaceBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    // The block ends either in the return below or in a break; any break leaves id on the lookup
    // that failed.
    missingId: {
      id = R.id.map_container;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.opening_hours;
      View openingHours = ViewBindings.findChildViewById(rootView, id);
      if (openingHours == null) {
        break missingId;
      }
      // The raw opening_hours view is replaced by its nested binding here; only the binding
      // reaches the constructor.
      ListItem3Binding binding_openingHours = ListItem3Binding.bind(openingHours);

      id = R.id.place_items_list;
      NestedScrollView placeItemsList = ViewBindings.findChildViewById(rootView, id);
      if (placeItemsList == null) {
        break missingId;
      }

      id = R.id.place_top_info;
      LinearLayout placeTopInfo = ViewBindings.findChildViewById(rootView, id);
      if (placeTopInfo == null) {
        break missingId;
      }

      id = R.id.stepperLayout;
      StepperLayout stepperLayout = ViewBindings.findChildViewById(rootView, id);
      if (stepperLayout == null) {
        break missingId;
      }

      id = R.id.txt_category;
      TextView txtCategory = ViewBindings.findChildViewById(rootView, id);
      if (txtCategory == null) {
        break missingId;
      }

      id = R.id.txt_place_distance;
      TextView txtPlaceDistance = ViewBindings.findChildViewById(rootView, id);
      if (txtPlaceDistance == null) {
        break missingId;
      }

      id = R.id.txt_place_name;
      TextView txtPlaceName = ViewBindings.findChildViewById(rootView, id);
      if (txtPlaceName == null) {
        break missingId;
      }

      id = R.id.verified;
      ImageView verified = ViewBindings.findChildViewById(rootView, id);
      if (verified == null) {
        break missingId;
      }

      // Needs all nine lookups to pass; rootView must be a CoordinatorLayout or the cast throws
      // ClassCastException.
      return new FragmentInstitutionPlaceBinding((CoordinatorLayout) rootView, mapContainer,
          binding_openingHours, placeItemsList, placeTopInfo, stepperLayout, txtCategory,
          txtPlaceDistance, txtPlaceName, verified);
    }
    // Example: if map_container is missing, the first check breaks with id equal to
    // R.id.map_container, and the message ends with id/map_container. The remaining eight children
    // are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
