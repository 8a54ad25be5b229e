/*
 * Holds direct references to the views of the video call layout, whose root is a ScrollView. The
 * inflate overloads create the tree and hand it to bind, which looks up five required children by
 * id in a fixed order and builds the holder only when all are present. If any lookup fails, the id
 * of the first missing view is turned into its resource name and thrown in a NullPointerException,
 * so a layout that lacks one of these ids fails at bind time.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class FragmentVideocallBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView chargingRateText;

  @NonNull
  public final TextView purposeText;

  @NonNull
  public final LinearLayout videoInformationText;

  @NonNull
  public final LinearLayout videocallTabCall;

  @NonNull
  public final TextView videocallTabHistory;

  private FragmentVideocallBinding(@NonNull ScrollView rootView, @NonNull TextView chargingRateText,
      @NonNull TextView purposeText, @NonNull LinearLayout videoInformationText,
      @NonNull LinearLayout videocallTabCall, @NonNull TextView videocallTabHistory) {
    this.rootView = rootView;
    this.chargingRateText = chargingRateText;
    this.purposeText = purposeText;
    this.videoInformationText = videoInformationText;
    this.videocallTabCall = videocallTabCall;
    this.videocallTabHistory = videocallTabHistory;
  }

  /**
   * Returns the root passed to bind, already typed as ScrollView.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideocallBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent-derived layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideocallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent without attaching lets the inflater build layout params from it, and
    // attaching is done by hand on the next line; with attachToParent true the parent must be
    // non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_videocall, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideocallBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so breaking out of this block leaves it naming the view that
    // was not found.
    missingId: {
      id = R.id.charging_rate_text;;
      TextView chargingRateText = ViewBindings.findChildViewById(rootView, id);
      if (chargingRateText == null) {
        break missingId;
      }

      id = R.id.purpose_text;;
      TextView purposeText = ViewBindings.findChildViewById(rootView, id);
      if (purposeText == null) {
        break missingId;
      }

      id = R.id.video_information_text;;
      LinearLayout videoInformationText = ViewBindings.findChildViewById(rootView, id);
      if (videoInformationText == null) {
        break missingId;
      }

      id = R.id.videocall_tab_call;;
      LinearLayout videocallTabCall = ViewBindings.findChildViewById(rootView, id);
      if (videocallTabCall == null) {
        break missingId;
      }

      id = R.id.videocall_tab_history;;
      TextView videocallTabHistory = ViewBindings.findChildViewById(rootView, id);
      if (videocallTabHistory == null) {
        break missingId;
      }

      // The cast requires the root itself to be a ScrollView; any other root type throws
      // ClassCastException.
      return new FragmentVideocallBinding((ScrollView) rootView, chargingRateText, purposeText,
          videoInformationText, videocallTabCall, videocallTabHistory);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
