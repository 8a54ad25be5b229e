/*
 * Binds the layout for entering a favourite latitude and longitude: a button, two text inputs and
 * a linear layout, held under a FrameLayout root. inflate creates the view unattached, adds it to
 * the parent only on request, then defers to bind. bind looks up the four IDs in order and throws
 * on the first missing one, naming it.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.soldelio.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentAddFavouriteLatLngBinding implements ViewBinding {
  /**
   * Root view; bind casts its argument to FrameLayout, so a root of another type throws
   * ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatButton button;

  @NonNull
  public final TextInputEditText latitude;

  @NonNull
  public final TextInputEditText longitude;

  @NonNull
  public final LinearLayout mapFrame;

  private FragmentAddFavouriteLatLngBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatButton button, @NonNull TextInputEditText latitude,
      @NonNull TextInputEditText longitude, @NonNull LinearLayout mapFrame) {
    this.rootView = rootView;
    this.button = button;
    this.latitude = latitude;
    this.longitude = longitude;
    this.mapFrame = mapFrame;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddFavouriteLatLngBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddFavouriteLatLngBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToParent as true with a null parent fails at addView; the one-argument inflate
    // avoids this by passing false.
    View root = inflater.inflate(R.layout.fragment_add_favourite_lat_lng, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddFavouriteLatLngBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view ID so a missing view can be reported by name.
    int id;
    // A null lookup breaks out here and skips construction, so no instance is ever built with a
    // missing view.
    missingId: {
      id = R.id.button;
      AppCompatButton button = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.latitude;
      TextInputEditText latitude = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (latitude == null) {
        break missingId;
      }

      id = R.id.longitude;
      TextInputEditText longitude = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (longitude == null) {
        break missingId;
      }

      id = R.id.map_frame;
      LinearLayout mapFrame = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (mapFrame == null) {
        break missingId;
      }

      return new FragmentAddFavouriteLatLngBinding((FrameLayout) rootView, button, latitude,
          longitude, mapFrame);
    }
    // id still holds the ID whose lookup returned null, so the message names the view that is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
