/*
 * Abstract data-binding holder for the schedule detail layout, exposing its one RecyclerView as a
 * final field. The static inflate and bind overloads all lead to ViewDataBinding.inflateInternal
 * or ViewDataBinding.bind with R.layout.fragment_schedule_detail. The non-deprecated entry points
 * pass a null component to the deprecated ones. A concrete subclass supplies the RecyclerView to
 * the protected constructor.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.soldelio.R;

public abstract class FragmentScheduleDetailBinding extends ViewDataBinding {

  @NonNull
  public final RecyclerView fsdRvSchedules;

  /**
   * _localFieldCount goes straight to ViewDataBinding as the number of observable local fields it
   * tracks. fsdRvSchedules must already be taken from the inflated tree.
   */
  protected FragmentScheduleDetailBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView fsdRvSchedules) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fsdRvSchedules = fsdRvSchedules;
  }

  @NonNull
  public static FragmentScheduleDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    DataBindingUtil.getDefaultComponent();
    return inflate(inflater, root, attachToRoot, null);
  }

  /**
   * The tree is inflated with no parent, so it is not attached anywhere.
   */
  @NonNull
  public static FragmentScheduleDetailBinding inflate(@NonNull LayoutInflater inflater) {
    DataBindingUtil.getDefaultComponent();
    return inflate(inflater, null);
  }

  /**
   * Inflates the schedule detail layout under root, attaching it only when attachToRoot is true,
   * and binds it with the given component.
   */
  @NonNull
  @Deprecated
  public static FragmentScheduleDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_schedule_detail, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentScheduleDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return inflateInternal(inflater, R.layout.fragment_schedule_detail, null, false, component);
  }

  /**
   * view must be the root of an inflated fragment_schedule_detail layout, because the result is
   * cast to this binding type.
   */
  @NonNull
  public static FragmentScheduleDetailBinding bind(@NonNull View view) {
    DataBindingUtil.getDefaultComponent();
    return bind(view, null);
  }

  @NonNull
  @Deprecated
  public static FragmentScheduleDetailBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (FragmentScheduleDetailBinding)bind(component, view, R.layout.fragment_schedule_detail);
  }
}
