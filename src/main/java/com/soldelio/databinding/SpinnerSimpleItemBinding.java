/*
 * Wraps the spinner_simple_item layout, whose root is a single TextView, so the binding holds only
 * that root and looks up no children.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldelio.R;

import androidx.viewbinding.ViewBinding;

public final class SpinnerSimpleItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private SpinnerSimpleItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerSimpleItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerSimpleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.spinner_simple_item, parent, false);
    // parent is used only for layout parameters during inflation. It receives the view only when
    // attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerSimpleItemBinding bind(@NonNull View rootView) {
    // With no child lookup to dereference rootView, a null root would otherwise pass the cast and
    // yield a binding holding null. This check stops that early.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be a TextView, or the cast throws ClassCastException.
    return new SpinnerSimpleItemBinding((TextView) rootView);
  }
}
