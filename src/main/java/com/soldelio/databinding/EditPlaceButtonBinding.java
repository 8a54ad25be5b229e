/*
 * Binds edit_place_button, a LinearLayout root wrapping one ImageButton, editPlaceButton.
 * Inflation passes the new root to bind, which confirms the button exists beneath the root before
 * returning the holder, so the field is never null once obtained.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class EditPlaceButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton editPlaceButton;

  private EditPlaceButtonBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton editPlaceButton) {
    this.rootView = rootView;
    this.editPlaceButton = editPlaceButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditPlaceButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is returned detached and without container layout params, for the caller
    // to add if needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditPlaceButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.edit_place_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditPlaceButtonBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up so a missing view can be reported by its resource name.
    int id;
    // A break out of this block means edit_place_button was absent; id then still holds it for the
    // error message.
    missingId: {
      id = R.id.edit_place_button;
      ImageButton editPlaceButton = ViewBindings.findChildViewById(rootView, id);
      if (editPlaceButton == null) {
        break missingId;
      }

      // The cast demands a LinearLayout root; otherwise it throws ClassCastException.
      return new EditPlaceButtonBinding((LinearLayout) rootView, editPlaceButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
