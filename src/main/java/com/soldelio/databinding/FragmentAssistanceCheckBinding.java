/*
 * Binds the single text view of the assistance check layout beneath a LinearLayout root. inflate
 * optionally attaches the view to a parent and passes it to bind. bind either returns a binding
 * holding that text view or throws NullPointerException naming its missing ID.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.soldelio.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentAssistanceCheckBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView remoteAssistanceCheckText;

  private FragmentAssistanceCheckBinding(@NonNull LinearLayout rootView,
      @NonNull TextView remoteAssistanceCheckText) {
    this.rootView = rootView;
    this.remoteAssistanceCheckText = remoteAssistanceCheckText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAssistanceCheckBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAssistanceCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_assistance_check, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAssistanceCheckBinding bind(@NonNull View rootView) {
    // Set before the lookup, so the exception below can report the ID by its resource name.
    int id;
    missingId: {
      id = R.id.remote_assistance_check_text;
      TextView remoteAssistanceCheckText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (remoteAssistanceCheckText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here, so a root of another type throws ClassCastException
      // even though the text view was found.
      return new FragmentAssistanceCheckBinding((LinearLayout) rootView, remoteAssistanceCheckText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
