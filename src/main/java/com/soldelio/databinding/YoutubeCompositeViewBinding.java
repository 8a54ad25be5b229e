/*
 * Gives typed access to the youtube_composite_view layout: a ConstraintLayout root holding a
 * YouTubePlayerView, title and description texts, and play, rewind and skip buttons in a controls
 * container. Either inflate overload inflates the layout and passes its root to bind. bind
 * resolves all eight child views by id in a fixed order. If any is missing, no binding is built
 * and the exception names the first missing id.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.soldelio.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class YoutubeCompositeViewBinding implements ViewBinding {
  /**
   * The layout's own root, returned by getRoot and distinct from the child views below.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final Button playButton;

  @NonNull
  public final Button rewindButton;

  @NonNull
  public final Button skipButton;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView videoDescription;

  @NonNull
  public final LinearLayout youtubeLayout;

  /**
   * Player view type from the androidyoutubeplayer library, looked up like the other children.
   */
  @NonNull
  public final YouTubePlayerView youtubeView;

  private YoutubeCompositeViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout controls, @NonNull Button playButton, @NonNull Button rewindButton,
      @NonNull Button skipButton, @NonNull TextView title,
      @NonNull TextView videoDescription, @NonNull LinearLayout youtubeLayout,
      @NonNull YouTubePlayerView youtubeView) {
    this.rootView = rootView;
    this.controls = controls;
    this.playButton = playButton;
    this.rewindButton = rewindButton;
    this.skipButton = skipButton;
    this.title = title;
    this.videoDescription = videoDescription;
    this.youtubeLayout = youtubeLayout;
    this.youtubeView = youtubeView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static YoutubeCompositeViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so the root carries no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static YoutubeCompositeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the ConstraintLayout root bind expects.
    // Attaching to parent, when asked, is done afterwards.
    View root = inflater.inflate(R.layout.youtube_composite_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static YoutubeCompositeViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The eight lookups run in order: controls, play_button, rewind_button, skip_button, title,
      // video_description, youtube_layout, youtube_view. For example, if both title and
      // youtube_view are missing, the exception names only title.
      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.play_button;
      Button playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.rewind_button;
      Button rewindButton = ViewBindings.findChildViewById(rootView, id);
      if (rewindButton == null) {
        break missingId;
      }

      id = R.id.skip_button;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.video_description;
      TextView videoDescription = ViewBindings.findChildViewById(rootView, id);
      if (videoDescription == null) {
        break missingId;
      }

      id = R.id.youtube_layout;
      LinearLayout youtubeLayout = ViewBindings.findChildViewById(rootView, id);
      if (youtubeLayout == null) {
        break missingId;
      }

      id = R.id.youtube_view;
      // Last of the lookups. Reaching the constructor below means all eight views were found.
      YouTubePlayerView youtubeView = ViewBindings.findChildViewById(rootView, id);
      if (youtubeView == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or the cast throws ClassCastException.
      return new YoutubeCompositeViewBinding((ConstraintLayout) rootView, controls, playButton,
          rewindButton, skipButton, title, videoDescription, youtubeLayout, youtubeView);
    }
    // Reached only through a break, so id holds the first failed lookup, resolved here to its
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
