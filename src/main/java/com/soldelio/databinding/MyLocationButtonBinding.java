/*
 * Wraps the my_location_button layout, a LinearLayout root holding one ImageButton, and exposes
 * that button as whereIAmButton. The one-argument inflate delegates with no parent. The
 * three-argument form inflates, optionally adds the result to parent, then hands it to bind, which
 * looks up the button and casts the root.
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

public final class MyLocationButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton whereIAmButton;

  private MyLocationButtonBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton whereIAmButton) {
    this.rootView = rootView;
    this.whereIAmButton = whereIAmButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyLocationButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyLocationButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent only supplies layout params and attaching is
    // done explicitly below. With attachToParent true, a null parent throws on addView.
    View root = inflater.inflate(R.layout.my_location_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyLocationButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.where_i_am_button;
      ImageButton whereIAmButton = ViewBindings.findChildViewById(rootView, id);
      if (whereIAmButton == null) {
        break missingId;
      }

      // The cast requires the bound root to be a LinearLayout; any other view type throws
      // ClassCastException once the button is found.
      return new MyLocationButtonBinding((LinearLayout) rootView, whereIAmButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
