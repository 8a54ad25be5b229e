/*
 * Turns the dialog_fragment_new_marker layout into a typed holder of its root LinearLayout and the
 * dfnmDescription input. Both inflate overloads finish in bind, the one place that resolves views,
 * so an instance exists only with every field found.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.soldelio.R;

public final class DialogFragmentNewMarkerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText dfnmDescription;

  private DialogFragmentNewMarkerBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText dfnmDescription) {
    this.rootView = rootView;
    this.dfnmDescription = dfnmDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentNewMarkerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentNewMarkerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach off so parent still lends its layout params, then attaches by hand.
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.dialog_fragment_new_marker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentNewMarkerBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up so a missing view can be reported by its resource name.
    int id;
    missingId: {
      id = R.id.dfnm_description;
      TextInputEditText dfnmDescription = ViewBindings.findChildViewById(rootView, id);
      if (dfnmDescription == null) {
        break missingId;
      }

      return new DialogFragmentNewMarkerBinding((LinearLayout) rootView, dfnmDescription);
    }
    // Reached only by break. getResourceName turns the id into package:id/entry form, so a missing
    // field gives a message ending in id/dfnm_description.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
