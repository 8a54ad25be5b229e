/*
 * Binds the events-list layout: a LinearLayout root with an empty-state text, a RecyclerView, a
 * progress container and a social-contact text. Inflation always goes through bind. bind checks
 * the four IDs in field order and builds the binding only when all are present; otherwise it
 * throws with the name of the first missing one.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class FragmentEventsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView empty;

  @NonNull
  public final RecyclerView eventsRecyclerView;

  /**
   * Typed as LinearLayout, so only View and LinearLayout methods apply here, not ProgressBar ones.
   */
  @NonNull
  public final LinearLayout progressBar;

  @NonNull
  public final TextView socialContact;

  private FragmentEventsListBinding(@NonNull LinearLayout rootView, @NonNull TextView empty,
      @NonNull RecyclerView eventsRecyclerView, @NonNull LinearLayout progressBar,
      @NonNull TextView socialContact) {
    this.rootView = rootView;
    this.empty = empty;
    this.eventsRecyclerView = eventsRecyclerView;
    this.progressBar = progressBar;
    this.socialContact = socialContact;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEventsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEventsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_events_list, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEventsListBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its ID.
    int id;
    missingId: {
      // Taken from the platform android.R, not the app's R, so the layout must declare it as
      // @android:id/empty. If it is missing, the error names it under the android package.
      id = android.R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.events_recycler_view;
      RecyclerView eventsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (eventsRecyclerView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      LinearLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.social_contact;
      TextView socialContact = ViewBindings.findChildViewById(rootView, id);
      if (socialContact == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout. This happens
      // after all four lookups have passed.
      return new FragmentEventsListBinding((LinearLayout) rootView, empty, eventsRecyclerView,
          progressBar, socialContact);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
