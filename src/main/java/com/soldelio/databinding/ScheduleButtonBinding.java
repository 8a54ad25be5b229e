/*
 * Wraps the schedule_button layout, a LinearLayout root around a single Button exposed as
 * scheduleButton. The one-argument inflate passes no parent. The three-argument one inflates
 * detached, adds the view to parent only when attachToParent is true, and binds the result.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class ScheduleButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button scheduleButton;

  private ScheduleButtonBinding(@NonNull LinearLayout rootView, @NonNull Button scheduleButton) {
    this.rootView = rootView;
    this.scheduleButton = scheduleButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScheduleButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScheduleButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root itself, which bind casts to
    // LinearLayout. Attaching happens only through the explicit addView, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.schedule_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScheduleButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.schedule_button;
      // If no Button with schedule_button is found, id still holds that id, so the thrown message
      // names it.
      Button scheduleButton = ViewBindings.findChildViewById(rootView, id);
      if (scheduleButton == null) {
        break missingId;
      }

      return new ScheduleButtonBinding((LinearLayout) rootView, scheduleButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
