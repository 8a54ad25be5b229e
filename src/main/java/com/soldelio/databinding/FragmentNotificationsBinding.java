/*
 * Binds the fragment_notifications layout, rooted in a RelativeLayout, to four typed child
 * references: two TextViews, a ProgressBar and a RecyclerView. inflate creates the tree and calls
 * bind. bind checks each child in a fixed order and throws on the first one that is missing.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class FragmentNotificationsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView connectionLostMessage;

  @NonNull
  public final TextView empty;

  /**
   * Here progress_bar resolves to a ProgressBar, while the institutions list binding types the
   * same id as a LinearLayout; each binding follows its own layout.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentNotificationsBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView connectionLostMessage, @NonNull TextView empty,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.connectionLostMessage = connectionLostMessage;
    this.empty = empty;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate with a null parent and no attach; the result stays detached until the caller
    // adds its root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when attaching is requested, so the addView below is the only attach;
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_notifications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotificationsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.connection_lost_message;
      TextView connectionLostMessage = ViewBindings.findChildViewById(rootView, id);
      if (connectionLostMessage == null) {
        break missingId;
      }

      // Uses the framework id android.R.id.empty, so the layout child must carry @android:id/empty
      // rather than an app id.
      id = android.R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new FragmentNotificationsBinding((RelativeLayout) rootView, connectionLostMessage,
          empty, progressBar, recyclerView);
    }
    // id still holds the id of the last lookup tried. Example: if only recycler_view is missing,
    // three checks pass and the message ends with id/recycler_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
