/*
 * Gives typed access to the share_event_button layout: a RelativeLayout root holding one
 * ImageButton. Both inflate overloads end in bind. bind looks the button up by id under the root
 * and throws a named error if it is missing, so any binding it returns has both fields set.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldelio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ShareEventButtonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton shareEventButton;

  private ShareEventButtonBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton shareEventButton) {
    this.rootView = rootView;
    this.shareEventButton = shareEventButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareEventButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShareEventButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that parent only supplies layout parameters and inflate returns the
    // new root rather than the parent. Attaching is done by hand below.
    View root = inflater.inflate(R.layout.share_event_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareEventButtonBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets a failed lookup jump to the error code while id still holds the id
    // that was not found.
    missingId: {
      id = R.id.share_event_button;
      ImageButton shareEventButton = ViewBindings.findChildViewById(rootView, id);
      if (shareEventButton == null) {
        break missingId;
      }

      // rootView must really be a RelativeLayout, or this cast throws ClassCastException.
      return new ShareEventButtonBinding((RelativeLayout) rootView, shareEventButton);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
