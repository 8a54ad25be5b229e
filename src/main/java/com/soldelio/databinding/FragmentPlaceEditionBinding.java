/*
 * Binds the fragment_place_edition form layout, rooted in a LinearLayout, to typed references: a
 * Spinner, an EditText with its TextView label, a Material TextInputEditText and a Button. inflate
 * creates the tree and calls bind. bind checks the five children in order and passes them to the
 * private constructor; the first missing child makes it throw.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.soldelio.R;

public final class FragmentPlaceEditionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner category;

  @NonNull
  public final EditText description;

  @NonNull
  public final TextView descriptionLabel;

  /**
   * A TextInputEditText from the Material Components library; it is an EditText subclass and
   * supports the same text calls as description.
   */
  @NonNull
  public final TextInputEditText name;

  @NonNull
  public final Button save;

  private FragmentPlaceEditionBinding(@NonNull LinearLayout rootView, @NonNull Spinner category,
      @NonNull EditText description, @NonNull TextView descriptionLabel,
      @NonNull TextInputEditText name, @NonNull Button save) {
    this.rootView = rootView;
    this.category = category;
    this.description = description;
    this.descriptionLabel = descriptionLabel;
    this.name = name;
    this.save = save;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlaceEditionBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent; the caller must add getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlaceEditionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so attaching happens only in the branch below, which requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_place_edition, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlaceEditionBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.category;
      Spinner category = ViewBindings.findChildViewById(rootView, id);
      if (category == null) {
        break missingId;
      }

      id = R.id.description;
      EditText description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.description_label;
      TextView descriptionLabel = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLabel == null) {
        break missingId;
      }

      id = R.id.name;
      TextInputEditText name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.save;
      Button save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; rootView must be a LinearLayout or the cast
      // throws ClassCastException.
      return new FragmentPlaceEditionBinding((LinearLayout) rootView, category, description,
          descriptionLabel, name, save);
    }
    // Example: if save is missing, the four earlier checks pass, id is R.id.save at the break, and
    // the thrown message ends with id/save.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
