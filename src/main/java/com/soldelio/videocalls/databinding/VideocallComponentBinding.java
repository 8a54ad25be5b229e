/*
 * Gives typed access to the two tab TextViews in the videocall_component layout. inflate builds
 * the layout without attaching it, attaches it to a parent only when asked, and then delegates to
 * bind. bind finds each tab by ID and requires the root to be a ConstraintLayout. It throws
 * NullPointerException naming the first missing view.
 */
package com.soldelio.videocalls.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.soldelio.videocalls.R;

public final class VideocallComponentBinding {
  private final ConstraintLayout rootView;

  public final TextView videocallTabCall;

  public final TextView videocallTabHistory;

  private VideocallComponentBinding(ConstraintLayout rootView,
      TextView videocallTabCall, TextView videocallTabHistory) {
    this.rootView = rootView;
    this.videocallTabCall = videocallTabCall;
    this.videocallTabHistory = videocallTabHistory;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * This variant passes a null parent and false, so the result is a detached view tree with no
   * layout params from any parent.
   */
  public static VideocallComponentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static VideocallComponentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false lets the inflater build layout params from the parent
    // without adding the view. The optional addView below performs the attachment.
    View root = inflater.inflate(R.layout.videocall_component, parent, false);
    if (attachToParent) {
      // This is reached only when attachToParent is true, which makes a non-null parent necessary
      // on this path.
      parent.addView(root);
    }
    return bind(root);
  }

  public static VideocallComponentBinding bind(View rootView) {
    // id records the lookup in progress, so a failed search leaves the ID of the missing tab. For
    // example, if only videocall_tab_history is absent, id ends as R.id.videocall_tab_history.
    int id;
    missingId: {
      id = R.id.videocall_tab_call;
      TextView videocallTabCall = ViewBindings.findChildViewById(rootView, id);
      if (videocallTabCall == null) {
        break missingId;
      }

      id = R.id.videocall_tab_history;
      TextView videocallTabHistory = ViewBindings.findChildViewById(rootView, id);
      if (videocallTabHistory == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root passed to bind is not a ConstraintLayout,
      // even if both tabs were found.
      return new VideocallComponentBinding((ConstraintLayout) rootView, videocallTabCall,
          videocallTabHistory);
    }
    // The code reaches this only through a break, with id naming the first absent tab. The
    // resource name is added to the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
