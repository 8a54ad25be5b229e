/*
 * Wraps the activity_main layout in a typed holder with a bottom navigation bar, a toolbar, a
 * ViewPager and a nested footer binding. bind looks up each child in order, binds the footer view
 * through SimulatingLocationFooterBinding.bind, and only then checks the pager; inflate supplies a
 * freshly built root.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.soldelio.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final Toolbar myToolbar;

  /**
   * Same object as rootView, held under a second name; changes through either reference affect one
   * LinearLayout.
   */
  @NonNull
  public final LinearLayout rootContainer;

  /**
   * Holds the footer's own binding instead of the raw view, so callers go through that binding
   * rather than a bare View.
   */
  @NonNull
  public final SimulatingLocationFooterBinding simulatingFooter;

  @NonNull
  public final ViewPager viewpager;

  private ActivityMainBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull Toolbar myToolbar,
      @NonNull LinearLayout rootContainer, @NonNull SimulatingLocationFooterBinding simulatingFooter,
      @NonNull ViewPager viewpager) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.myToolbar = myToolbar;
    this.rootContainer = rootContainer;
    this.simulatingFooter = simulatingFooter;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // bottom_navigation is checked first, so a layout missing both it and the toolbar reports
      // only bottom_navigation.
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.my_toolbar;
      Toolbar myToolbar = ViewBindings.findChildViewById(rootView, id);
      if (myToolbar == null) {
        break missingId;
      }

      // The root view itself serves as the root container
      LinearLayout rootContainer = (LinearLayout) rootView;

      // Looked up as a plain View because the footer is bound separately on the next step; id was
      // not changed for rootContainer, so a failure here still names simulating_footer.
      id = R.id.simulating_footer;
      View simulatingFooter = ViewBindings.findChildViewById(rootView, id);
      if (simulatingFooter == null) {
        break missingId;
      }
      // Runs before the viewpager check, so any exception from the footer's bind escapes first,
      // even when viewpager is also missing.
      SimulatingLocationFooterBinding binding_simulatingFooter = SimulatingLocationFooterBinding.bind(simulatingFooter);

      id = R.id.viewpager;
      ViewPager viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as rootContainer, both through the
      // same LinearLayout cast.
      return new ActivityMainBinding((LinearLayout) rootView, bottomNavigation, myToolbar,
          rootContainer, binding_simulatingFooter, viewpager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
