/*
 * Binds the fragment_places layout, with a LinearLayout root and five required child views. These
 * are two text views, a frame, a progress bar and a recycler view, and callers reach them through
 * final fields. inflate inflates the layout without attaching it, optionally adds it to a parent,
 * and then calls bind. bind looks each view up by id in field order and throws at the first one it
 * cannot find, so a returned binding never holds a null.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class FragmentPlacesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView connectionLostMessage;

  @NonNull
  public final TextView empty;

  @NonNull
  public final LinearLayout mapFrame;

  @NonNull
  public final ProgressBar placesProgressBar;

  @NonNull
  public final RecyclerView placesRecyclerView;

  private FragmentPlacesBinding(@NonNull LinearLayout rootView,
      @NonNull TextView connectionLostMessage, @NonNull TextView empty,
      @NonNull LinearLayout mapFrame, @NonNull ProgressBar placesProgressBar,
      @NonNull RecyclerView placesRecyclerView) {
    this.rootView = rootView;
    this.connectionLostMessage = connectionLostMessage;
    this.empty = empty;
    this.mapFrame = mapFrame;
    this.placesProgressBar = placesProgressBar;
    this.placesRecyclerView = placesRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlacesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlacesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_places, parent, false);
    // Passing true with a null parent fails on this call, since addView is made on the parent
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root may come from anywhere, but it must contain all five ids and be a LinearLayout.
   */
  @NonNull
  public static FragmentPlacesBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Every break leaves id set to the lookup that failed and skips the return, so the code after
    // the block always knows which view to name.
    missingId: {
      id = R.id.connection_lost_message;
      TextView connectionLostMessage = ViewBindings.findChildViewById(rootView, id);
      if (connectionLostMessage == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.map_frame;
      LinearLayout mapFrame = ViewBindings.findChildViewById(rootView, id);
      if (mapFrame == null) {
        break missingId;
      }

      id = R.id.places_progress_bar;
      ProgressBar placesProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (placesProgressBar == null) {
        break missingId;
      }

      id = R.id.places_recycler_view;
      // The result is cast to RecyclerView at this assignment, so a view with this id but of
      // another type throws ClassCastException here rather than the missing-view message.
      RecyclerView placesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (placesRecyclerView == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded. The root is narrowed to LinearLayout only at
      // this point, so a root of the wrong type is caught only after every id is found.
      return new FragmentPlacesBinding((LinearLayout) rootView, connectionLostMessage, empty,
          mapFrame, placesProgressBar, placesRecyclerView);
    }
    // For example, if connection_lost_message and empty are found but map_frame is not, id still
    // holds R.id.map_frame here. The exception then names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
