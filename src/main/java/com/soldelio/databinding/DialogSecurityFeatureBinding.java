/*
 * Binds dialog_security_feature, a ConstraintLayout root holding alertTitle, alertQuestion,
 * findOutMoreText and a checkbox. The inflate overloads inflate the layout and pass it to bind.
 * bind looks up the four children one by one and either returns a holder with all of them or
 * throws naming the first absent id, so no field is ever null after construction.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class DialogSecurityFeatureBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView alertQuestion;

  @NonNull
  public final TextView alertTitle;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final TextView findOutMoreText;

  private DialogSecurityFeatureBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView alertQuestion, @NonNull TextView alertTitle, @NonNull CheckBox checkbox,
      @NonNull TextView findOutMoreText) {
    this.rootView = rootView;
    this.alertQuestion = alertQuestion;
    this.alertTitle = alertTitle;
    this.checkbox = checkbox;
    this.findOutMoreText = findOutMoreText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSecurityFeatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSecurityFeatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is left false so parent only supplies layout params. The returned root is the
    // layout's own view either way.
    View root = inflater.inflate(R.layout.dialog_security_feature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSecurityFeatureBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up so a missing view can be reported by its resource name.
    int id;
    // Checks run alert_question, alert_title, checkbox, find_out_more_text. With both alert_title
    // and checkbox missing, only alert_title is reported.
    missingId: {
      id = R.id.alert_question;
      TextView alertQuestion = ViewBindings.findChildViewById(rootView, id);
      if (alertQuestion == null) {
        break missingId;
      }

      id = R.id.alert_title;
      TextView alertTitle = ViewBindings.findChildViewById(rootView, id);
      if (alertTitle == null) {
        break missingId;
      }

      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.find_out_more_text;
      TextView findOutMoreText = ViewBindings.findChildViewById(rootView, id);
      if (findOutMoreText == null) {
        break missingId;
      }

      return new DialogSecurityFeatureBinding((ConstraintLayout) rootView, alertQuestion, alertTitle,
          checkbox, findOutMoreText);
    }
    // Converts the failing numeric id into its package:id/name form for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
