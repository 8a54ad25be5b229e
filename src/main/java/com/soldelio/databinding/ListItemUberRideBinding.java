/*
 * Builds typed access to the list_item_uber_ride layout: one RelativeLayout root holding an
 * ImageView and three TextViews. Both inflate overloads end in bind, and callers holding an
 * inflated view can call bind directly. bind looks up the four children in a fixed order (icon,
 * price, time, type) and builds the binding only when every one is found. A missing child raises
 * NullPointerException instead of returning a partial binding, so each public field is non-null
 * once construction succeeds.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class ListItemUberRideBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView uberIcon;

  @NonNull
  public final TextView uberPrice;

  @NonNull
  public final TextView uberTime;

  @NonNull
  public final TextView uberType;

  private ListItemUberRideBinding(@NonNull RelativeLayout rootView, @NonNull ImageView uberIcon,
      @NonNull TextView uberPrice, @NonNull TextView uberTime, @NonNull TextView uberType) {
    this.rootView = rootView;
    this.uberIcon = uberIcon;
    this.uberPrice = uberPrice;
    this.uberTime = uberTime;
    this.uberType = uberType;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemUberRideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemUberRideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false lets the inflater create layout params for
    // that parent's type without adding the view. Attaching happens only in the next step, so
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.list_item_uber_ride, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemUberRideBinding bind(@NonNull View rootView) {
    // id is assigned before every lookup, so after a break it still holds the ID that failed; the
    // message therefore names the first missing view, e.g. uber_time when icon and price were
    // found.
    int id;
    missingId: {
      id = R.id.uber_icon;
      ImageView uberIcon = ViewBindings.findChildViewById(rootView, id);
      if (uberIcon == null) {
        break missingId;
      }

      id = R.id.uber_price;
      TextView uberPrice = ViewBindings.findChildViewById(rootView, id);
      if (uberPrice == null) {
        break missingId;
      }

      id = R.id.uber_time;
      TextView uberTime = ViewBindings.findChildViewById(rootView, id);
      if (uberTime == null) {
        break missingId;
      }

      id = R.id.uber_type;
      TextView uberType = ViewBindings.findChildViewById(rootView, id);
      if (uberType == null) {
        break missingId;
      }

      // Throws ClassCastException if the root of the bound view is not a RelativeLayout.
      return new ListItemUberRideBinding((RelativeLayout) rootView, uberIcon, uberPrice, uberTime,
          uberType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
