/*
 * View binding for one tutorial step screen: a ConstraintLayout root holding a skip Button, an
 * ImageView, a TextView body and an AppCompatTextView title. inflate creates the tree detached,
 * adds it to the parent on request, and calls bind. bind looks the four children up in order and
 * throws a NullPointerException naming the first id it cannot find. Nothing is shown or set here;
 * the fields only give callers typed access to the views.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.soldelio.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentTutorialStepBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The Button found under skip_tutorial; bind checks it first.
   */
  @NonNull
  public final Button skipTutorial;

  @NonNull
  public final ImageView stepImage;

  @NonNull
  public final TextView stepText;

  /**
   * bind casts the step_title view to AppCompatTextView, so the view found there must be that type
   * or a subclass.
   */
  @NonNull
  public final AppCompatTextView stepTitle;

  /**
   * Arguments follow the lookup order in bind, with rootView first.
   */
  private FragmentTutorialStepBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button skipTutorial, @NonNull ImageView stepImage, @NonNull TextView stepText,
      @NonNull AppCompatTextView stepTitle) {
    this.rootView = rootView;
    this.skipTutorial = skipTutorial;
    this.stepImage = stepImage;
    this.stepText = stepText;
    this.stepTitle = stepTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  // Root as a plain View.
  @NonNull
  public View getRootView() {
    return getRoot();
  }

  @NonNull
  public static FragmentTutorialStepBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTutorialStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated detached; the parent only supplies layout params unless attachToParent
    // adds it below.
    View root = inflater.inflate(R.layout.fragment_tutorial_step, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTutorialStepBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // Each lookup sets id before searching. If step_image and step_text are both absent, the
      // message names step_image, because the block exits at the first failure.
      id = R.id.skip_tutorial;
      Button skipTutorial = (Button) ViewBindings.findChildViewById(rootView, id);
      if (skipTutorial == null) {
        break missingId;
      }

      id = R.id.step_image;
      ImageView stepImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (stepImage == null) {
        break missingId;
      }

      id = R.id.step_text;
      TextView stepText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (stepText == null) {
        break missingId;
      }

      // The last lookup; a view of another type under step_title throws ClassCastException rather
      // than the missing-view error.
      id = R.id.step_title;
      AppCompatTextView stepTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (stepTitle == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentTutorialStepBinding((ConstraintLayout) rootView, skipTutorial, stepImage,
          stepText, stepTitle);
    }
    // id holds the failed lookup; getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
