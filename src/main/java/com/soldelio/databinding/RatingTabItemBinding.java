/*
 * Binds the rating_tab_item layout, a RelativeLayout root with an icon, a title, rating text views
 * and a rating table, to typed fields. inflate creates the tree detached, adds it to parent only
 * when asked, and hands it to bind. bind looks up each child by id in a fixed order and throws on
 * the first one that is absent. The root is exposed twice, through getRoot and as ownRating.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;

public final class RatingTabItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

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
  public final RelativeLayout ownRating;

  @NonNull
  public final TextView placeRating;

  @NonNull
  public final TableLayout ratingTable;

  @NonNull
  public final TextView title;

  private RatingTabItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView icon,
      @NonNull LinearLayout infoGroup, @NonNull LinearLayout leftContainer,
      @NonNull TextView lzRating, @NonNull TextView noRating, @NonNull RelativeLayout ownRating,
      @NonNull TextView placeRating, @NonNull TableLayout ratingTable, @NonNull TextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.infoGroup = infoGroup;
    this.leftContainer = leftContainer;
    this.lzRating = lzRating;
    this.noRating = noRating;
    this.ownRating = ownRating;
    this.placeRating = placeRating;
    this.ratingTable = ratingTable;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RatingTabItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RatingTabItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so the returned view is the layout root
    // itself rather than parent. attachToParent true then adds it explicitly and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.rating_tab_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RatingTabItemBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so a break leaves it holding the id that failed. For
    // example, if only rating_table is missing, the first five lookups and place_rating succeed
    // and the message names rating_table.
    missingId: {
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

      // ownRating needs no lookup: it is the root cast to RelativeLayout, so it and getRoot return
      // the same object. A root of another type throws ClassCastException here, before
      // place_rating is searched.
      RelativeLayout ownRating = (RelativeLayout) rootView;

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

      // This second cast repeats the ownRating cast and cannot fail once that one has succeeded.
      return new RatingTabItemBinding((RelativeLayout) rootView, icon, infoGroup, leftContainer,
          lzRating, noRating, ownRating, placeRating, ratingTable, title);
    }
    // getResourceName turns the failing int id into a readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
