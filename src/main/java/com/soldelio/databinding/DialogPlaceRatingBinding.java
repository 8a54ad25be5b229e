/*
 * Binds dialog_place_rating into a holder with the root LinearLayout plus ratingBar (a
 * CustomRatingBar), ratingComment and title. The inflate overloads and bind share one path, so a
 * holder is only built after all three views are found beneath the root. Otherwise the call
 * throws, naming the first missing id.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;
import com.soldelio.ui.CustomRatingBar;

public final class DialogPlaceRatingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomRatingBar ratingBar;

  @NonNull
  public final EditText ratingComment;

  @NonNull
  public final TextView title;

  private DialogPlaceRatingBinding(@NonNull LinearLayout rootView,
      @NonNull CustomRatingBar ratingBar, @NonNull EditText ratingComment,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.ratingBar = ratingBar;
    this.ratingComment = ratingComment;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPlaceRatingBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached root: no parent, no attach, and no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPlaceRatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_place_rating, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs even for freshly inflated views, so a layout edited to drop a field fails here,
    // not later at a field access.
    return bind(root);
  }

  @NonNull
  public static DialogPlaceRatingBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up so a missing view can be reported by its resource name.
    int id;
    missingId: {
      // Order matters only for the error: rating_bar is checked before rating_comment and title,
      // so it is the one named if several are gone.
      id = R.id.rating_bar;
      CustomRatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.rating_comment;
      EditText ratingComment = ViewBindings.findChildViewById(rootView, id);
      if (ratingComment == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new DialogPlaceRatingBinding((LinearLayout) rootView, ratingBar, ratingComment, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
