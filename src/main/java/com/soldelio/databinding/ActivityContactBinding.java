/*
 * Wraps the activity_contact layout in a typed holder with a toolbar, an email button and two
 * buttons that may be null. bind looks up every id in order but fails only on contact_email or
 * my_toolbar, and inflate feeds it the freshly built root.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class ActivityContactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Null when the bound layout has no contact_add_contact view; callers must check before use.
   */
  @Nullable
  public final Button contactAddContact;

  @NonNull
  public final Button contactEmail;

  @NonNull
  public final Toolbar myToolbar;

  /**
   * Null when send_whatsapp_message is absent, like contactAddContact.
   */
  @Nullable
  public final Button sendWhatsappMessage;

  private ActivityContactBinding(@NonNull LinearLayout rootView,
      @Nullable Button contactAddContact, @NonNull Button contactEmail, @NonNull Toolbar myToolbar,
      @Nullable Button sendWhatsappMessage) {
    this.rootView = rootView;
    this.contactAddContact = contactAddContact;
    this.contactEmail = contactEmail;
    this.myToolbar = myToolbar;
    this.sendWhatsappMessage = sendWhatsappMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContactBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Optional view: may be absent in some layout variants
      id = R.id.contact_add_contact;
      Button contactAddContact = ViewBindings.findChildViewById(rootView, id);

      // Overwriting id here means a missing optional view is never the one named in the error; for
      // example, with contact_add_contact and contact_email both absent, the message names
      // contact_email.
      id = R.id.contact_email;
      Button contactEmail = ViewBindings.findChildViewById(rootView, id);
      if (contactEmail == null) {
        break missingId;
      }

      id = R.id.my_toolbar;
      Toolbar myToolbar = ViewBindings.findChildViewById(rootView, id);
      if (myToolbar == null) {
        break missingId;
      }

      // Optional view: may be absent in some layout variants
      id = R.id.send_whatsapp_message;
      Button sendWhatsappMessage = ViewBindings.findChildViewById(rootView, id);

      // Only contact_email and my_toolbar can stop construction, so the optional fields may arrive
      // here as null.
      return new ActivityContactBinding((LinearLayout) rootView, contactAddContact, contactEmail,
          myToolbar, sendWhatsappMessage);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
