/*
 * Binds the fragment_filter layout, whose root must be a CoordinatorLayout, to a
 * NonSwipeableViewPager and a Material TabLayout. inflate creates the view tree and hands its root
 * to bind. bind looks up the pager first and then the tab layout, and throws a
 * NullPointerException with the resource name of whichever is missing first.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.soldelio.R;
import com.soldelio.ui.NonSwipeableViewPager;

public final class FragmentFilterBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Typed as the app's NonSwipeableViewPager, so the layout must declare that class for R.id.pager
   * or the cast in bind throws ClassCastException.
   */
  @NonNull
  public final NonSwipeableViewPager pager;

  @NonNull
  public final TabLayout tabLayout;

  private FragmentFilterBinding(@NonNull CoordinatorLayout rootView,
      @NonNull NonSwipeableViewPager pager, @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.pager = pager;
    this.tabLayout = tabLayout;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the layout's own root is returned for bind; addView
    // attaches it afterwards, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFilterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The pager is checked before tab_layout, so if both are absent the error names the pager.
      id = R.id.pager;
      NonSwipeableViewPager pager = (NonSwipeableViewPager) ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      return new FragmentFilterBinding((CoordinatorLayout) rootView, pager, tabLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
