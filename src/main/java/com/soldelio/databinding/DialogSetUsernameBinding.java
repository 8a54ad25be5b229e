/*
 * Binds dialog_set_username, giving typed access to its usernameInput text field and root
 * LinearLayout. A holder is produced only by bind, called directly or through inflate, and only
 * once username_input is found, so the field is never null for callers.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.soldelio.R;

public final class DialogSetUsernameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText usernameInput;

  private DialogSetUsernameBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText usernameInput) {
    this.rootView = rootView;
    this.usernameInput = usernameInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSetUsernameBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: the root gets no parent layout params and stays outside any view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSetUsernameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_set_username, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSetUsernameBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up so a missing view can be reported by its resource name.
    int id;
    missingId: {
      id = R.id.username_input;
      TextInputEditText usernameInput = ViewBindings.findChildViewById(rootView, id);
      if (usernameInput == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout at the top of the layout. Other root types raise
      // ClassCastException instead of the missing-view error.
      return new DialogSetUsernameBinding((LinearLayout) rootView, usernameInput);
    }
    // getResourceName renders the id as package:id/username_input for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
