/*
 * View binding for the place-search layout, rooted at a FrameLayout. It holds a
 * FloatingSearchView, a nested FrameLayout container, a ProgressBar and a RelativeLayout result
 * area. The inflate overloads build the tree detached, add it to the parent only on request, and
 * pass it to bind, which resolves the four children by id in a fixed order. The first missing
 * child ends the search and its resource name is reported in a NullPointerException, so a binding
 * object exists only when every view was found.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.soldelio.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentSearchPlacesBinding {

  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingSearchView floatingSearchPlacesView;

  /**
   * A child container found by id, separate from rootView even though both are FrameLayouts.
   */
  @NonNull
  public final FrameLayout placesSearchContainer;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Typed as a RelativeLayout to match the cast in bind; a different widget under
   * search_places_result_text throws ClassCastException.
   */
  @NonNull
  public final RelativeLayout searchPlacesResultText;

  /**
   * Arguments come in the same order as the lookups in bind, with rootView first.
   */
  private FragmentSearchPlacesBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingSearchView floatingSearchPlacesView,
      @NonNull FrameLayout placesSearchContainer, @NonNull ProgressBar progressBar,
      @NonNull RelativeLayout searchPlacesResultText) {
    this.rootView = rootView;
    this.floatingSearchPlacesView = floatingSearchPlacesView;
    this.placesSearchContainer = placesSearchContainer;
    this.progressBar = progressBar;
    this.searchPlacesResultText = searchPlacesResultText;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  // Root as a plain View.
  @NonNull
  public View getRootView() {
    return getRoot();
  }

  @NonNull
  public static FragmentSearchPlacesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchPlacesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated detached so that attaching stays under attachToParent.
    View root = inflater.inflate(R.layout.fragment_search_places, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchPlacesBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // Each of the four lookups sets id first so the failure path can name it. For example, if
      // places_search_container is absent, id holds its value when the break runs, and the message
      // names it even if later views are also missing.
      id = R.id.floating_search_places_view;
      FloatingSearchView floatingSearchPlacesView = (FloatingSearchView) ViewBindings.findChildViewById(rootView, id);
      if (floatingSearchPlacesView == null) {
        break missingId;
      }

      id = R.id.places_search_container;
      FrameLayout placesSearchContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (placesSearchContainer == null) {
        break missingId;
      }

      // Shares the progress_bar id name with FragmentSearchBinding; findChildViewById searches
      // only below this root, so the two layouts do not clash.
      id = R.id.progress_bar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.search_places_result_text;
      RelativeLayout searchPlacesResultText = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (searchPlacesResultText == null) {
        break missingId;
      }

      // The root is cast to FrameLayout here, separately from the placesSearchContainer child.
      return new FragmentSearchPlacesBinding((FrameLayout) rootView, floatingSearchPlacesView,
          placesSearchContainer, progressBar, searchPlacesResultText);
    }
    // Only the first missing id is reported; the remaining views were never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
