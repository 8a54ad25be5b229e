/*
 * Wraps the searcher_button layout, a LinearLayout root with one ImageButton exposed as
 * placeInfoSearcherButton. inflate produces the view detached, adds it to parent only when
 * attachToParent is true, and passes it to bind. bind finds the button and casts the root.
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

public final class SearcherButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton placeInfoSearcherButton;

  private SearcherButtonBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton placeInfoSearcherButton) {
    this.rootView = rootView;
    this.placeInfoSearcherButton = placeInfoSearcherButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearcherButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearcherButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means the inflater returns the layout root, not parent, so bind always sees
    // this layout. With attachToParent true, a null parent throws at addView.
    View root = inflater.inflate(R.layout.searcher_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearcherButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.place_info_searcher_button;
      ImageButton placeInfoSearcherButton = ViewBindings.findChildViewById(rootView, id);
      if (placeInfoSearcherButton == null) {
        break missingId;
      }

      return new SearcherButtonBinding((LinearLayout) rootView, placeInfoSearcherButton);
    }
    // This line is reached only when the button lookup fails; the int id is turned into its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
