/*
 * Binds the properties_item layout and exposes its RecyclerView as propertiesList. inflate adds
 * the layout's views into the required parent and binds that parent, which then serves as the
 * root. bind can also wrap an existing view that holds the list.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class PropertiesItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RecyclerView propertiesList;

  private PropertiesItemBinding(@NonNull View rootView, @NonNull RecyclerView propertiesList) {
    this.rootView = rootView;
    this.propertiesList = propertiesList;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PropertiesItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This is the only required view. If no RecyclerView with this id is found under rootView,
      // the code below throws a NullPointerException naming properties_list via getResourceName.
      id = R.id.properties_list;
      RecyclerView propertiesList = ViewBindings.findChildViewById(rootView, id);
      if (propertiesList == null) {
        break missingId;
      }

      return new PropertiesItemBinding(rootView, propertiesList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static PropertiesItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the views to the non-null parent, and parent, not the
    // inflated content, is then passed to bind.
    inflater.inflate(R.layout.properties_item, parent);
    return bind(parent);
  }
}
