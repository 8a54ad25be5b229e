/*
 * Holds direct references to the views of the video call history layout, rooted at a FrameLayout:
 * an error label, date and duration labels, a header container, the history list and a progress
 * bar. inflate creates the tree and passes it to bind, which resolves the six required children by
 * id one after another and returns the holder only when every lookup succeeds. The first missing
 * id stops the sequence and is reported by resource name in a NullPointerException.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class FragmentVideocallHistoryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView videoCallErrorMsg;

  @NonNull
  public final TextView videoCallFragmentDate;

  @NonNull
  public final TextView videoCallFragmentDuration;

  @NonNull
  public final ConstraintLayout videoCallHeader;

  @NonNull
  public final RecyclerView videoCallHistory;

  @NonNull
  public final ProgressBar videoCallProgressBar;

  private FragmentVideocallHistoryBinding(@NonNull FrameLayout rootView,
      @NonNull TextView videoCallErrorMsg, @NonNull TextView videoCallFragmentDate,
      @NonNull TextView videoCallFragmentDuration, @NonNull ConstraintLayout videoCallHeader,
      @NonNull RecyclerView videoCallHistory, @NonNull ProgressBar videoCallProgressBar) {
    this.rootView = rootView;
    this.videoCallErrorMsg = videoCallErrorMsg;
    this.videoCallFragmentDate = videoCallFragmentDate;
    this.videoCallFragmentDuration = videoCallFragmentDuration;
    this.videoCallHeader = videoCallHeader;
    this.videoCallHistory = videoCallHistory;
    this.videoCallProgressBar = videoCallProgressBar;
  }

  /**
   * Returns the root given to bind, typed as FrameLayout.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideocallHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the caller adds the root where it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideocallHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout params, and attaching happens in the next step,
    // so attachToParent true needs a non-null parent or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_videocall_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideocallHistoryBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so after a break id names the missing view; if the
    // header is missing, for example, the three labels were found and id is
    // R.id.video_call_header.
    missingId: {
      id = R.id.video_call_error_msg;;
      TextView videoCallErrorMsg = ViewBindings.findChildViewById(rootView, id);
      if (videoCallErrorMsg == null) {
        break missingId;
      }

      id = R.id.video_call_fragment_date;;
      TextView videoCallFragmentDate = ViewBindings.findChildViewById(rootView, id);
      if (videoCallFragmentDate == null) {
        break missingId;
      }

      id = R.id.video_call_fragment_duration;;
      TextView videoCallFragmentDuration = ViewBindings.findChildViewById(rootView, id);
      if (videoCallFragmentDuration == null) {
        break missingId;
      }

      id = R.id.video_call_header;;
      ConstraintLayout videoCallHeader = ViewBindings.findChildViewById(rootView, id);
      if (videoCallHeader == null) {
        break missingId;
      }

      id = R.id.video_call_history;;
      RecyclerView videoCallHistory = ViewBindings.findChildViewById(rootView, id);
      if (videoCallHistory == null) {
        break missingId;
      }

      id = R.id.video_call_progress_bar;;
      ProgressBar videoCallProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (videoCallProgressBar == null) {
        break missingId;
      }

      // Casts the root to FrameLayout; a different root type throws ClassCastException.
      return new FragmentVideocallHistoryBinding((FrameLayout) rootView, videoCallErrorMsg,
          videoCallFragmentDate, videoCallFragmentDuration, videoCallHeader, videoCallHistory,
          videoCallProgressBar);
    }
    // Converts the failing id to its resource name so the message identifies which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
