/*
 * Binds the views of the mergeable_list_item_3 layout to typed fields, so callers can reach its
 * icons, text views and containers without repeated lookups. inflate adds the layout's views
 * straight into the given parent and then binds that parent, while bind alone wraps a view that
 * already holds them. Each field is looked up once during bind and never reassigned, and the
 * parent passed in becomes the root that getRoot returns.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class MergeableListItem3Binding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LinearLayout infoGroup;

  @NonNull
  public final LinearLayout leftContainer;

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

  private MergeableListItem3Binding(@NonNull View rootView, @NonNull ImageView icon,
      @NonNull LinearLayout infoGroup, @NonNull LinearLayout leftContainer,
      @NonNull ImageView showMoreIcon, @NonNull ImageView smallIcon, @NonNull TextView text1,
      @NonNull TextView text2, @NonNull RelativeLayout text2Container, @NonNull TextView text3) {
    this.rootView = rootView;
    this.icon = icon;
    this.infoGroup = infoGroup;
    this.leftContainer = leftContainer;
    this.showMoreIcon = showMoreIcon;
    this.smallIcon = smallIcon;
    this.text1 = text1;
    this.text2 = text2;
    this.text2Container = text2Container;
    this.text3 = text3;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MergeableListItem3Binding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup jump straight to the throw below while id still
    // holds the id that failed. Lookups run in field order, so only the first missing view is
    // reported: with icon present and info_group absent, the message names info_group.
    missingId: {
      // The icon is looked up by the platform id android.R.id.icon rather than an app id, so the
      // icon in the layout must carry that platform id.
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

      return new MergeableListItem3Binding(rootView, icon, infoGroup, leftContainer, showMoreIcon,
          smallIcon, text1, text2, text2Container, text3);
    }
    // getResourceName turns the failing int id into its readable package:type/entry name, which
    // goes into the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static MergeableListItem3Binding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // inflate requires a parent, because the two-argument inflate attaches the layout's views into
    // it and the parent itself becomes the binding's root. A null parent therefore fails here with
    // the message parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.mergeable_list_item_3, parent);
    return bind(parent);
  }
}
