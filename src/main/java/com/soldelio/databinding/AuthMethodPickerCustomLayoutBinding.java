/*
 * Binds the custom sign-in method picker layout: a container, a logo, a subheader, terms text, and
 * email, Facebook and Google sign-in buttons. inflate creates the tree and hands its root to bind,
 * which requires seven child ids in a set order and reports the first missing one in a
 * NullPointerException. Unlike the other bindings, this one keeps its root as a plain View, so no
 * cast of the root can fail.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class AuthMethodPickerCustomLayoutBinding {
  /**
   * Typed as View rather than a layout class, so bind accepts a root of any view type.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView customSubheader;

  @NonNull
  public final Button fuiSignInWithEmail;

  @NonNull
  public final Button fuiSignInWithFacebook;

  @NonNull
  public final Button fuiSignInWithGoogle;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView mainTosAndPp;

  /**
   * Holds the same object as rootView, because bind sets it from the root itself instead of a
   * child lookup; getRoot() and root are interchangeable.
   */
  @NonNull
  public final View root;

  private AuthMethodPickerCustomLayoutBinding(@NonNull View rootView,
      @NonNull LinearLayout container, @NonNull TextView customSubheader,
      @NonNull Button fuiSignInWithEmail, @NonNull Button fuiSignInWithFacebook,
      @NonNull Button fuiSignInWithGoogle, @NonNull ImageView logo, @NonNull TextView mainTosAndPp,
      @NonNull View root) {
    this.rootView = rootView;
    this.container = container;
    this.customSubheader = customSubheader;
    this.fuiSignInWithEmail = fuiSignInWithEmail;
    this.fuiSignInWithFacebook = fuiSignInWithFacebook;
    this.fuiSignInWithGoogle = fuiSignInWithGoogle;
    this.logo = logo;
    this.mainTosAndPp = mainTosAndPp;
    this.root = root;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthMethodPickerCustomLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthMethodPickerCustomLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the return value as this layout's root. Attaching is
    // done next by addView, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.auth_method_picker_custom_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthMethodPickerCustomLayoutBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.custom_subheader;
      TextView customSubheader = ViewBindings.findChildViewById(rootView, id);
      if (customSubheader == null) {
        break missingId;
      }

      id = R.id.fui_sign_in_with_email;
      Button fuiSignInWithEmail = ViewBindings.findChildViewById(rootView, id);
      if (fuiSignInWithEmail == null) {
        break missingId;
      }

      id = R.id.fui_sign_in_with_facebook;
      Button fuiSignInWithFacebook = ViewBindings.findChildViewById(rootView, id);
      if (fuiSignInWithFacebook == null) {
        break missingId;
      }

      id = R.id.fui_sign_in_with_google;
      Button fuiSignInWithGoogle = ViewBindings.findChildViewById(rootView, id);
      if (fuiSignInWithGoogle == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.main_tos_and_pp;
      TextView mainTosAndPp = ViewBindings.findChildViewById(rootView, id);
      if (mainTosAndPp == null) {
        break missingId;
      }

      // The root field is not searched for, since findChildViewById looks only below rootView; the
      // root view is used directly.
      View root = rootView;

      return new AuthMethodPickerCustomLayoutBinding(rootView, container, customSubheader,
          fuiSignInWithEmail, fuiSignInWithFacebook, fuiSignInWithGoogle, logo, mainTosAndPp, root);
    }
    // Only the first missing id in lookup order is reported. If both the logo and the Google
    // button are absent, the message names the Google button's id, because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
