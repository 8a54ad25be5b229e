/*
 * Gives typed access to the share_news layout: a RelativeLayout root and its single ImageButton.
 * inflate builds the view tree and hands it to bind. bind finds the button by id and throws
 * NullPointerException naming the id if it is absent.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldelio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ShareNewsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton shareNewsButton;

  private ShareNewsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton shareNewsButton) {
    this.rootView = rootView;
    this.shareNewsButton = shareNewsButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareNewsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the view is inflated without layout parameters from a
    // parent and left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShareNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the layout root itself, which bind needs. When attachToParent
    // is true the root is then added to parent by hand.
    View root = inflater.inflate(R.layout.share_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareNewsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.share_news_button;
      ImageButton shareNewsButton = ViewBindings.findChildViewById(rootView, id);
      // When the lookup fails, control leaves the labeled block with id still set to
      // share_news_button.
      if (shareNewsButton == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so binding a view of another type throws
      // ClassCastException.
      return new ShareNewsBinding((RelativeLayout) rootView, shareNewsButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
