/*
 * Wraps the inflated add-event layout so callers reach its LinearLayout root and the new-event
 * TextView without their own findViewById calls. Both inflate overloads inflate the layout and
 * hand the root to bind, which looks the TextView up and throws a NullPointerException naming the
 * id if it is absent.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class AddEventButtonBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView newEventButton;

  private AddEventButtonBinding(@NonNull LinearLayout rootView,
      @NonNull TextView newEventButton) {
    this.rootView = rootView;
    this.newEventButton = newEventButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddEventButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddEventButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned View is this layout's own root and not
    // the parent, which is what bind needs. Attaching, when asked, is done by hand on the next
    // line, and a true attachToParent with a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.add_event_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddEventButtonBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.new_event_button;
      TextView newEventButton = ViewBindings.findChildViewById(rootView, id);
      if (newEventButton == null) {
        break missingId;
      }

      return new AddEventButtonBinding((LinearLayout) rootView, newEventButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
