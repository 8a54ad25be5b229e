/*
 * Binds the map_indoor_place_marker layout: a ConstraintLayout root with background and foreground
 * ImageViews and three Guidelines. Inflation goes through the inflate overloads into bind, which
 * looks up each child in declaration order and throws on the first missing one. The root is
 * exposed twice, as getRoot() and as frameLayout2, and both refer to the same object. Reordering
 * the lookups in bind changes which ID the error message reports when several children are
 * missing.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class MapIndoorPlaceMarkerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backgroundDrawable;

  @NonNull
  public final ImageView foregroundDrawable;

  /**
   * The same ConstraintLayout instance as rootView, not a separate child view.
   */
  @NonNull
  public final ConstraintLayout frameLayout2;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guideline3;

  private MapIndoorPlaceMarkerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backgroundDrawable, @NonNull ImageView foregroundDrawable,
      @NonNull ConstraintLayout frameLayout2, @NonNull Guideline guideline,
      @NonNull Guideline guideline2, @NonNull Guideline guideline3) {
    this.rootView = rootView;
    this.backgroundDrawable = backgroundDrawable;
    this.foregroundDrawable = foregroundDrawable;
    this.frameLayout2 = frameLayout2;
    this.guideline = guideline;
    this.guideline2 = guideline2;
    this.guideline3 = guideline3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapIndoorPlaceMarkerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapIndoorPlaceMarkerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses parent only for layout params; adding to it happens afterwards, and only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.map_indoor_place_marker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapIndoorPlaceMarkerBinding bind(@NonNull View rootView) {
    // Set before each lookup so the failure branch can turn the unresolved ID into its resource
    // name for the exception text.
    int id;
    missingId: {
      id = R.id.background_drawable;
      ImageView backgroundDrawable = ViewBindings.findChildViewById(rootView, id);
      if (backgroundDrawable == null) {
        break missingId;
      }

      id = R.id.foreground_drawable;
      ImageView foregroundDrawable = ViewBindings.findChildViewById(rootView, id);
      if (foregroundDrawable == null) {
        break missingId;
      }

      // Taken by casting the root rather than by lookup, because findChildViewById searches only
      // the root's descendants and would not match the root itself. It therefore has no null
      // check, and id is not updated for it.
      ConstraintLayout frameLayout2 = (ConstraintLayout) rootView;

      // The three Guidelines are required like the image views; a layout lacking any of them makes
      // bind throw even though both drawables were found.
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.guideline3;
      Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
      if (guideline3 == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout; frameLayout2 was cast
      // from the same view just above.
      return new MapIndoorPlaceMarkerBinding((ConstraintLayout) rootView, backgroundDrawable,
          foregroundDrawable, frameLayout2, guideline, guideline2, guideline3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
