/*
 * Binds the create-favourite-place layout, a LinearLayout root around one ImageButton whose id
 * matches the layout's name. inflate builds the tree and passes the root to bind. bind either
 * returns the binding or throws a NullPointerException naming create_favourite_place when that
 * child is absent.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class CreateFavouritePlaceBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton createFavouritePlace;

  private CreateFavouritePlaceBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton createFavouritePlace) {
    this.rootView = rootView;
    this.createFavouritePlace = createFavouritePlace;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreateFavouritePlaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreateFavouritePlaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned View as this layout's root. addView then attaches it
    // when asked, and it fails with NullPointerException on a null parent.
    View root = inflater.inflate(R.layout.create_favourite_place, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreateFavouritePlaceBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.create_favourite_place;
      // findChildViewById searches only below rootView, so the button must be a descendant; the
      // root itself carrying this id would not count.
      ImageButton createFavouritePlace = ViewBindings.findChildViewById(rootView, id);
      if (createFavouritePlace == null) {
        break missingId;
      }

      return new CreateFavouritePlaceBinding((LinearLayout) rootView, createFavouritePlace);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
