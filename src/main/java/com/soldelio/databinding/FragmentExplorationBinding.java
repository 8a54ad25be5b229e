/*
 * Wraps the inflated fragment_exploration layout and exposes each of its 29 required child views,
 * plus the LinearLayout root, as final non-null references. Both inflate overloads build the view
 * tree from the layout resource and pass its root to bind. bind looks up every child id in a fixed
 * order, casts each view to its widget type and calls the private constructor only when every
 * lookup has succeeded. A missing id stops the lookups at that point and becomes a
 * NullPointerException naming the resource. Instances hold no other state and their fields never
 * change after construction.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

/**
 * Final, with a private constructor, so the only way to get an instance is bind, called directly
 * or through one of the inflate overloads.
 */
public final class FragmentExplorationBinding {
  /**
   * Root of the inflated tree, reachable only through getRoot; bind casts the view it receives to
   * LinearLayout, so the layout's root must be that class or a subclass.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as plain View, so bind stores whatever view carries R.id.accessibility_event_emmiter
   * without casting it to a narrower widget type.
   */
  @NonNull
  public final View accessibilityEventEmmiter;

  @NonNull
  public final TextView beacon;

  @NonNull
  public final TextView beaconList;

  @NonNull
  public final FrameLayout bluetoothMessage;

  @NonNull
  public final Button clearBeacons;

  @NonNull
  public final FrameLayout connectionLostMessage;

  /**
   * Typed as CoordinatorLayout; if the view with R.id.coordinator_for_snackbar is any other class,
   * the cast in bind throws ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final CoordinatorLayout coordinatorForSnackbar;

  /**
   * Only the view reference is bound here; bind sets no adapter or layout manager on it, so any
   * such setup is left to the code that uses this binding.
   */
  @NonNull
  public final RecyclerView explorationCategoriesRecyclerView;

  @NonNull
  public final TextView explorationCategory;

  @NonNull
  public final TextView explorationContext;

  @NonNull
  public final TextView explorationDistance;

  @NonNull
  public final TextView explorationTitle;

  @NonNull
  public final FrameLayout explorationTopItem;

  @NonNull
  public final LinearLayout feCompassContainer;

  @NonNull
  public final ImageView feIvCompass;

  /**
   * Typed as the AppCompat SwitchCompat, so the layout must declare that class or a subclass for
   * R.id.fe_switch_compass, or the cast in bind fails.
   */
  @NonNull
  public final SwitchCompat feSwitchCompass;

  @NonNull
  public final TextView lastReadBeacon;

  @NonNull
  public final TextView locationSource;

  @NonNull
  public final Button logBeacons;

  @NonNull
  public final LinearLayout logging;

  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final LinearLayout navigationContainer;

  @NonNull
  public final TextView parentPlace;

  @NonNull
  public final LinearLayout parentPlaceContainer;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView stepCounter;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final TextView trackingText;

  @NonNull
  public final LinearLayout vehicleNearbyAlert;

