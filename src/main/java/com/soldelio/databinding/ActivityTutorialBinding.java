/*
 * Wraps the activity_tutorial layout in a typed holder with a LinearLayout named contact, a
 * skip_tutorial TextView and a StepperLayout from the stepstone stepper library. inflate builds
 * the tree; bind checks the three ids in order and stops at the first that is missing.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;
import com.stepstone.stepper.StepperLayout;

public final class ActivityTutorialBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contact;

  @NonNull
  public final TextView skipTutorial;

  /**
   * Typed as the library's StepperLayout, so a view with this id of any other class makes bind
   * throw ClassCastException.
   */
  @NonNull
  public final StepperLayout stepperLayout;

  private ActivityTutorialBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout contact,
      @NonNull TextView skipTutorial, @NonNull StepperLayout stepperLayout) {
    this.rootView = rootView;
    this.contact = contact;
    this.skipTutorial = skipTutorial;
    this.stepperLayout = stepperLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is detached and has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_tutorial, parent, false);
    if (attachToParent) {
      // A non-null parent is needed whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTutorialBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Order is contact, skip_tutorial, stepper_layout; with skip_tutorial and stepper_layout
      // both absent, the error names skip_tutorial.
      id = R.id.contact;
      LinearLayout contact = ViewBindings.findChildViewById(rootView, id);
      if (contact == null) {
        break missingId;
      }

      id = R.id.skip_tutorial;
      TextView skipTutorial = ViewBindings.findChildViewById(rootView, id);
      if (skipTutorial == null) {
        break missingId;
      }

      id = R.id.stepper_layout;
      StepperLayout stepperLayout = ViewBindings.findChildViewById(rootView, id);
      if (stepperLayout == null) {
        break missingId;
      }

      // Only reached once all three children are non-null.
      return new ActivityTutorialBinding((LinearLayout) rootView, contact, skipTutorial,
          stepperLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
