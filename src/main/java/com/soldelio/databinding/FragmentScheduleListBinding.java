/*
 * View binding for the schedule list layout, holding its LinearLayout root and a RecyclerView
 * registered under the platform list id. inflate builds the tree detached, adds it to the parent
 * if asked, then hands it to bind. bind looks the RecyclerView up and throws a
 * NullPointerException naming the id if it is absent.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldelio.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentScheduleListBinding {

  private FragmentScheduleListBinding(LinearLayout rootView, RecyclerView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @NonNull
  public static FragmentScheduleListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets the parent supply layout params, while bind always
    // receives the inflated root itself.
    View root = inflater.inflate(R.layout.fragment_schedule_list, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return FragmentScheduleListBinding.bind(root);
  }

  @NonNull
  public final RecyclerView list;

  private final LinearLayout rootView;

 @NonNull
  public static FragmentScheduleListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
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
  public static FragmentScheduleListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // This is the platform id android.R.id.list, not an app id, so the layout must declare
      // @android:id/list.
      id = android.R.id.list;
      RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, or this cast throws ClassCastException.
      return new FragmentScheduleListBinding((LinearLayout) rootView, list);
    }
    // Reached only through the break; id still holds the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
