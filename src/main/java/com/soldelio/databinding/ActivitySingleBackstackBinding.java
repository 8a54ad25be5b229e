/*
 * Wraps the activity_single_backstack layout in a typed holder with a FrameLayout named container
 * and a toolbar; inflate builds the tree and bind checks both views, failing on the first absent
 * one.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class ActivitySingleBackstackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Required FrameLayout child; a view with this id of another class makes bind throw
   * ClassCastException rather than report it missing.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final Toolbar myToolbar;

  private ActivitySingleBackstackBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout container, @NonNull Toolbar myToolbar) {
    this.rootView = rootView;
    this.container = container;
    this.myToolbar = myToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySingleBackstackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySingleBackstackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout root, not parent, is returned because attachToRoot is false; that is what bind
    // expects.
    View root = inflater.inflate(R.layout.activity_single_backstack, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySingleBackstackBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // container is looked up before my_toolbar, so if both are absent the error names container.
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.my_toolbar;
      Toolbar myToolbar = ViewBindings.findChildViewById(rootView, id);
      if (myToolbar == null) {
        break missingId;
      }

      // Casting to LinearLayout here requires the layout root to be that class.
      return new ActivitySingleBackstackBinding((LinearLayout) rootView, container, myToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
