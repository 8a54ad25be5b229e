/*
 * Gives typed access to the track_place_item layout, whose views are inflated straight into a
 * required parent. That parent becomes the binding's root. bind resolves seven child views in a
 * fixed order and throws on the first missing one, naming its resource. No cast is applied to the
 * root, so any View holding these children can be bound.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.soldelio.R;
import com.soldelio.ui.TrackingSwitch;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TrackPlaceItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LinearLayout infoGroup;

  @NonNull
  public final LinearLayout leftContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TrackingSwitch trackingSwitch;

  @NonNull
  public final RelativeLayout trackingSwitchContainer;

  private TrackPlaceItemBinding(@NonNull View rootView, @NonNull ImageView icon,
      @NonNull LinearLayout infoGroup, @NonNull LinearLayout leftContainer,
      @NonNull ProgressBar progressBar, @NonNull TextView text1,
      @NonNull TrackingSwitch trackingSwitch, @NonNull RelativeLayout trackingSwitchContainer) {
    this.rootView = rootView;
    this.icon = icon;
    this.infoGroup = infoGroup;
    this.leftContainer = leftContainer;
    this.progressBar = progressBar;
    this.text1 = text1;
    this.trackingSwitch = trackingSwitch;
    this.trackingSwitchContainer = trackingSwitchContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackPlaceItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The layout is added straight into parent and parent becomes the root, so a null parent is
    // rejected here.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the new views to parent and returns parent.
    inflater.inflate(R.layout.track_place_item, parent);
    // bind runs on parent, so all lookups search the parent's child views and getRoot returns
    // parent.
    return bind(parent);
  }

  @NonNull
  public static TrackPlaceItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The icon uses the platform id android.R.id.icon, while the other lookups use the app's own
      // R ids.
      id = android.R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.info_group;
      LinearLayout infoGroup = ViewBindings.findChildViewById(rootView, id);
      if (infoGroup == null) {
        break missingId;
      }

      id = R.id.left_container;
      LinearLayout leftContainer = ViewBindings.findChildViewById(rootView, id);
      if (leftContainer == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Resolved from the app's R class, unlike the icon lookup above.
      id = R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.tracking_switch;
      // TrackingSwitch comes from this app's ui package, and the lookup result is assigned to that
      // type.
      TrackingSwitch trackingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (trackingSwitch == null) {
        break missingId;
      }

      id = R.id.tracking_switch_container;
      RelativeLayout trackingSwitchContainer = ViewBindings.findChildViewById(rootView, id);
      if (trackingSwitchContainer == null) {
        break missingId;
      }

      // Seven lookups succeeded, in order icon, info_group, left_container, progress_bar, text1,
      // tracking_switch, tracking_switch_container. rootView is stored as-is, with no cast.
      return new TrackPlaceItemBinding(rootView, icon, infoGroup, leftContainer, progressBar, text1,
          trackingSwitch, trackingSwitchContainer);
    }
    // Reached only by a break, so id is the first of the seven lookups that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
