/*
 * Binds the place_description_item layout's separator view and text view to fields. inflate adds
 * the layout's views into the required parent and binds that parent, which becomes the root. bind
 * alone can wrap any view that already holds both ids.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class PlaceDescriptionItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View separator;

  @NonNull
  public final TextView text;

  private PlaceDescriptionItemBinding(@NonNull View rootView, @NonNull View separator,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.separator = separator;
    this.text = text;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaceDescriptionItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // separator is kept as a plain View, so any view type with this id satisfies the lookup. It
      // is checked before text, so if both are missing the message names separator.
      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new PlaceDescriptionItemBinding(rootView, separator, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static PlaceDescriptionItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Without a parent there is nothing to attach the inflated views to or to bind as the root, so
    // null is rejected with the message parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.place_description_item, parent);
    return bind(parent);
  }
}
