/*
 * Binds the alert-style notification layout and exposes its panels, title, message, image and
 * three buttons as final fields once bind has confirmed that each one exists. inflate creates the
 * view tree and passes its root to bind. bind then checks sixteen child ids in a fixed order and
 * builds the binding only when all of them are found. Several of the ids are framework ids from
 * android.R rather than the app's own R, so a layout must use those exact ids for bind to succeed.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class AndroidNotificationBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView alertTitle;

  @NonNull
  public final Button button1;

  @NonNull
  public final Button button2;

  @NonNull
  public final Button button3;

  @NonNull
  public final LinearLayout buttonPanel;

  @NonNull
  public final LinearLayout contentPanel;

  @NonNull
  public final FrameLayout customPanel;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView imageContent;

  @NonNull
  public final LinearLayout leftSpacer;

  @NonNull
  public final TextView message;

  /**
   * Same object as the root returned by getRoot; bind takes it from rootView directly rather than
   * searching for it.
   */
  @NonNull
  public final LinearLayout parentPanel;

  @NonNull
  public final LinearLayout rightSpacer;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final ImageView titleDivider;

  @NonNull
  public final LinearLayout titleTemplate;

  @NonNull
  public final LinearLayout topPanel;

  private AndroidNotificationBinding(@NonNull LinearLayout rootView, @NonNull TextView alertTitle,
      @NonNull Button button1, @NonNull Button button2, @NonNull Button button3,
      @NonNull LinearLayout buttonPanel, @NonNull LinearLayout contentPanel,
      @NonNull FrameLayout customPanel, @NonNull ImageView icon, @NonNull ImageView imageContent,
      @NonNull LinearLayout leftSpacer, @NonNull TextView message, @NonNull LinearLayout parentPanel,
      @NonNull LinearLayout rightSpacer, @NonNull NestedScrollView scrollView,
      @NonNull ImageView titleDivider, @NonNull LinearLayout titleTemplate,
      @NonNull LinearLayout topPanel) {
    this.rootView = rootView;
    this.alertTitle = alertTitle;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.buttonPanel = buttonPanel;
    this.contentPanel = contentPanel;
    this.customPanel = customPanel;
    this.icon = icon;
    this.imageContent = imageContent;
    this.leftSpacer = leftSpacer;
    this.message = message;
    this.parentPanel = parentPanel;
    this.rightSpacer = rightSpacer;
    this.scrollView = scrollView;
    this.titleDivider = titleDivider;
    this.titleTemplate = titleTemplate;
    this.topPanel = topPanel;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndroidNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout's root-level layout_ attributes have no parent to build
    // LayoutParams from, so the caller sets sizing when it adds the view. This overload also never
    // attaches.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndroidNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the returned View is this layout's root and
    // not parent. The addView below does the attaching and needs parent to be non-null.
    View root = inflater.inflate(R.layout.android_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndroidNotificationBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    // Lookups run in this fixed order and stop at the first miss, so if both button1 and icon are
    // absent, only button1 is reported.
    missingId: {
      id = R.id.alertTitle;
      TextView alertTitle = ViewBindings.findChildViewById(rootView, id);
      if (alertTitle == null) {
        break missingId;
      }

      // This is a framework id, so a missing button1 produces "Missing required view with ID:
      // android:id/button1", while app ids are named with the app package prefix.
      id = android.R.id.button1;
      Button button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = android.R.id.button2;
      Button button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = android.R.id.button3;
      Button button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.buttonPanel;
      LinearLayout buttonPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonPanel == null) {
        break missingId;
      }

      id = R.id.contentPanel;
      LinearLayout contentPanel = ViewBindings.findChildViewById(rootView, id);
      if (contentPanel == null) {
        break missingId;
      }

      id = R.id.customPanel;
      FrameLayout customPanel = ViewBindings.findChildViewById(rootView, id);
      if (customPanel == null) {
        break missingId;
      }

      id = android.R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.image_content;
      ImageView imageContent = ViewBindings.findChildViewById(rootView, id);
      if (imageContent == null) {
        break missingId;
      }

      id = R.id.leftSpacer;
      LinearLayout leftSpacer = ViewBindings.findChildViewById(rootView, id);
      if (leftSpacer == null) {
        break missingId;
      }

      id = android.R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // parentPanel has no lookup, because findChildViewById searches only the descendants of
      // rootView and this field is the root itself. It cannot be missing, but the cast throws
      // ClassCastException if the root is not a LinearLayout.
      LinearLayout parentPanel = (LinearLayout) rootView;

      id = R.id.rightSpacer;
      LinearLayout rightSpacer = ViewBindings.findChildViewById(rootView, id);
      if (rightSpacer == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.titleDivider;
      ImageView titleDivider = ViewBindings.findChildViewById(rootView, id);
      if (titleDivider == null) {
        break missingId;
      }

      id = R.id.title_template;
      LinearLayout titleTemplate = ViewBindings.findChildViewById(rootView, id);
      if (titleTemplate == null) {
        break missingId;
      }

      id = R.id.topPanel;
      LinearLayout topPanel = ViewBindings.findChildViewById(rootView, id);
      if (topPanel == null) {
        break missingId;
      }

      return new AndroidNotificationBinding((LinearLayout) rootView, alertTitle, button1, button2,
          button3, buttonPanel, contentPanel, customPanel, icon, imageContent, leftSpacer, message,
          parentPanel, rightSpacer, scrollView, titleDivider, titleTemplate, topPanel);
    }
    // getResourceName turns the int id into a "package:type/entry" name for the message, for
    // example "android:id/message" when the framework message view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
