/*
 * Binds the change-TTS dialog layout, a ScrollView root containing a TextView and a CheckBox.
 * inflate creates the tree and passes its root to bind. bind finds both children in order and
 * otherwise throws a NullPointerException naming the first missing id.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class DialogChangeTtsBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView changeTtsText;

  @NonNull
  public final CheckBox checkbox;

  private DialogChangeTtsBinding(@NonNull ScrollView rootView, @NonNull TextView changeTtsText,
      @NonNull CheckBox checkbox) {
    this.rootView = rootView;
    this.changeTtsText = changeTtsText;
    this.checkbox = checkbox;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChangeTtsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChangeTtsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind receives the ScrollView root. When attaching, addView
    // runs afterwards and needs parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_change_tts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChangeTtsBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.change_tts_text;
      TextView changeTtsText = ViewBindings.findChildViewById(rootView, id);
      if (changeTtsText == null) {
        break missingId;
      }

      // If both children are missing, only change_tts_text is reported, because bind breaks out at
      // the first failed lookup.
      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root is a ScrollView.
      return new DialogChangeTtsBinding((ScrollView) rootView, changeTtsText, checkbox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
