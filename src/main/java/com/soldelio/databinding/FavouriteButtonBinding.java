/*
 * Binds favourite_button, a root LinearLayout with a single ImageButton named
 * addToFavouritesButton. Both inflate overloads end in bind, which finds add_to_favourites_button
 * under the root or throws, so a returned holder always has the button set.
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

public final class FavouriteButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton addToFavouritesButton;

  private FavouriteButtonBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton addToFavouritesButton) {
    this.rootView = rootView;
    this.addToFavouritesButton = addToFavouritesButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavouriteButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavouriteButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is not delegated to the inflater, which would then return parent instead of this
    // layout's root. addView below handles it instead, and needs parent to be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.favourite_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavouriteButtonBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up so a missing view can be reported by its resource name.
    int id;
    missingId: {
      id = R.id.add_to_favourites_button;
      ImageButton addToFavouritesButton = ViewBindings.findChildViewById(rootView, id);
      if (addToFavouritesButton == null) {
        break missingId;
      }

      return new FavouriteButtonBinding((LinearLayout) rootView, addToFavouritesButton);
    }
    // Reached only by break. The message names the id in package:id/add_to_favourites_button form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
