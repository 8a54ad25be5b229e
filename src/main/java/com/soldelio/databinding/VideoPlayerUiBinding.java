/*
 * Gives typed access to the video_player_ui layout: a RelativeLayout root with an error text, a
 * panel and a progress bar. Either inflate overload inflates the layout and passes its root to
 * bind. bind checks the three children in order and throws on the first one missing, naming its
 * resource id.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldelio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class VideoPlayerUiBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView error;

  /**
   * Kept as plain View, so the layout may use any view type for this id.
   */
  @NonNull
  public final View panel;

  @NonNull
  public final ProgressBar progressbar;

  private VideoPlayerUiBinding(@NonNull RelativeLayout rootView, @NonNull TextView error,
      @NonNull View panel, @NonNull ProgressBar progressbar) {
    this.rootView = rootView;
    this.error = error;
    this.panel = panel;
    this.progressbar = progressbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoPlayerUiBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no parent layout parameters and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoPlayerUiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root, which the cast in bind
    // relies on. When attachToParent is true, the root is added to parent afterwards.
    View root = inflater.inflate(R.layout.video_player_ui, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoPlayerUiBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Order is error, then panel, then progressbar. Only the first missing id is reported.
      id = R.id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = R.id.panel;
      View panel = ViewBindings.findChildViewById(rootView, id);
      if (panel == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      // rootView must be a RelativeLayout, or this cast throws ClassCastException.
      return new VideoPlayerUiBinding((RelativeLayout) rootView, error, panel, progressbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
