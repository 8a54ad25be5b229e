/*
 * View binding for the tour information screen on a ConstraintLayout root. It exposes two buttons,
 * an empty-state TextView, the tour's name, description, duration and place-count texts, a
 * separator, two LinearLayout groups and a RecyclerView of places. inflate builds the tree
 * detached, adds it to the parent when asked, and passes it to bind. bind resolves eleven children
 * by id in a fixed order and creates the binding only if all eleven are found. Otherwise the first
 * missing id is named in a NullPointerException.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.soldelio.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentTourInfoBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonMap;

  @NonNull
  public final Button buttonStart;

  /**
   * Found under the app id R.id.empty, not the platform android.R.id.empty that
   * FragmentSimpleListBinding uses.
   */
  @NonNull
  public final TextView empty;

  @NonNull
  public final LinearLayout placeTopInfo;

  /**
   * The RecyclerView for the tour's places, found under places_recycler_view.
   */
  @NonNull
  public final RecyclerView placesRecyclerView;

  @NonNull
  public final TextView tourDescription;

  @NonNull
  public final TextView tourDuration;

  /**
   * TextView for the number of places, found under tour_n_places.
   */
  @NonNull
  public final TextView tourNPlaces;

  @NonNull
  public final TextView tourName;

  /**
   * Typed as a plain View, so any widget under tour_separator satisfies bind.
   */
  @NonNull
  public final View tourSeparator;

  /**
   * Found under tour_summary; bind checks this id last.
   */
  @NonNull
  public final LinearLayout tourSummary;

  /**
   * Arguments follow the same order as the lookups in bind, with rootView first; swapping two
   * same-typed arguments would compile but bind the wrong views.
   */
  private FragmentTourInfoBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonMap,
      @NonNull Button buttonStart, @NonNull TextView empty, @NonNull LinearLayout placeTopInfo,
      @NonNull RecyclerView placesRecyclerView, @NonNull TextView tourDescription,
      @NonNull TextView tourDuration, @NonNull TextView tourNPlaces, @NonNull TextView tourName,
      @NonNull View tourSeparator, @NonNull LinearLayout tourSummary) {
    this.rootView = rootView;
    this.buttonMap = buttonMap;
    this.buttonStart = buttonStart;
    this.empty = empty;
    this.placeTopInfo = placeTopInfo;
    this.placesRecyclerView = placesRecyclerView;
    this.tourDescription = tourDescription;
    this.tourDuration = tourDuration;
    this.tourNPlaces = tourNPlaces;
    this.tourName = tourName;
    this.tourSeparator = tourSeparator;
    this.tourSummary = tourSummary;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  // Root as a plain View.
  @NonNull
  public View getRootView() {
    return getRoot();
  }

  @NonNull
  public static FragmentTourInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTourInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated detached, so bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.fragment_tour_info, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTourInfoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // Each of the eleven lookups sets id before searching so the failure path names the right
      // view. If button_start and tour_name are both missing, only button_start is reported,
      // because the block exits there.
      id = R.id.button_map;
      Button buttonMap = (Button) ViewBindings.findChildViewById(rootView, id);
      if (buttonMap == null) {
        break missingId;
      }

      id = R.id.button_start;
      Button buttonStart = (Button) ViewBindings.findChildViewById(rootView, id);
      if (buttonStart == null) {
        break missingId;
      }

      // R.id.empty is an app id; a view declared as @android:id/empty would not be found here.
      id = R.id.empty;
      TextView empty = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.place_top_info;
      LinearLayout placeTopInfo = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (placeTopInfo == null) {
        break missingId;
      }

      // Each cast assumes the widget type in the layout; a view of another type under the same id
      // throws ClassCastException instead of the missing-view error.
      id = R.id.places_recycler_view;
      RecyclerView placesRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (placesRecyclerView == null) {
        break missingId;
      }

      id = R.id.tour_description;
      TextView tourDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tourDescription == null) {
        break missingId;
      }

      id = R.id.tour_duration;
      TextView tourDuration = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tourDuration == null) {
        break missingId;
      }

      id = R.id.tour_n_places;
      TextView tourNPlaces = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tourNPlaces == null) {
        break missingId;
      }

      id = R.id.tour_name;
      TextView tourName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tourName == null) {
        break missingId;
      }

      id = R.id.tour_separator;
      // No cast here, so only a missing tour_separator can fail this step.
      View tourSeparator = ViewBindings.findChildViewById(rootView, id);
      if (tourSeparator == null) {
        break missingId;
      }

      // This is the last lookup; reaching the constructor call means all eleven views were found.
      id = R.id.tour_summary;
      LinearLayout tourSummary = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (tourSummary == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentTourInfoBinding((ConstraintLayout) rootView, buttonMap, buttonStart, empty,
          placeTopInfo, placesRecyclerView, tourDescription, tourDuration, tourNPlaces, tourName,
          tourSeparator, tourSummary);
    }
    // Only the first missing id is reported; any later lookups were never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
