/*
 * Binds the recycler_video_history layout, a ConstraintLayout holding two text views exposed as
 * videoHistoryDate and videoHistoryDuration. inflate builds the view without attaching, optionally
 * adds it to parent, and passes it to bind, which finds both text views and casts the root.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class RecyclerVideoHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView videoHistoryDate;

  @NonNull
  public final TextView videoHistoryDuration;

  private RecyclerVideoHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView videoHistoryDate, @NonNull TextView videoHistoryDuration) {
    this.rootView = rootView;
    this.videoHistoryDate = videoHistoryDate;
    this.videoHistoryDuration = videoHistoryDuration;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerVideoHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerVideoHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the layout's own root, which bind
    // needs. A given parent only supplies layout params until addView runs, and attachToParent
    // true with a null parent throws there.
    View root = inflater.inflate(R.layout.recycler_video_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerVideoHistoryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The date view is checked before the duration view, so if both are missing the exception
      // names video_history_date.
      id = R.id.video_history_date;
      TextView videoHistoryDate = ViewBindings.findChildViewById(rootView, id);
      if (videoHistoryDate == null) {
        break missingId;
      }

      id = R.id.video_history_duration;
      TextView videoHistoryDuration = ViewBindings.findChildViewById(rootView, id);
      if (videoHistoryDuration == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs only after both lookups succeed. A root of another type
      // then throws ClassCastException rather than the missing-view error.
      return new RecyclerVideoHistoryBinding((ConstraintLayout) rootView, videoHistoryDate,
          videoHistoryDuration);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
