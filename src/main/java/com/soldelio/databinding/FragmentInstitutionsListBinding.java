/*
 * Binds the fragment_institutions_list layout, rooted in a LinearLayout, to four typed child
 * references. inflate creates the tree and calls bind. bind looks the children up in a fixed order
 * and throws a NullPointerException naming the first id it cannot find.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class FragmentInstitutionsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView empty;

  @NonNull
  public final RecyclerView institutionsRecycler;

  /**
   * Typed as a LinearLayout, so ProgressBar methods are not available on it.
   */
  @NonNull
  public final LinearLayout progressBar;

  @NonNull
  public final TextView socialContact;

  private FragmentInstitutionsListBinding(@NonNull LinearLayout rootView, @NonNull TextView empty,
      @NonNull RecyclerView institutionsRecycler, @NonNull LinearLayout progressBar,
      @NonNull TextView socialContact) {
    this.rootView = rootView;
    this.empty = empty;
    this.institutionsRecycler = institutionsRecycler;
    this.progressBar = progressBar;
    this.socialContact = socialContact;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInstitutionsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInstitutionsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false and the parent only shapes layout parameters; with attachToParent
    // true, the parent must be non-null for the addView call below.
    View root = inflater.inflate(R.layout.fragment_institutions_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInstitutionsListBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      id = android.R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.institutions_recycler;
      RecyclerView institutionsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (institutionsRecycler == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      LinearLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.social_contact;
      TextView socialContact = ViewBindings.findChildViewById(rootView, id);
      if (socialContact == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed; the cast requires the layout root to be a
      // LinearLayout.
      return new FragmentInstitutionsListBinding((LinearLayout) rootView, empty,
          institutionsRecycler, progressBar, socialContact);
    }
    // Example: with institutions_recycler missing, the empty check passes and id holds
    // R.id.institutions_recycler at the break, so the message ends with id/institutions_recycler.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
