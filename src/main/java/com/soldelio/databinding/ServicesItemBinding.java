/*
 * Binds the services_item layout's RecyclerView and separator view to fields. inflate adds the
 * layout's views into the required parent and binds that parent as the root. bind can also wrap an
 * existing view that holds both ids, looking them up in order and throwing on the first missing
 * one.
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

public final class ServicesItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RecyclerView servicesRecycler;

  @NonNull
  public final View servicesSeparator;

  private ServicesItemBinding(@NonNull View rootView, @NonNull RecyclerView servicesRecycler,
      @NonNull View servicesSeparator) {
    this.rootView = rootView;
    this.servicesRecycler = servicesRecycler;
    this.servicesSeparator = servicesSeparator;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ServicesItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The RecyclerView is checked first, so if both views are missing the message names
      // services_recycler.
      id = R.id.services_recycler;
      RecyclerView servicesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (servicesRecycler == null) {
        break missingId;
      }

      id = R.id.services_separator;
      View servicesSeparator = ViewBindings.findChildViewById(rootView, id);
      if (servicesSeparator == null) {
        break missingId;
      }

      return new ServicesItemBinding(rootView, servicesRecycler, servicesSeparator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ServicesItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the views to parent, and parent is what bind then searches
    // and keeps as the root.
    inflater.inflate(R.layout.services_item, parent);
    return bind(parent);
  }
}
