/*
 * View binding for a list layout on a ConstraintLayout root with three children: a TextView for
 * the empty state, a RecyclerView and a ProgressBar. inflate creates the tree detached and adds it
 * to the parent if asked. bind then looks the children up in that order, stopping at the first
 * missing one and throwing a NullPointerException that names it. No visibility is set here; the
 * caller chooses which view to show.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.soldelio.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentSimpleListBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Looked up under the platform id android.R.id.empty.
   */
  @NonNull
  public final TextView empty;

  /**
   * Looked up under the app id list_items, not the platform list id.
   */
  @NonNull
  public final RecyclerView listItems;

  @NonNull
  public final ProgressBar progressBar;

  private FragmentSimpleListBinding(@NonNull ConstraintLayout rootView, @NonNull TextView empty,
      @NonNull RecyclerView listItems, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.empty = empty;
    this.listItems = listItems;
    this.progressBar = progressBar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  // Root as a plain View.
  @NonNull
  public View getRootView() {
    return getRoot();
  }

  @NonNull
  public static FragmentSimpleListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSimpleListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated detached, so bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.fragment_simple_list, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSimpleListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // android.R.id.empty is a platform id, unlike the two app ids below, so the layout must
      // declare @android:id/empty.
      id = android.R.id.empty;
      TextView empty = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      // Reached only if empty was found; id now names list_items, ready for the failure message.
      id = R.id.list_items;
      RecyclerView listItems = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (listItems == null) {
        break missingId;
      }

      // This is the last lookup; passing it means all three views exist.
      id = R.id.progress_bar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentSimpleListBinding((ConstraintLayout) rootView, empty, listItems,
          progressBar);
    }
    // id names the first view that was not found, for example list_items when empty exists but the
    // RecyclerView does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
