/*
 * View binding for the search layout: a RelativeLayout root holding a FloatingSearchView and a
 * ProgressBar. inflate creates the tree detached and adds it to the parent only on request, then
 * calls bind. bind resolves the two children by id in order; the first missing one stops the
 * lookups, and its resource name goes into a NullPointerException. searchLayout and the root are
 * the same object.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.soldelio.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentSearchBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingSearchView floatingSearchView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Same instance as rootView, exposed under its own name.
   */
  @NonNull
  public final RelativeLayout searchLayout;

  private FragmentSearchBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingSearchView floatingSearchView, @NonNull ProgressBar progressBar,
      @NonNull RelativeLayout searchLayout) {
    this.rootView = rootView;
    this.floatingSearchView = floatingSearchView;
    this.progressBar = progressBar;
    this.searchLayout = searchLayout;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  // Root as a plain View.
  @NonNull
  public View getRootView() {
    return getRoot();
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated detached, so bind receives the layout's own root even when a parent is
    // given.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // Lookups run in declaration order. If both views are missing, only floating_search_view is
      // reported, because the block exits at the first failure.
      id = R.id.floating_search_view;
      FloatingSearchView floatingSearchView = (FloatingSearchView) ViewBindings.findChildViewById(rootView, id);
      if (floatingSearchView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }
      // There is no lookup here; the root itself serves as searchLayout, so this step cannot fail
      // but needs the root to be a RelativeLayout.
      RelativeLayout searchLayout = (RelativeLayout) rootView;

      return new FragmentSearchBinding((RelativeLayout) rootView, floatingSearchView, progressBar,
          searchLayout);
    }
    // id holds whichever lookup broke out. getResourceName throws Resources.NotFoundException if
    // id does not name a resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