  /**
   * Only stores references. All lookups, casts and null checks happen in bind before this is
   * reached, which is what guarantees that every field is non-null once an instance exists.
   */
  private FragmentExplorationBinding(@NonNull LinearLayout rootView,
      @NonNull View accessibilityEventEmmiter, @NonNull TextView beacon,
      @NonNull TextView beaconList, @NonNull FrameLayout bluetoothMessage,
      @NonNull Button clearBeacons, @NonNull FrameLayout connectionLostMessage,
      @NonNull CoordinatorLayout coordinatorForSnackbar,
      @NonNull RecyclerView explorationCategoriesRecyclerView,
      @NonNull TextView explorationCategory, @NonNull TextView explorationContext,
      @NonNull TextView explorationDistance, @NonNull TextView explorationTitle,
      @NonNull FrameLayout explorationTopItem, @NonNull LinearLayout feCompassContainer,
      @NonNull ImageView feIvCompass, @NonNull SwitchCompat feSwitchCompass,
      @NonNull TextView lastReadBeacon, @NonNull TextView locationSource, @NonNull Button logBeacons,
      @NonNull LinearLayout logging, @NonNull FrameLayout mapContainer,
      @NonNull LinearLayout navigationContainer, @NonNull TextView parentPlace,
      @NonNull LinearLayout parentPlaceContainer, @NonNull TextView status,
      @NonNull TextView stepCounter, @NonNull ImageView thumbnail, @NonNull TextView trackingText,
      @NonNull LinearLayout vehicleNearbyAlert) {
    this.rootView = rootView;
    this.accessibilityEventEmmiter = accessibilityEventEmmiter;
    this.beacon = beacon;
    this.beaconList = beaconList;
    this.bluetoothMessage = bluetoothMessage;
    this.clearBeacons = clearBeacons;
    this.connectionLostMessage = connectionLostMessage;
    this.coordinatorForSnackbar = coordinatorForSnackbar;
    this.explorationCategoriesRecyclerView = explorationCategoriesRecyclerView;
    this.explorationCategory = explorationCategory;
    this.explorationContext = explorationContext;
    this.explorationDistance = explorationDistance;
    this.explorationTitle = explorationTitle;
    this.explorationTopItem = explorationTopItem;
    this.feCompassContainer = feCompassContainer;
    this.feIvCompass = feIvCompass;
    this.feSwitchCompass = feSwitchCompass;
    this.lastReadBeacon = lastReadBeacon;
    this.locationSource = locationSource;
    this.logBeacons = logBeacons;
    this.logging = logging;
    this.mapContainer = mapContainer;
    this.navigationContainer = navigationContainer;
    this.parentPlace = parentPlace;
    this.parentPlaceContainer = parentPlaceContainer;
    this.status = status;
    this.stepCounter = stepCounter;
    this.thumbnail = thumbnail;
    this.trackingText = trackingText;
    this.vehicleNearbyAlert = vehicleNearbyAlert;
  }

