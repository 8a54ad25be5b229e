/*
 * Binds the map_text_marker layout: a ConstraintLayout root holding a background ImageView, two
 * Guidelines and an AppCompatTextView. The inflate overloads feed bind, which resolves
 * background_drawable, guideline, guideline2 and text in that order. It raises
 * NullPointerException with the resource name of the first missing ID. Like the place-marker
 * bindings, it exposes the root a second time as frameLayout2, but it has no foreground image and
 * only two Guidelines.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class MapTextMarkerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backgroundDrawable;

  @NonNull
  public final ConstraintLayout frameLayout2;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Guideline guideline2;

  /**
   * Typed as AppCompatTextView, so the view under this ID must be that class or a subclass for the
   * field to hold it.
   */
  @NonNull
  public final AppCompatTextView text;

  private MapTextMarkerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backgroundDrawable, @NonNull ConstraintLayout frameLayout2,
      @NonNull Guideline guideline, @NonNull Guideline guideline2,
      @NonNull AppCompatTextView text) {
    this.rootView = rootView;
    this.backgroundDrawable = backgroundDrawable;
    this.frameLayout2 = frameLayout2;
    this.guideline = guideline;
    this.guideline2 = guideline2;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapTextMarkerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapTextMarkerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so layout params come from parent without adding the view; addView
    // below does the attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.map_text_marker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapTextMarkerBinding bind(@NonNull View rootView) {
    // Holds the ID being searched, so the failure branch can name the missing view, e.g. text when
    // the image and both guidelines resolved.
    int id;
    missingId: {
      id = R.id.background_drawable;
      ImageView backgroundDrawable = ViewBindings.findChildViewById(rootView, id);
      if (backgroundDrawable == null) {
        break missingId;
      }

      // The root is reused directly because the child lookup does not examine the root view, so no
      // search or null check applies.
      ConstraintLayout frameLayout2 = (ConstraintLayout) rootView;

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

      id = R.id.text;
      AppCompatTextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // Throws ClassCastException if the bound root is not a ConstraintLayout.
      return new MapTextMarkerBinding((ConstraintLayout) rootView, backgroundDrawable, frameLayout2,
          guideline, guideline2, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
