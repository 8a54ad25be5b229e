/*
 * Gives typed access to the warning_directions_format layout: a LinearLayout root with one Button.
 * inflate creates the view tree and passes its root to bind. bind looks the button up by id and
 * throws a NullPointerException naming the resource if it is absent, so a returned binding always
 * holds both views.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldelio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WarningDirectionsFormatBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button warningDirectionsFormatButton;

  private WarningDirectionsFormatBinding(@NonNull LinearLayout rootView,
      @NonNull Button warningDirectionsFormatButton) {
    this.rootView = rootView;
    this.warningDirectionsFormatButton = warningDirectionsFormatButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WarningDirectionsFormatBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attachment. The root gets no parent layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WarningDirectionsFormatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the return value is this layout's LinearLayout root. Attachment
    // to parent, when requested, happens after inflation.
    View root = inflater.inflate(R.layout.warning_directions_format, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WarningDirectionsFormatBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before the lookup so that the error path can report it after leaving the block.
      id = R.id.warning_directions_format_button;
      Button warningDirectionsFormatButton = ViewBindings.findChildViewById(rootView, id);
      if (warningDirectionsFormatButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so binding a root of another type throws
      // ClassCastException.
      return new WarningDirectionsFormatBinding((LinearLayout) rootView,
          warningDirectionsFormatButton);
    }
    // getResourceName yields the package:type/entry name of the missing id for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
