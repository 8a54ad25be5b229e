/*
 * Binds the audio player layout, whose ConstraintLayout root holds a title, play and replay
 * buttons, a progress bar, a buffering indicator and a guideline. inflate builds the tree and
 * calls bind, which checks all six ids in order. It then either returns a binding holding each
 * view or throws a NullPointerException naming the first id it did not find.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class AudioPlayerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * bufferingIndicator and progressBar are both ProgressBar instances but are bound to different
   * ids, buffering_indicator and progress_bar.
   */
  @NonNull
  public final ProgressBar bufferingIndicator;

  /**
   * Guideline is a ConstraintLayout helper view, yet bind looks it up and requires it like the
   * visible views, so removing it from the layout makes bind fail.
   */
  @NonNull
  public final Guideline guideline4;

  @NonNull
  public final Button playButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button replayButton;

  @NonNull
  public final TextView title;

  private AudioPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar bufferingIndicator, @NonNull Guideline guideline4,
      @NonNull Button playButton, @NonNull ProgressBar progressBar, @NonNull Button replayButton,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.bufferingIndicator = bufferingIndicator;
    this.guideline4 = guideline4;
    this.playButton = playButton;
    this.progressBar = progressBar;
    this.replayButton = replayButton;
    this.title = title;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AudioPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind receives this layout's own root. When attachToParent
    // is true, the root is added to parent afterwards, which throws NullPointerException if parent
    // is null.
    View root = inflater.inflate(R.layout.audio_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudioPlayerBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.buffering_indicator;
      ProgressBar bufferingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (bufferingIndicator == null) {
        break missingId;
      }

      id = R.id.guideline4;
      Guideline guideline4 = ViewBindings.findChildViewById(rootView, id);
      if (guideline4 == null) {
        break missingId;
      }

      id = R.id.play_button;
      Button playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.replay_button;
      Button replayButton = ViewBindings.findChildViewById(rootView, id);
      if (replayButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other root type throws
      // ClassCastException here even though all six children were found.
      return new AudioPlayerBinding((ConstraintLayout) rootView, bufferingIndicator, guideline4,
          playButton, progressBar, replayButton, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
