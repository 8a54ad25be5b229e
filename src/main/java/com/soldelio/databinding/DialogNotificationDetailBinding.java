/*
 * Binds dialog_notification_detail, whose root is a ScrollView, and exposes its body and title
 * text, the imageContent image, the linearLayout container and the link button. Inflation feeds
 * bind, which resolves five views in turn and throws on the first that is absent, so a constructed
 * holder has no null fields. getRoot returns the ScrollView type itself, so callers need no cast.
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

public final class DialogNotificationDetailBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView body;

  @NonNull
  public final ImageView imageContent;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final Button link;

  @NonNull
  public final TextView title;

  private DialogNotificationDetailBinding(@NonNull ScrollView rootView, @NonNull TextView body,
      @NonNull ImageView imageContent, @NonNull LinearLayout linearLayout, @NonNull Button link,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.body = body;
    this.imageContent = imageContent;
    this.linearLayout = linearLayout;
    this.link = link;
    this.title = title;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNotificationDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNotificationDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater size the root from parent's layout
    // params; the real attach happens below, and only when asked.
    View root = inflater.inflate(R.layout.dialog_notification_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNotificationDetailBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up so a missing view can be reported by its resource name.
    int id;
    // Lookups run body, image_content, linear_layout, link, title. The id last assigned when a
    // break happens is the one named in the error.
    missingId: {
      id = R.id.body;
      TextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.image_content;
      ImageView imageContent = ViewBindings.findChildViewById(rootView, id);
      if (imageContent == null) {
        break missingId;
      }

      id = R.id.linear_layout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.link;
      Button link = ViewBindings.findChildViewById(rootView, id);
      if (link == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a ScrollView; a layout with a different root type fails here with
      // ClassCastException.
      return new DialogNotificationDetailBinding((ScrollView) rootView, body, imageContent,
          linearLayout, link, title);
    }
    // For example, when link is absent, the message becomes the text above joined with a name of
    // the form package:id/link.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
