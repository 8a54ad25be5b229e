/*
 * Binds the fragment_institution_info layout to typed view references. inflate creates the view
 * tree from the layout, optionally adds it to a parent, and passes its root to bind. bind looks up
 * each required child by id and keeps it in a public final field. The institution_services and
 * locations children are wrapped in nested ListItem3Binding objects rather than kept as plain
 * views. Objects come only from bind, which throws on the first missing child, so every field of a
 * returned binding is non-null.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;
import com.soldelio.ui.infocomponent.ContactComponent;
import com.soldelio.ui.infocomponent.YouTubeCompositeView;

/**
 * Every field is final and set once, so a binding stays tied to the one view tree it was built
 * from.
 */
public final class FragmentInstitutionInfoBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView institutionCategory;

  @NonNull
  public final ContactComponent institutionContact;

  @NonNull
  public final TextView institutionDescription;

  @NonNull
  public final ImageView institutionImage;

  @NonNull
  public final TextView institutionName;

  @NonNull
  public final LinearLayout institutionProfile;

  /**
   * Holds the nested binding built from the institution_services child, not the child view itself;
   * its inner views are reached through this object, and locations below works the same way.
   */
  @NonNull
  public final ListItem3Binding institutionServices;

  @NonNull
  public final YouTubeCompositeView institutionVideo;

  @NonNull
  public final ListItem3Binding locations;

  @NonNull
  public final View servicesSeparator;

  /**
   * Private so that only bind creates instances, after all lookups have succeeded; the arguments
   * are stored as given, with no further checks.
   */
  private FragmentInstitutionInfoBinding(@NonNull ScrollView rootView,
      @NonNull TextView institutionCategory, @NonNull ContactComponent institutionContact,
      @NonNull TextView institutionDescription, @NonNull ImageView institutionImage,
      @NonNull TextView institutionName, @NonNull LinearLayout institutionProfile,
      @NonNull ListItem3Binding institutionServices,
      @NonNull YouTubeCompositeView institutionVideo, @NonNull ListItem3Binding locations,
      @NonNull View servicesSeparator) {
    this.rootView = rootView;
    this.institutionCategory = institutionCategory;
    this.institutionContact = institutionContact;
    this.institutionDescription = institutionDescription;
    this.institutionImage = institutionImage;
    this.institutionName = institutionName;
    this.institutionProfile = institutionProfile;
    this.institutionServices = institutionServices;
    this.institutionVideo = institutionVideo;
    this.locations = locations;
    this.servicesSeparator = servicesSeparator;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInstitutionInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInstitutionInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attachToParent is true: the parent is passed so the inflater
    // can give the root matching layout parameters, and attaching is done separately below.
    View root = inflater.inflate(R.layout.fragment_institution_info, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInstitutionInfoBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    // id is set before every lookup, so at a break it still names the child that could not be
    // found.
    missingId: {
      id = R.id.institution_category;
      TextView institutionCategory = ViewBindings.findChildViewById(rootView, id);
      if (institutionCategory == null) {
        break missingId;
      }

      id = R.id.institution_contact;
      ContactComponent institutionContact = ViewBindings.findChildViewById(rootView, id);
      if (institutionContact == null) {
        break missingId;
      }

      id = R.id.institution_description;
      TextView institutionDescription = ViewBindings.findChildViewById(rootView, id);
      if (institutionDescription == null) {
        break missingId;
      }

      id = R.id.institution_image;
      ImageView institutionImage = ViewBindings.findChildViewById(rootView, id);
      if (institutionImage == null) {
        break missingId;
      }

      id = R.id.institution_name;
      TextView institutionName = ViewBindings.findChildViewById(rootView, id);
      if (institutionName == null) {
        break missingId;
      }

      id = R.id.institution_profile;
      LinearLayout institutionProfile = ViewBindings.findChildViewById(rootView, id);
      if (institutionProfile == null) {
        break missingId;
      }

      id = R.id.institution_services;
      View institutionServices = ViewBindings.findChildViewById(rootView, id);
      if (institutionServices == null) {
        break missingId;
      }
      // Wrapped right after its null check; the constructor receives this binding, not the raw
      // view.
      ListItem3Binding binding_institutionServices = ListItem3Binding.bind(institutionServices);

      id = R.id.institution_video;
      YouTubeCompositeView institutionVideo = ViewBindings.findChildViewById(rootView, id);
      if (institutionVideo == null) {
        break missingId;
      }

      id = R.id.locations;
      View locations = ViewBindings.findChildViewById(rootView, id);
      if (locations == null) {
        break missingId;
      }
      ListItem3Binding binding_locations = ListItem3Binding.bind(locations);

      id = R.id.services_separator;
      View servicesSeparator = ViewBindings.findChildViewById(rootView, id);
      if (servicesSeparator == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed; the cast expects the layout root to be a
      // ScrollView and throws ClassCastException otherwise.
      return new FragmentInstitutionInfoBinding((ScrollView) rootView, institutionCategory,
          institutionContact, institutionDescription, institutionImage, institutionName,
          institutionProfile, binding_institutionServices, institutionVideo, binding_locations,
          servicesSeparator);
    }
    // Example: if institution_description is absent, the category and contact checks pass and id
    // still holds R.id.institution_description at the break. getResourceName then gives its full
    // name ending in id/institution_description.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
