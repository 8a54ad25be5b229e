/*
 * Binds the fragment_favourites layout, whose root must be a RelativeLayout, to a TextView, a
 * RecyclerView and a ProgressBar found by id. inflate creates the view tree and passes its root to
 * bind. bind checks the ids in order and either returns the binding or throws a
 * NullPointerException with the resource name of the first view it could not find.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class FragmentFavouritesBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView empty;

  @NonNull
  public final RecyclerView favouritesList;

  @NonNull
  public final ProgressBar progressBar;

  private FragmentFavouritesBinding(@NonNull RelativeLayout rootView, @NonNull TextView empty,
      @NonNull RecyclerView favouritesList, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.empty = empty;
    this.favouritesList = favouritesList;
    this.progressBar = progressBar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFavouritesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFavouritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching happens through addView, which needs
    // a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_favourites, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFavouritesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Uses the platform id android.R.id.empty rather than an app id, so the layout must give
      // this view @android:id/empty, and a failure message would show it under the android
      // package.
      id = android.R.id.empty;
      TextView empty = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.favourites_list;
      RecyclerView favouritesList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (favouritesList == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The RelativeLayout cast comes after the lookups. A layout with a different root type but
      // all three children present therefore fails here with ClassCastException.
      return new FragmentFavouritesBinding((RelativeLayout) rootView, empty, favouritesList,
          progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
