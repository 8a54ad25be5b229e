/*
 * Binds dialog_pre_calibration, exposing the dontShowAgain checkbox and the noLocationText label
 * under a root LinearLayout. Callers either inflate, which passes the new root to bind, or call
 * bind on an existing view. Both paths end in the same two lookups.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class DialogPreCalibrationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox dontShowAgain;

  @NonNull
  public final TextView noLocationText;

  private DialogPreCalibrationBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox dontShowAgain, @NonNull TextView noLocationText) {
    this.rootView = rootView;
    this.dontShowAgain = dontShowAgain;
    this.noLocationText = noLocationText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPreCalibrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPreCalibrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is never forwarded here, since the inflater would then return parent rather than the
    // layout root that bind expects.
    View root = inflater.inflate(R.layout.dialog_pre_calibration, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; a null parent throws
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPreCalibrationBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up so a missing view can be reported by its resource name.
    int id;
    // If dont_show_again is found but no_location_text is not, id still holds no_location_text
    // when the block is left, so that is the name reported.
    missingId: {
      id = R.id.dont_show_again;
      CheckBox dontShowAgain = ViewBindings.findChildViewById(rootView, id);
      if (dontShowAgain == null) {
        break missingId;
      }

      id = R.id.no_location_text;
      TextView noLocationText = ViewBindings.findChildViewById(rootView, id);
      if (noLocationText == null) {
        break missingId;
      }

      return new DialogPreCalibrationBinding((LinearLayout) rootView, dontShowAgain,
          noLocationText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
