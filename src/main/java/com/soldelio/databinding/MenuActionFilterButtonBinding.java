/*
 * Binds the menu_action_filter_button layout: a LinearLayout root around one required ImageButton.
 * The inflate overloads inflate and optionally attach the root, then hand it to bind. bind builds
 * the binding if that button is found and throws NullPointerException naming
 * menu_action_filter_button if it is not.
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

public final class MenuActionFilterButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton menuActionFilterButton;

  private MenuActionFilterButtonBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton menuActionFilterButton) {
    this.rootView = rootView;
    this.menuActionFilterButton = menuActionFilterButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuActionFilterButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so the root is neither attached nor given parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuActionFilterButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the root detached while still taking layout params
    // from parent; the separate addView needs parent non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.menu_action_filter_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuActionFilterButtonBinding bind(@NonNull View rootView) {
    // Only one ID is checked, so the failure message can only name menu_action_filter_button.
    int id;
    missingId: {
      id = R.id.menu_action_filter_button;
      ImageButton menuActionFilterButton = ViewBindings.findChildViewById(rootView, id);
      if (menuActionFilterButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new MenuActionFilterButtonBinding((LinearLayout) rootView, menuActionFilterButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
