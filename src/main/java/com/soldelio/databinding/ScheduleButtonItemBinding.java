/*
 * Binds the schedule_button_item layout's separator view and see-schedule button to fields.
 * inflate puts the layout's views into the required parent and binds the parent, which becomes the
 * root. bind alone wraps any view that already holds both ids.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class ScheduleButtonItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View scheduleSeparator;

  @NonNull
  public final Button seeSchedule;

  private ScheduleButtonItemBinding(@NonNull View rootView, @NonNull View scheduleSeparator,
      @NonNull Button seeSchedule) {
    this.rootView = rootView;
    this.scheduleSeparator = scheduleSeparator;
    this.seeSchedule = seeSchedule;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ScheduleButtonItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The separator is looked up first and typed as a plain View, so its lookup succeeds for any
      // view type carrying the id. If it is missing, see_schedule is never searched.
      id = R.id.schedule_separator;
      View scheduleSeparator = ViewBindings.findChildViewById(rootView, id);
      if (scheduleSeparator == null) {
        break missingId;
      }

      id = R.id.see_schedule;
      Button seeSchedule = ViewBindings.findChildViewById(rootView, id);
      if (seeSchedule == null) {
        break missingId;
      }

      return new ScheduleButtonItemBinding(rootView, scheduleSeparator, seeSchedule);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ScheduleButtonItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is refused because the views are attached into it and it is then bound as the
    // root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.schedule_button_item, parent);
    return bind(parent);
  }
}
