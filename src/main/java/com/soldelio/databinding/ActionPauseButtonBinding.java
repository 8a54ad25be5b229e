/*
 * Wraps the action_pause_button layout in a typed holder. Either inflate overload builds the view
 * tree and passes its root to bind, which finds the my_pause_button child and returns an instance
 * holding both the root and that button.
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

public final class ActionPauseButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton myPauseButton;

  private ActionPauseButtonBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton myPauseButton) {
    this.rootView = rootView;
    this.myPauseButton = myPauseButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionPauseButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionPauseButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater use parent for layout params without attaching;
    // attaching is done by hand below, so bind always gets the layout's own root and not parent.
    View root = inflater.inflate(R.layout.action_pause_button, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionPauseButtonBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of the block, so the code below builds the error from the id that
    // was last set.
    missingId: {
      id = R.id.my_pause_button;
      ImageButton myPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (myPauseButton == null) {
        break missingId;
      }

      return new ActionPauseButtonBinding((LinearLayout) rootView, myPauseButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
