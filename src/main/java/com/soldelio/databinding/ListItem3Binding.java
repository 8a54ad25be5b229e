/*
 * Wraps an existing three-line row and hands out its views as fields. bind checks that every
 * required child exists and then builds the binding, whose getRoot returns the row. Nothing is
 * inflated here, so the row must come from the matching layout or from a screen that includes it.
 * A missing child stops bind with an error naming the absent id.
 */
package com.soldelio.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

/**
 * Binding for list_item_3, the three-line row included by the institution screens. The root row
 * also carries the background id.
 */
public final class ListItem3Binding implements ViewBinding {
  /**
   * This is the same row object as background; getRoot returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout background;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LinearLayout infoGroup;

  @NonNull
  public final LinearLayout leftContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView showMoreIcon;

  @NonNull
  public final ImageView smallIcon;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  @NonNull
  public final RelativeLayout text2Container;

  @NonNull
  public final TextView text3;

  @NonNull
  public final TextView text4;

  private ListItem3Binding(@NonNull LinearLayout rootView, @NonNull LinearLayout background,
      @NonNull ImageView icon, @NonNull LinearLayout infoGroup, @NonNull LinearLayout leftContainer,
      @NonNull ProgressBar progressBar, @NonNull ImageView showMoreIcon,
      @NonNull ImageView smallIcon, @NonNull TextView text1, @NonNull TextView text2,
      @NonNull RelativeLayout text2Container, @NonNull TextView text3, @NonNull TextView text4) {
    this.rootView = rootView;
    this.background = background;
    this.icon = icon;
    this.infoGroup = infoGroup;
    this.leftContainer = leftContainer;
    this.progressBar = progressBar;
    this.showMoreIcon = showMoreIcon;
    this.smallIcon = smallIcon;
    this.text1 = text1;
    this.text2 = text2;
    this.text2Container = text2Container;
    this.text3 = text3;
    this.text4 = text4;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItem3Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root itself serves as background, so the row needs no separate background child; a
      // root that is not a LinearLayout fails this cast with ClassCastException.
      LinearLayout background = (LinearLayout) rootView;

      // Uses the platform icon id rather than an app id, so the layout must declare the android
      // icon id.
      id = android.R.id.icon;
      // Each lookup searches below the root and records its id first, so a failed lookup leaves id
      // naming the missing view.
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        // Leaves the labelled block for the throw below and skips all later lookups, so the first
        // missing view in this order is the one reported.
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

      id = R.id.show_more_icon;
      ImageView showMoreIcon = ViewBindings.findChildViewById(rootView, id);
      if (showMoreIcon == null) {
        break missingId;
      }

      id = R.id.small_icon;
      ImageView smallIcon = ViewBindings.findChildViewById(rootView, id);
      if (smallIcon == null) {
        break missingId;
      }

      id = R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      TextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.text2_container;
      RelativeLayout text2Container = ViewBindings.findChildViewById(rootView, id);
      if (text2Container == null) {
        break missingId;
      }

      id = R.id.text3;
      TextView text3 = ViewBindings.findChildViewById(rootView, id);
      if (text3 == null) {
        break missingId;
      }

      id = R.id.text4;
      TextView text4 = ViewBindings.findChildViewById(rootView, id);
      if (text4 == null) {
        break missingId;
      }

      // Reached only when every lookup has found its view.
      return new ListItem3Binding((LinearLayout) rootView, background, icon, infoGroup,
          leftContainer, progressBar, showMoreIcon, smallIcon, text1, text2, text2Container, text3,
          text4);
    }
    // Turns the id that failed into its resource name, so the message says which view is missing;
    // this runs only after a break.
    String missingId = rootView.getResources().getResourceName(id);
    // Raised as NullPointerException, so callers get an unchecked failure rather than a null
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
