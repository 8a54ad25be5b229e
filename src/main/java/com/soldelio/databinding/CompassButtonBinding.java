/*
 * Binds the compass button layout, a LinearLayout root wrapping a single ImageButton. inflate
 * creates the view and calls bind, which returns a binding only when the compass_button child
 * exists. Otherwise it throws a NullPointerException carrying that id's resource name.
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

public final class CompassButtonBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton compassButton;

  private CompassButtonBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton compassButton) {
    this.rootView = rootView;
    this.compassButton = compassButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CompassButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CompassButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that bind gets this layout's root and not parent. Attaching then
    // happens through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.compass_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CompassButtonBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.compass_button;
      ImageButton compassButton = ViewBindings.findChildViewById(rootView, id);
      if (compassButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a LinearLayout.
      return new CompassButtonBinding((LinearLayout) rootView, compassButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
