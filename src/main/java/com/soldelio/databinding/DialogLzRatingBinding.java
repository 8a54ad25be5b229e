/*
 * Binds dialog_lz_rating and exposes its ratingBar (the app's CustomRatingBar), ratingComment and
 * title under the root LinearLayout. Inflation always routes through bind, which fetches the three
 * views in a fixed order. It either builds the holder with all of them or throws, so callers can
 * use any field without null checks.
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

public final class DialogLzRatingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomRatingBar ratingBar;

  @NonNull
  public final EditText ratingComment;

  @NonNull
  public final TextView title;

  private DialogLzRatingBinding(@NonNull LinearLayout rootView, @NonNull CustomRatingBar ratingBar,
      @NonNull EditText ratingComment, @NonNull TextView title) {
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
  public static DialogLzRatingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLzRatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_lz_rating, parent, false);
    // Attaching after inflation, rather than through the inflater, keeps the returned root as the
    // layout's own view instead of the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLzRatingBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up so a missing view can be reported by its resource name.
    int id;
    // Each lookup stores its id before searching, so a break carries the id that failed. If
    // rating_bar and title were both absent, only rating_bar is reported, since it is checked
    // first.
    missingId: {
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

      return new DialogLzRatingBinding((LinearLayout) rootView, ratingBar, ratingComment, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
