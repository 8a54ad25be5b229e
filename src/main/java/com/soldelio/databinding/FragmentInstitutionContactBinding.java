/*
 * Binds the fragment_institution_contact layout, whose root must be a ConstraintLayout, to its
 * single RecyclerView with id contact_items. inflate builds the view tree and passes the root to
 * bind. bind either returns the binding or throws a NullPointerException naming contact_items when
 * that view is absent.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class FragmentInstitutionContactBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView contactItems;

  private FragmentInstitutionContactBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView contactItems) {
    this.rootView = rootView;
    this.contactItems = contactItems;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInstitutionContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInstitutionContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that the layout's root comes back for bind; addView attaches it
    // afterwards, and it requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_institution_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInstitutionContactBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.contact_items;
      RecyclerView contactItems = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (contactItems == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after the lookup succeeds, so a wrong root type
      // surfaces here as ClassCastException rather than as the missing-view error.
      return new FragmentInstitutionContactBinding((ConstraintLayout) rootView, contactItems);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
