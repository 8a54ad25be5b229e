/*
 * Wraps the place_spinner_item layout, whose root is itself a TextView, so no child lookups are
 * needed and one view serves as both root and text1. inflate inflates without attaching,
 * optionally adds the view to parent, then binds it.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.soldelio.R;

public final class PlaceSpinnerItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text1;

  private PlaceSpinnerItemBinding(@NonNull TextView rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaceSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlaceSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.place_spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlaceSpinnerItemBinding bind(@NonNull View rootView) {
    // bind has no lookups that could fail, so its only checks are this null check and the TextView
    // casts below. Those casts throw ClassCastException for any other view type.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView rootView1 = (TextView) rootView;
    // text1 and the root are the same object, so changing text1 changes the root view.
    TextView text1 = (TextView) rootView;

    return new PlaceSpinnerItemBinding(rootView1, text1);
  }
}
