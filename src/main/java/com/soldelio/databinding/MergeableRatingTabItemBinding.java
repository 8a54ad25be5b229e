/*
 * Binds the views of the mergeable_rating_tab_item layout to typed fields: an icon, a title,
 * rating text views and a rating table. Both paths end in bind. inflate attaches the layout's
 * views into the given parent and binds that parent, so the parent is the root getRoot returns,
 * while bind alone wraps a view that already contains them.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class MergeableRatingTabItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LinearLayout infoGroup;

  @NonNull
  public final LinearLayout leftContainer;

  @NonNull
  public final TextView lzRating;

  @NonNull
  public final TextView noRating;

  @NonNull
  public final TextView placeRating;

  @NonNull
  public final TableLayout ratingTable;

  @NonNull
  public final TextView title;

  private MergeableRatingTabItemBinding(@NonNull View rootView, @NonNull ImageView icon,
      @NonNull LinearLayout infoGroup, @NonNull LinearLayout leftContainer,
      @NonNull TextView lzRating, @NonNull TextView noRating, @NonNull TextView placeRating,
      @NonNull TableLayout ratingTable, @NonNull TextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.infoGroup = infoGroup;
    this.leftContainer = leftContainer;
    this.lzRating = lzRating;
    this.noRating = noRating;
    this.placeRating = placeRating;
    this.ratingTable = ratingTable;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MergeableRatingTabItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its id before searching, so a failure breaks out with id naming the
    // missing view. The checks run icon, info_group, left_container, lz_rating, no_rating,
    // place_rating, rating_table, title, and only the first absent one is reported.
    missingId: {
      // Unlike the mergeable_list_item_3 binding, this binding finds icon by the app's own
      // R.id.icon, not the platform id.
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.info_group;
      LinearLayout infoGroup = ViewBindings.findChildViewById(rootView, id);
      if (infoGroup == null) {
        break missingId;
      }

      id = R.id.left_container;
      LinearLayout leftContainer = ViewBindings.findChildViewById(rootView, id);
      if (leftContainer == null) {
        break missingId;
      }

      id = R.id.lz_rating;
      TextView lzRating = ViewBindings.findChildViewById(rootView, id);
      if (lzRating == null) {
        break missingId;
      }

      id = R.id.no_rating;
      TextView noRating = ViewBindings.findChildViewById(rootView, id);
      if (noRating == null) {
        break missingId;
      }

      id = R.id.place_rating;
      TextView placeRating = ViewBindings.findChildViewById(rootView, id);
      if (placeRating == null) {
        break missingId;
      }

      id = R.id.rating_table;
      TableLayout ratingTable = ViewBindings.findChildViewById(rootView, id);
      if (ratingTable == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new MergeableRatingTabItemBinding(rootView, icon, infoGroup, leftContainer, lzRating,
          noRating, placeRating, ratingTable, title);
    }
    // This line is reached only through a break; getResourceName converts the recorded int id into
    // its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static MergeableRatingTabItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected up front, because the layout's views are inflated into it and it
    // is then bound as the root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.mergeable_rating_tab_item, parent);
    // bind receives the parent rather than a separately inflated view, so every lookup searches
    // under the parent.
    return bind(parent);
  }
}
