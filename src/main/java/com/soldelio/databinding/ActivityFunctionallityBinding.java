/*
 * Wraps the activity_functionallity layout, whose root is a ScrollView, in a typed holder with
 * twenty-three child views: fourteen TextViews, six LinearLayouts, one ImageView, one plain View
 * and one Button. inflate builds the tree and passes the root to bind, which looks up every id in
 * a fixed order and stops at the first missing one, naming it in a NullPointerException. Every
 * field is required, so a constructed instance never holds a null view.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class ActivityFunctionallityBinding implements ViewBinding {
  /**
   * Returned by getRoot as a ScrollView; bind casts the root to that type, so binding any other
   * root class throws ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView androidVersion;

  /**
   * Layout-typed fields such as this one are held as LinearLayout; a view with this id of another
   * class makes bind throw ClassCastException at the lookup, not NullPointerException.
   */
  @NonNull
  public final LinearLayout bluetoothLayout;

  @NonNull
  public final LinearLayout bluetoothPackagesLayout;

  @NonNull
  public final TextView bluetoothPackagesStatus;

  @NonNull
  public final TextView bluetoothStatus;

  @NonNull
  public final TextView carrierName;

  @NonNull
  public final TextView endpointConnectionStatus;

  @NonNull
  public final LinearLayout endpointLayout;

  @NonNull
  public final ImageView generalStatusImg;

  @NonNull
  public final TextView generalStatusText;

  /**
   * Typed as plain View, so any widget class with this id satisfies the lookup; only its absence
   * fails bind.
   */
  @NonNull
  public final View hardwareSeparator;

  @NonNull
  public final LinearLayout internetLayout;

  @NonNull
  public final TextView internetStatus;

  @NonNull
  public final TextView internetStatusPrefix;

  @NonNull
  public final LinearLayout locationPermissionLayout;

  @NonNull
  public final TextView locationPermissionStatus;

  @NonNull
  public final TextView networkClass;

  @NonNull
  public final TextView phoneModel;

  /**
   * The only Button in the binding; like the rest it is required, so a layout variant without it
   * cannot be bound.
   */
  @NonNull
  public final Button textToSpeechButton;

  @NonNull
  public final TextView textToSpeechInfo;

  @NonNull
  public final LinearLayout textToSpeechLayout;

  @NonNull
  public final TextView textToSpeechStatus;

  @NonNull
  public final TextView userLocation;

  /**
   * Takes every view already resolved and non-null; it is private, so instances come only from
   * bind.
   */
  private ActivityFunctionallityBinding(@NonNull ScrollView rootView,
      @NonNull TextView androidVersion, @NonNull LinearLayout bluetoothLayout,
      @NonNull LinearLayout bluetoothPackagesLayout, @NonNull TextView bluetoothPackagesStatus,
      @NonNull TextView bluetoothStatus, @NonNull TextView carrierName,
      @NonNull TextView endpointConnectionStatus, @NonNull LinearLayout endpointLayout,
      @NonNull ImageView generalStatusImg, @NonNull TextView generalStatusText,
      @NonNull View hardwareSeparator, @NonNull LinearLayout internetLayout,
      @NonNull TextView internetStatus, @NonNull TextView internetStatusPrefix,
      @NonNull LinearLayout locationPermissionLayout, @NonNull TextView locationPermissionStatus,
      @NonNull TextView networkClass, @NonNull TextView phoneModel,
      @NonNull Button textToSpeechButton, @NonNull TextView textToSpeechInfo,
      @NonNull LinearLayout textToSpeechLayout, @NonNull TextView textToSpeechStatus,
      @NonNull TextView userLocation) {
    this.rootView = rootView;
    this.androidVersion = androidVersion;
    this.bluetoothLayout = bluetoothLayout;
    this.bluetoothPackagesLayout = bluetoothPackagesLayout;
    this.bluetoothPackagesStatus = bluetoothPackagesStatus;
    this.bluetoothStatus = bluetoothStatus;
    this.carrierName = carrierName;
    this.endpointConnectionStatus = endpointConnectionStatus;
    this.endpointLayout = endpointLayout;
    this.generalStatusImg = generalStatusImg;
    this.generalStatusText = generalStatusText;
    this.hardwareSeparator = hardwareSeparator;
    this.internetLayout = internetLayout;
    this.internetStatus = internetStatus;
    this.internetStatusPrefix = internetStatusPrefix;
    this.locationPermissionLayout = locationPermissionLayout;
    this.locationPermissionStatus = locationPermissionStatus;
    this.networkClass = networkClass;
    this.phoneModel = phoneModel;
    this.textToSpeechButton = textToSpeechButton;
    this.textToSpeechInfo = textToSpeechInfo;
    this.textToSpeechLayout = textToSpeechLayout;
    this.textToSpeechStatus = textToSpeechStatus;
    this.userLocation = userLocation;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFunctionallityBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent, so the root is created detached and with no parent
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFunctionallityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the ScrollView itself rather than parent;
    // attaching follows by hand so bind always receives the layout root.
    View root = inflater.inflate(R.layout.activity_functionallity, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFunctionallityBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; after a break it still names the view that came back
    // null.
    int id;
    missingId: {
      // Lookups run in this fixed order and the first null one ends the block, so with both
      // android_version and user_location missing only android_version is reported.
      id = R.id.android_version;
      // findChildViewById searches each child's subtree; since a ScrollView hosts a single direct
      // child, every lookup here goes through that child's findViewById.
      TextView androidVersion = ViewBindings.findChildViewById(rootView, id);
      if (androidVersion == null) {
        break missingId;
      }

      id = R.id.bluetooth_layout;
      LinearLayout bluetoothLayout = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothLayout == null) {
        break missingId;
      }

      id = R.id.bluetooth_packages_layout;
      LinearLayout bluetoothPackagesLayout = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothPackagesLayout == null) {
        break missingId;
      }

      id = R.id.bluetooth_packages_status;
      TextView bluetoothPackagesStatus = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothPackagesStatus == null) {
        break missingId;
      }

      id = R.id.bluetooth_status;
      TextView bluetoothStatus = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothStatus == null) {
        break missingId;
      }

      id = R.id.carrier_name;
      TextView carrierName = ViewBindings.findChildViewById(rootView, id);
      if (carrierName == null) {
        break missingId;
      }

      id = R.id.endpoint_connection_status;
      TextView endpointConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (endpointConnectionStatus == null) {
        break missingId;
      }

      id = R.id.endpoint_layout;
      LinearLayout endpointLayout = ViewBindings.findChildViewById(rootView, id);
      if (endpointLayout == null) {
        break missingId;
      }

      id = R.id.general_status_img;
      // The typed assignment casts the result, so a view with this id that is not an ImageView
      // throws ClassCastException here.
      ImageView generalStatusImg = ViewBindings.findChildViewById(rootView, id);
      if (generalStatusImg == null) {
        break missingId;
      }

      id = R.id.general_status_text;
      TextView generalStatusText = ViewBindings.findChildViewById(rootView, id);
      if (generalStatusText == null) {
        break missingId;
      }

      id = R.id.hardware_separator;
      View hardwareSeparator = ViewBindings.findChildViewById(rootView, id);
      if (hardwareSeparator == null) {
        break missingId;
      }

      id = R.id.internet_layout;
      LinearLayout internetLayout = ViewBindings.findChildViewById(rootView, id);
      if (internetLayout == null) {
        break missingId;
      }

      id = R.id.internet_status;
      // With duplicate ids, findViewById returns the first match in depth-first order, so an
      // earlier view with internet_status would be bound instead of a later one.
      TextView internetStatus = ViewBindings.findChildViewById(rootView, id);
      if (internetStatus == null) {
        break missingId;
      }

      id = R.id.internet_status_prefix;
      TextView internetStatusPrefix = ViewBindings.findChildViewById(rootView, id);
      if (internetStatusPrefix == null) {
        break missingId;
      }

      id = R.id.location_permission_layout;
      LinearLayout locationPermissionLayout = ViewBindings.findChildViewById(rootView, id);
      if (locationPermissionLayout == null) {
        break missingId;
      }

      id = R.id.location_permission_status;
      TextView locationPermissionStatus = ViewBindings.findChildViewById(rootView, id);
      if (locationPermissionStatus == null) {
        break missingId;
      }

      id = R.id.network_class;
      TextView networkClass = ViewBindings.findChildViewById(rootView, id);
      if (networkClass == null) {
        break missingId;
      }

      id = R.id.phone_model;
      TextView phoneModel = ViewBindings.findChildViewById(rootView, id);
      if (phoneModel == null) {
        break missingId;
      }

      id = R.id.text_to_speech_button;
      // Button extends TextView, so a Button would also satisfy a TextView-typed field; the
      // reverse, a plain TextView with this id, fails the cast.
      Button textToSpeechButton = ViewBindings.findChildViewById(rootView, id);
      if (textToSpeechButton == null) {
        break missingId;
      }

      id = R.id.text_to_speech_info;
      TextView textToSpeechInfo = ViewBindings.findChildViewById(rootView, id);
      if (textToSpeechInfo == null) {
        break missingId;
      }

      id = R.id.text_to_speech_layout;
      LinearLayout textToSpeechLayout = ViewBindings.findChildViewById(rootView, id);
      if (textToSpeechLayout == null) {
        break missingId;
      }

      id = R.id.text_to_speech_status;
      TextView textToSpeechStatus = ViewBindings.findChildViewById(rootView, id);
      if (textToSpeechStatus == null) {
        break missingId;
      }

      id = R.id.user_location;
      TextView userLocation = ViewBindings.findChildViewById(rootView, id);
      if (userLocation == null) {
        break missingId;
      }

      // Reached only after all twenty-three lookups succeed; the ScrollView cast happens here,
      // after the child checks.
      return new ActivityFunctionallityBinding((ScrollView) rootView, androidVersion,
          bluetoothLayout, bluetoothPackagesLayout, bluetoothPackagesStatus, bluetoothStatus,
          carrierName, endpointConnectionStatus, endpointLayout, generalStatusImg,
          generalStatusText, hardwareSeparator, internetLayout, internetStatus, internetStatusPrefix,
          locationPermissionLayout, locationPermissionStatus, networkClass, phoneModel,
          textToSpeechButton, textToSpeechInfo, textToSpeechLayout, textToSpeechStatus, userLocation);
    }
    // getResourceName turns the last attempted id into its full package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown with the name appended rather than returning null, so callers never see a partial
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
