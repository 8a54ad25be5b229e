/*
 * Binds a dialog layout with a title, a ridesList ListView, an empty label, a progressBar, a
 * progressBarContainer and a cancelButton, all under a root LinearLayout. Inflation hands the new
 * root to bind, which resolves the six children in order and either builds the holder or throws
 * naming the first absent id. The empty label is matched by the platform id rather than an app id.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class DialogUberSelectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView empty;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout progressBarContainer;

  @NonNull
  public final ListView ridesList;

  @NonNull
  public final TextView title;

  private DialogUberSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull Button cancelButton, @NonNull TextView empty, @NonNull ProgressBar progressBar,
      @NonNull FrameLayout progressBarContainer, @NonNull ListView ridesList,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.empty = empty;
    this.progressBar = progressBar;
    this.progressBarContainer = progressBarContainer;
    this.ridesList = ridesList;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUberSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUberSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false in the inflater call so the returned view is the layout root, which bind
    // requires; attaching is done afterwards.
    View root = inflater.inflate(R.layout.dialog_uber_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUberSelectionBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up so a missing view can be reported by its resource name.
    int id;
    // Order of checks: cancel_button, empty, progress_bar, progress_bar_container, rides_list,
    // title. The first miss ends the search.
    missingId: {
      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // Switches from the app's R to android.R. getResourceName below still resolves it, giving
      // android:id/empty if this view is missing.
      id = android.R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_bar_container;
      FrameLayout progressBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressBarContainer == null) {
        break missingId;
      }

      id = R.id.rides_list;
      ListView ridesList = ViewBindings.findChildViewById(rootView, id);
      if (ridesList == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a LinearLayout; other root types throw ClassCastException here.
      return new DialogUberSelectionBinding((LinearLayout) rootView, cancelButton, empty,
          progressBar, progressBarContainer, ridesList, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
