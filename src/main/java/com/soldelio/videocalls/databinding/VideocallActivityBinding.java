/*
 * Gives typed access to the five required child views of the videocall_activity layout. inflate
 * adds that layout's content to a caller-supplied parent and binds against the parent. bind finds
 * each required view by ID in a fixed order and stops at the first one that is missing. When a
 * view is missing, it reports that view's resource name in a NullPointerException instead of
 * returning a partial binding.
 */
package com.soldelio.videocalls.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.soldelio.videocalls.R;
import com.twilio.video.VideoView;

public final class VideocallActivityBinding {
  /**
   * This is typed as plain View because the root is whatever the caller passed to bind or inflate,
   * never a view of a fixed class.
   */
  private final View rootView;

  public final Button assistanceHangUp;

  public final ConstraintLayout assistanceSetup;

  public final ConstraintLayout assistanceWaiting;

  public final ProgressBar assistanceWaitingSpinner;

  public final VideoView videoView;

  private VideocallActivityBinding(View rootView, Button assistanceHangUp,
      ConstraintLayout assistanceSetup, ConstraintLayout assistanceWaiting,
      ProgressBar assistanceWaitingSpinner, VideoView videoView) {
    this.rootView = rootView;
    this.assistanceHangUp = assistanceHangUp;
    this.assistanceSetup = assistanceSetup;
    this.assistanceWaiting = assistanceWaiting;
    this.assistanceWaitingSpinner = assistanceWaitingSpinner;
    this.videoView = videoView;
  }

  /**
   * After inflate, this returns the parent that was passed in, not a view created from the layout.
   */
  public View getRoot() {
    return rootView;
  }

  public static VideocallActivityBinding inflate(LayoutInflater inflater,
      ViewGroup parent) {
    // The layout is added directly into the parent and no standalone root exists, so a null parent
    // is rejected up front.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated content to the non-null parent. That is why
    // the parent itself is then bound as the root.
    inflater.inflate(R.layout.videocall_activity, parent);
    return bind(parent);
  }

  /**
   * Each lookup sets id before searching, so on a failed search id still holds that view's ID. For
   * example, if assistance_setup is absent, breaking out leaves id equal to R.id.assistance_setup
   * and skips the remaining three lookups.
   */
  public static VideocallActivityBinding bind(View rootView) {
    int id;
    // The labeled block lets every missing-view case jump to a single error path below. A
    // successful run returns from inside the block and never reaches that path.
    missingId: {
      id = R.id.assistance_hang_up;
      Button assistanceHangUp = ViewBindings.findChildViewById(rootView, id);
      if (assistanceHangUp == null) {
        break missingId;
      }

      id = R.id.assistance_setup;
      ConstraintLayout assistanceSetup = ViewBindings.findChildViewById(rootView, id);
      if (assistanceSetup == null) {
        break missingId;
      }

      id = R.id.assistance_waiting;
      ConstraintLayout assistanceWaiting = ViewBindings.findChildViewById(rootView, id);
      if (assistanceWaiting == null) {
        break missingId;
      }

      id = R.id.assistance_waiting_spinner;
      ProgressBar assistanceWaitingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (assistanceWaitingSpinner == null) {
        break missingId;
      }

      id = R.id.video_view;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      return new VideocallActivityBinding(rootView, assistanceHangUp, assistanceSetup,
          assistanceWaiting, assistanceWaitingSpinner, videoView);
    }
    // getResourceName turns the ID left in id into a readable name. The message then identifies
    // the first required view that was missing, checked in declaration order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
