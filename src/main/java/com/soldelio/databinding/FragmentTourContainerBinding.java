/*
 * View binding for the tour container layout, whose FrameLayout root is also the only view it
 * exposes. No child lookup happens, so bind fails only on a null view or on a root that is not a
 * FrameLayout.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldelio.R;

public final class FragmentTourContainerBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView.
   */
  @NonNull
  public final FrameLayout fragmentContainer;

  private FragmentTourContainerBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout fragmentContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  // Root as a plain View.
  @NonNull
  public View getRootView() {
    return getRoot();
  }

  @NonNull
  public static FragmentTourContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTourContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated detached; attaching happens only through addView below.
    View root = inflater.inflate(R.layout.fragment_tour_container, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTourContainerBinding bind(@NonNull View rootView) {
    // With no lookup that could fail, this explicit check is the only null guard, and the message
    // is just the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself is the container, so both fields always refer to the same FrameLayout.
    FrameLayout fragmentContainer = (FrameLayout) rootView;

    return new FragmentTourContainerBinding((FrameLayout) rootView, fragmentContainer);
  }
}
