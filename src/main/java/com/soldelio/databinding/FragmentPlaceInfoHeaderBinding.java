/*
 * Binds the fragment_place_info_header layout, which has no child views with ids, so the binding
 * holds only its root. The root must be a LinearLayout. inflate and bind work the same way as in
 * the other bindings.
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

public final class FragmentPlaceInfoHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FragmentPlaceInfoHeaderBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlaceInfoHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlaceInfoHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_place_info_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlaceInfoHeaderBinding bind(@NonNull View rootView) {
    // The explicit check makes a null argument fail with the message "rootView", not at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Nothing is looked up, so any LinearLayout is accepted; a root of another type throws
    // ClassCastException.
    return new FragmentPlaceInfoHeaderBinding((LinearLayout) rootView);
  }
}
