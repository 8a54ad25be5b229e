/*
 * Binds the menu_search_button layout: a LinearLayout root holding one ImageButton with ID
 * menu_search_item_button. Both inflate overloads end in bind, which returns a binding when that
 * button is found and otherwise throws NullPointerException carrying its resource name. The field
 * name follows the ID menu_search_item_button, not the layout name.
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

public final class MenuSearchButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton menuSearchItemButton;

  private MenuSearchButtonBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton menuSearchItemButton) {
    this.rootView = rootView;
    this.menuSearchItemButton = menuSearchItemButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuSearchButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuSearchButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; attaching is a later addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.menu_search_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuSearchButtonBinding bind(@NonNull View rootView) {
    // With one required child, a failure always reports menu_search_item_button.
    int id;
    missingId: {
      id = R.id.menu_search_item_button;
      ImageButton menuSearchItemButton = ViewBindings.findChildViewById(rootView, id);
      if (menuSearchItemButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new MenuSearchButtonBinding((LinearLayout) rootView, menuSearchItemButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
