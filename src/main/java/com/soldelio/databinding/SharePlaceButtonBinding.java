/*
 * Gives typed access to the share_place_button layout: a RelativeLayout root with one ImageButton
 * child. Either inflate overload inflates the layout and passes its root to bind. bind resolves
 * the button by id and throws a NullPointerException with the resource name when it cannot be
 * found.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldelio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SharePlaceButtonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton sharePlaceButton;

  private SharePlaceButtonBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton sharePlaceButton) {
    this.rootView = rootView;
    this.sharePlaceButton = sharePlaceButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SharePlaceButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent, leaving the root detached and without parent layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SharePlaceButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflate with attachToRoot false so the returned view is the layout root, not parent.
    // Attachment is handled separately so that bind sees the right view.
    View root = inflater.inflate(R.layout.share_place_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SharePlaceButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is assigned before the lookup so that the error path after the block can report which
      // view was missing.
      id = R.id.share_place_button;
      ImageButton sharePlaceButton = ViewBindings.findChildViewById(rootView, id);
      if (sharePlaceButton == null) {
        break missingId;
      }

      return new SharePlaceButtonBinding((RelativeLayout) rootView, sharePlaceButton);
    }
    // The numeric id is turned into its resource name so that the exception message says which
    // view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