  /**
   * Returns the same view that was passed to bind; if inflate was called with attachToParent true,
   * this root is already a child of that parent.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes get no parent to produce layout params from, and
   * the root is returned unattached.
   */
  @NonNull
  public static FragmentExplorationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExplorationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the root's layout params are built for it. attachToRoot is false so
    // that inflate returns the layout's own root rather than parent, because bind needs that root.
    View root = inflater.inflate(R.layout.fragment_exploration, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the ids in declaration order, and the first one not found decides the error. For
   * example, if only R.id.beacon were absent, the accessibility_event_emmiter lookup would
   * succeed, the beacon lookup would fail, and the message would name the beacon id.
   */
  @NonNull
  public static FragmentExplorationBinding bind(@NonNull View rootView) {
    // Holds the id being looked up at each step, so the code after the labelled block can name the
    // one that failed.
    int id;
    // Every break missingId skips the return at the end of this block and falls through to the
    // error code below; the block can only finish normally by returning a binding.
    missingId: {
      id = R.id.accessibility_event_emmiter;
      // findChildViewById looks among the descendants of rootView and returns null when no view
      // has the id. A null result is the only failure the checks below catch.
      View accessibilityEventEmmiter = ViewBindings.findChildViewById(rootView, id);
      if (accessibilityEventEmmiter == null) {
        break missingId;
      }

      id = R.id.beacon;
      // The cast runs before the null check. A null passes any cast, so the cast fails only when a
      // view of a different class has this id, and then it throws ClassCastException rather than
      // the missing-view error.
      TextView beacon = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (beacon == null) {
        break missingId;
      }

      id = R.id.beacon_list;
      TextView beaconList = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (beaconList == null) {
        break missingId;
      }

      id = R.id.bluetooth_message;
      FrameLayout bluetoothMessage = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (bluetoothMessage == null) {
        break missingId;
      }

      id = R.id.clear_beacons;
      Button clearBeacons = (Button) ViewBindings.findChildViewById(rootView, id);
      if (clearBeacons == null) {
        break missingId;
      }

      id = R.id.connection_lost_message;
      FrameLayout connectionLostMessage = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (connectionLostMessage == null) {
        break missingId;
      }

      id = R.id.coordinator_for_snackbar;
      CoordinatorLayout coordinatorForSnackbar = (CoordinatorLayout) ViewBindings.findChildViewById(rootView, id);
      if (coordinatorForSnackbar == null) {
        break missingId;
      }

      id = R.id.exploration_categories_recycler_view;
      RecyclerView explorationCategoriesRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (explorationCategoriesRecyclerView == null) {
        break missingId;
      }

      id = R.id.exploration_category;
      TextView explorationCategory = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (explorationCategory == null) {
        break missingId;
      }

      id = R.id.exploration_context;
      TextView explorationContext = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (explorationContext == null) {
        break missingId;
      }

      id = R.id.exploration_distance;
      TextView explorationDistance = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (explorationDistance == null) {
        break missingId;
      }

      id = R.id.exploration_title;
      TextView explorationTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (explorationTitle == null) {
        break missingId;
      }

      id = R.id.exploration_top_item;
      FrameLayout explorationTopItem = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (explorationTopItem == null) {
        break missingId;
      }

      id = R.id.fe_compass_container;
      LinearLayout feCompassContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (feCompassContainer == null) {
        break missingId;
      }

      id = R.id.fe_iv_compass;
      ImageView feIvCompass = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (feIvCompass == null) {
        break missingId;
      }

      id = R.id.fe_switch_compass;
      SwitchCompat feSwitchCompass = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (feSwitchCompass == null) {
        break missingId;
      }

      id = R.id.last_read_beacon;
      TextView lastReadBeacon = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lastReadBeacon == null) {
        break missingId;
      }

      id = R.id.location_source;
      TextView locationSource = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (locationSource == null) {
        break missingId;
      }

      id = R.id.log_beacons;
      Button logBeacons = (Button) ViewBindings.findChildViewById(rootView, id);
      if (logBeacons == null) {
        break missingId;
      }

      id = R.id.logging;
      LinearLayout logging = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (logging == null) {
        break missingId;
      }

      id = R.id.map_container;
      FrameLayout mapContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.navigation_container;
      LinearLayout navigationContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (navigationContainer == null) {
        break missingId;
      }

      id = R.id.parent_place;
      TextView parentPlace = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (parentPlace == null) {
        break missingId;
      }

      id = R.id.parent_place_container;
      LinearLayout parentPlaceContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (parentPlaceContainer == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.step_counter;
      TextView stepCounter = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (stepCounter == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.tracking_text;
      TextView trackingText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (trackingText == null) {
        break missingId;
      }

      id = R.id.vehicle_nearby_alert;
      LinearLayout vehicleNearbyAlert = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (vehicleNearbyAlert == null) {
        break missingId;
      }

      // The cast of rootView to LinearLayout runs only after all 29 lookups succeed. So a missing
      // child is reported before a wrong root type would be.
      return new FragmentExplorationBinding((LinearLayout) rootView, accessibilityEventEmmiter,
          beacon, beaconList, bluetoothMessage, clearBeacons, connectionLostMessage,
          coordinatorForSnackbar, explorationCategoriesRecyclerView, explorationCategory,
          explorationContext, explorationDistance, explorationTitle, explorationTopItem,
          feCompassContainer, feIvCompass, feSwitchCompass, lastReadBeacon, locationSource,
          logBeacons, logging, mapContainer, navigationContainer, parentPlace, parentPlaceContainer,
          status, stepCounter, thumbnail, trackingText, vehicleNearbyAlert);
    }
    // getResourceName turns the numeric id into a name of the form package:id/entry, for example
    // ending in id/beacon for R.id.beacon, so the message points at the layout entry rather than a
    // raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
