/*
 * Binds the assistance call layout's seven views under a FrameLayout root: a hang-up button, an
 * information panel, setup and waiting panels, a chronometer, a progress spinner and a Twilio
 * video view. inflate builds the view unattached, adds it to a parent only when asked, then calls
 * bind. bind looks up each ID in a fixed order, from the hang-up button to the video view. It
 * either returns a fully populated instance or throws NullPointerException naming the first ID it
 * could not find.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.soldelio.R;
import com.twilio.video.VideoView;

import androidx.viewbinding.ViewBindings;

public final class FragmentAssistanceCallBinding implements ViewBinding {
  /**
   * Layout root returned by getRoot; bind casts its argument to FrameLayout, so another root type
   * throws ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button assistanceHangUp;

  @NonNull
  public final LinearLayout assistanceInformation;

  @NonNull
  public final ConstraintLayout assistanceSetup;

  @NonNull
  public final Chronometer assistanceTimer;

  @NonNull
  public final ConstraintLayout assistanceWaiting;

  @NonNull
  public final ProgressBar assistanceWaitingSpinner;

  @NonNull
  public final VideoView videoView;

  private FragmentAssistanceCallBinding(@NonNull FrameLayout rootView,
      @NonNull Button assistanceHangUp, @NonNull LinearLayout assistanceInformation,
      @NonNull ConstraintLayout assistanceSetup, @NonNull Chronometer assistanceTimer,
      @NonNull ConstraintLayout assistanceWaiting, @NonNull ProgressBar assistanceWaitingSpinner,
      @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.assistanceHangUp = assistanceHangUp;
    this.assistanceInformation = assistanceInformation;
    this.assistanceSetup = assistanceSetup;
    this.assistanceTimer = assistanceTimer;
    this.assistanceWaiting = assistanceWaiting;
    this.assistanceWaitingSpinner = assistanceWaitingSpinner;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAssistanceCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAssistanceCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never lets the inflater attach, so the returned view is the layout root that bind expects;
    // attaching with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_assistance_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAssistanceCallBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view ID so a missing view can be reported by name.
    int id;
    // Each lookup breaks out of this block on null; the cast after a lookup throws
    // ClassCastException if the ID belongs to a view of another type.
    missingId: {
      id = R.id.assistance_hang_up;
      Button assistanceHangUp = (Button) ViewBindings.findChildViewById(rootView, id);
      if (assistanceHangUp == null) {
        break missingId;
      }

      id = R.id.assistance_information;
      LinearLayout assistanceInformation = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (assistanceInformation == null) {
        break missingId;
      }

      id = R.id.assistance_setup;
      ConstraintLayout assistanceSetup = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (assistanceSetup == null) {
        break missingId;
      }

      id = R.id.assistance_timer;
      Chronometer assistanceTimer = (Chronometer) ViewBindings.findChildViewById(rootView, id);
      if (assistanceTimer == null) {
        break missingId;
      }

      id = R.id.assistance_waiting;
      ConstraintLayout assistanceWaiting = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (assistanceWaiting == null) {
        break missingId;
      }

      id = R.id.assistance_waiting_spinner;
      ProgressBar assistanceWaitingSpinner = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (assistanceWaitingSpinner == null) {
        break missingId;
      }

      id = R.id.video_view;
      // Last lookup; reaching the return below means all seven views were found.
      VideoView videoView = (VideoView) ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      return new FragmentAssistanceCallBinding((FrameLayout) rootView, assistanceHangUp,
          assistanceInformation, assistanceSetup, assistanceTimer, assistanceWaiting,
          assistanceWaitingSpinner, videoView);
    }
    // Runs only after a break, with id naming the view whose lookup returned null; the message
    // carries its resource name rather than the raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
