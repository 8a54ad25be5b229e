/*
 * Binds the backstack layout, whose root is itself the only bound view. bind performs no ID lookup
 * and stores the same FrameLayout as both root and backstackContainer.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.soldelio.R;

public final class FragmentBackstackBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout backstackContainer;

  private FragmentBackstackBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout backstackContainer) {
    this.rootView = rootView;
    this.backstackContainer = backstackContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBackstackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBackstackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_backstack, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBackstackBinding bind(@NonNull View rootView) {
    // The only explicit check, since no lookup would otherwise fail; a null root gets a
    // NullPointerException naming the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The container is the root itself, so getRoot and backstackContainer return the same object.
    FrameLayout backstackContainer = (FrameLayout) rootView;

    return new FragmentBackstackBinding((FrameLayout) rootView, backstackContainer);
  }
}
