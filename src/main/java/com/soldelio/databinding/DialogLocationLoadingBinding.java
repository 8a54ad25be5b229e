/*
 * Holds only the root LinearLayout of dialog_location_loading. The layout has no child field to
 * look up, so bind does no search and only checks the root for null before casting it.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.soldelio.R;

public final class DialogLocationLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private DialogLocationLoadingBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLocationLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLocationLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_location_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLocationLoadingBinding bind(@NonNull View rootView) {
    // With no child lookup there is no resource id to report, so a null root is named by the
    // parameter instead. This covers callers that pass null despite the @NonNull annotation.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new DialogLocationLoadingBinding((LinearLayout) rootView);
  }
}
