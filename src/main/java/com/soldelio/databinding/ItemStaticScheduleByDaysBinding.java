/*
 * Gives typed access to the two named views of the schedule-by-days row and offers ways to create
 * it. The inflate methods build the row from its layout, and the bind methods wrap a row that
 * already exists. Every path ends in the library's inflateInternal or bind with this row's layout
 * id, and the library returns the concrete binding.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.soldelio.R;

/**
 * Data binding base for R.layout.item_static_schedule_by_days: the days title and the container
 * the schedule times are added to.
 */
public abstract class ItemStaticScheduleByDaysBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout ssdLlContent;

  @NonNull
  public final TextView ssdTvTitle;

  /**
   * The views arrive already found, and the local field count tells the base class how many
   * observed fields to track.
   */
  protected ItemStaticScheduleByDaysBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout ssdLlContent, TextView ssdTvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ssdLlContent = ssdLlContent;
    this.ssdTvTitle = ssdTvTitle;
  }

  @NonNull
  public static ItemStaticScheduleByDaysBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The result is discarded; the call only reads the app-wide default component, and null is
    // then passed on as the component.
    DataBindingUtil.getDefaultComponent();
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  public static ItemStaticScheduleByDaysBinding inflate(@NonNull LayoutInflater inflater) {
    DataBindingUtil.getDefaultComponent();
    return inflate(inflater, null);
  }

  @NonNull
  @Deprecated
  public static ItemStaticScheduleByDaysBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemStaticScheduleByDaysBinding>inflateInternal(inflater, R.layout.item_static_schedule_by_days, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ItemStaticScheduleByDaysBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemStaticScheduleByDaysBinding>inflateInternal(inflater, R.layout.item_static_schedule_by_days, null, false, component);
  }

  /**
   * The view must have been inflated from item_static_schedule_by_days; the layout id tells the
   * library which binding to build.
   */
  public static ItemStaticScheduleByDaysBinding bind(@NonNull View view) {
    DataBindingUtil.getDefaultComponent();
    return bind(view, null);
  }

  @Deprecated
  public static ItemStaticScheduleByDaysBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ItemStaticScheduleByDaysBinding)bind(component, view, R.layout.item_static_schedule_by_days);
  }
}
