/*
 * View binding for the service list layout: a LinearLayout root with a ListView under the platform
 * list id. inflate creates the tree detached and adds it to the parent if asked. bind then
 * resolves the ListView, or throws a NullPointerException naming the missing id.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldelio.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentServiceListBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A ListView found under android.R.id.list.
   */
  @NonNull
  public final ListView list;

  private FragmentServiceListBinding(@NonNull LinearLayout rootView, @NonNull ListView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  // Root as a plain View.
  @NonNull
  public View getRootView() {
    return getRoot();
  }

  @NonNull
  public static FragmentServiceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentServiceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated detached; the parent only supplies layout params here.
    View root = inflater.inflate(R.layout.fragment_service_list, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentServiceListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // The platform android.R.id.list. FragmentScheduleListBinding expects a RecyclerView under
      // the same id, so each layout's widget type must match its own cast.
      id = android.R.id.list;
      ListView list = (ListView) ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, or this cast throws ClassCastException.
      return new FragmentServiceListBinding((LinearLayout) rootView, list);
    }
    // id is still android.R.id.list here, the only lookup that can fail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
