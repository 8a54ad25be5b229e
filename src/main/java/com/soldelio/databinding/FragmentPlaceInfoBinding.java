/*
 * Gives typed access to the views of the fragment_place_info layout, so callers never look them up
 * by id themselves. Both inflate overloads inflate that layout and hand its root to bind. bind
 * finds all forty required child views by id, in the same order as the fields, and throws at the
 * first one it cannot find. A binding that is returned therefore holds a non-null reference in
 * every field. The root must be a RelativeLayout; it is kept privately and reached through
 * getRoot, and none of the references change after construction.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;
import com.soldelio.ui.AutoResizeButton;
import com.soldelio.ui.infocomponent.AddressComponent;
import com.soldelio.ui.infocomponent.AudioPlayerComponent;
import com.soldelio.ui.infocomponent.DescriptionComponent;
import com.soldelio.ui.infocomponent.EntrancesComponent;
import com.soldelio.ui.infocomponent.MapComponent;
import com.soldelio.ui.infocomponent.OpeningHoursComponent;
import com.soldelio.ui.infocomponent.RatingComponent;
import com.soldelio.ui.infocomponent.RelatedPlacesComponent;
import com.soldelio.ui.infocomponent.RemoteAssistanceLowVisionComponent;
import com.soldelio.ui.infocomponent.RemoteAssistanceSignInterpreterComponent;
import com.soldelio.ui.infocomponent.ScheduleComponent;
import com.soldelio.ui.infocomponent.ServicesComponent;
import com.soldelio.ui.infocomponent.SkipFallbackComponent;
import com.soldelio.ui.infocomponent.TourButtonComponent;
import com.soldelio.ui.infocomponent.TourControlsComponent;
import com.soldelio.ui.infocomponent.TrackingComponent;
import com.soldelio.ui.infocomponent.YouTubeCompositeView;
import com.soldelio.ui.locationsim.LocationSimComponent;

public final class FragmentPlaceInfoBinding implements ViewBinding {
  /**
   * The same object that was passed to bind, narrowed to RelativeLayout there; it is private, so
   * getRoot is the only way out.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field is final and set only by the private constructor. bind calls that
   * constructor only after every lookup has returned non-null, so callers can use these fields
   * without null checks for the whole life of the binding.
   */
  @NonNull
  public final AddressComponent address;

  @NonNull
  public final FrameLayout bottomBar;

  @NonNull
  public final DescriptionComponent description;

  /**
   * The five direction buttons share one type, so bind tells them apart only by id. If two of
   * these ids were swapped in the layout, binding would still succeed, with the fields pointing at
   * the swapped views.
   */
  @NonNull
  public final AutoResizeButton directionsCar;

  @NonNull
  public final AutoResizeButton directionsPublicTransport;

  @NonNull
  public final AutoResizeButton directionsUber;

  @NonNull
  public final AutoResizeButton directionsWalk;

  @NonNull
  public final AutoResizeButton directionsWalkAccesibility;

  @NonNull
  public final EntrancesComponent entrances;

  @NonNull
  public final TextView fpiSubtitle;

  @NonNull
  public final RemoteAssistanceLowVisionComponent fragmentInfoLowVisionAssistance;

  @NonNull
  public final RemoteAssistanceSignInterpreterComponent fragmentInfoSignInterpreterAssistance;

  @NonNull
  public final LocationSimComponent locationSim;

  @NonNull
  public final MapComponent map;

  @NonNull
  public final ScrollView nestedScrollView;

  @NonNull
  public final OpeningHoursComponent openingHours;

  @NonNull
  public final LinearLayout placeAddressAndOpeningHours;

  @NonNull
  public final AudioPlayerComponent placeAudio;

  @NonNull
  public final TextView placeInfoBluetooth;

  @NonNull
  public final LinearLayout placeInfoFragmentContainer;

  @NonNull
  public final RelativeLayout placeInfoFragmentServices;

  @NonNull
  public final LinearLayout placeMediaInfo;

  @NonNull
  public final LinearLayout placeScheduleAndTour;

  @NonNull
  public final LinearLayout placeServicesLayout;

  @NonNull
  public final LinearLayout placeTopInfo;

  @NonNull
  public final LinearLayout placeTrackingAndEntrances;

  @NonNull
  public final YouTubeCompositeView placeVideo;

  @NonNull
  public final ProgressBar progressBarItems;

  @NonNull
  public final RatingComponent rating;

  @NonNull
  public final RelatedPlacesComponent relatedPlaces;

  @NonNull
  public final ScheduleComponent scheduleButton;

  @NonNull
  public final ServicesComponent services;

  @NonNull
  public final SkipFallbackComponent skipFallback;

  @NonNull
  public final ImageView smallIcon;

  @NonNull
  public final TourButtonComponent tourButton;

  @NonNull
  public final TourControlsComponent tourControls;

  @NonNull
  public final TrackingComponent tracking;

  @NonNull
  public final TextView txtCategory;

  @NonNull
  public final TextView txtPlaceDistance;

  @NonNull
  public final TextView txtPlaceName;

  /**
   * Private, so bind is the only way to build an instance. It does no checks of its own and relies
   * on bind having rejected every null. The arguments come in the same order as the fields, so a
   * new view must be added to the field list, this parameter list and the call in bind together.
   */
  private FragmentPlaceInfoBinding(@NonNull RelativeLayout rootView,
      @NonNull AddressComponent address, @NonNull FrameLayout bottomBar,
      @NonNull DescriptionComponent description, @NonNull AutoResizeButton directionsCar,
      @NonNull AutoResizeButton directionsPublicTransport,
      @NonNull AutoResizeButton directionsUber, @NonNull AutoResizeButton directionsWalk,
      @NonNull AutoResizeButton directionsWalkAccesibility, @NonNull EntrancesComponent entrances,
      @NonNull TextView fpiSubtitle,
      @NonNull RemoteAssistanceLowVisionComponent fragmentInfoLowVisionAssistance,
      @NonNull RemoteAssistanceSignInterpreterComponent fragmentInfoSignInterpreterAssistance,
      @NonNull LocationSimComponent locationSim, @NonNull MapComponent map,
      @NonNull ScrollView nestedScrollView, @NonNull OpeningHoursComponent openingHours,
      @NonNull LinearLayout placeAddressAndOpeningHours, @NonNull AudioPlayerComponent placeAudio,
      @NonNull TextView placeInfoBluetooth, @NonNull LinearLayout placeInfoFragmentContainer,
      @NonNull RelativeLayout placeInfoFragmentServices, @NonNull LinearLayout placeMediaInfo,
      @NonNull LinearLayout placeScheduleAndTour, @NonNull LinearLayout placeServicesLayout,
      @NonNull LinearLayout placeTopInfo, @NonNull LinearLayout placeTrackingAndEntrances,
      @NonNull YouTubeCompositeView placeVideo, @NonNull ProgressBar progressBarItems,
      @NonNull RatingComponent rating, @NonNull RelatedPlacesComponent relatedPlaces,
      @NonNull ScheduleComponent scheduleButton, @NonNull ServicesComponent services,
      @NonNull SkipFallbackComponent skipFallback, @NonNull ImageView smallIcon,
      @NonNull TourButtonComponent tourButton, @NonNull TourControlsComponent tourControls,
      @NonNull TrackingComponent tracking, @NonNull TextView txtCategory,
      @NonNull TextView txtPlaceDistance, @NonNull TextView txtPlaceName) {
    this.rootView = rootView;
    this.address = address;
    this.bottomBar = bottomBar;
    this.description = description;
    this.directionsCar = directionsCar;
    this.directionsPublicTransport = directionsPublicTransport;
    this.directionsUber = directionsUber;
    this.directionsWalk = directionsWalk;
    this.directionsWalkAccesibility = directionsWalkAccesibility;
    this.entrances = entrances;
    this.fpiSubtitle = fpiSubtitle;
    this.fragmentInfoLowVisionAssistance = fragmentInfoLowVisionAssistance;
    this.fragmentInfoSignInterpreterAssistance = fragmentInfoSignInterpreterAssistance;
    this.locationSim = locationSim;
    this.map = map;
    this.nestedScrollView = nestedScrollView;
    this.openingHours = openingHours;
    this.placeAddressAndOpeningHours = placeAddressAndOpeningHours;
    this.placeAudio = placeAudio;
    this.placeInfoBluetooth = placeInfoBluetooth;
    this.placeInfoFragmentContainer = placeInfoFragmentContainer;
    this.placeInfoFragmentServices = placeInfoFragmentServices;
    this.placeMediaInfo = placeMediaInfo;
    this.placeScheduleAndTour = placeScheduleAndTour;
    this.placeServicesLayout = placeServicesLayout;
    this.placeTopInfo = placeTopInfo;
    this.placeTrackingAndEntrances = placeTrackingAndEntrances;
    this.placeVideo = placeVideo;
    this.progressBarItems = progressBarItems;
    this.rating = rating;
    this.relatedPlaces = relatedPlaces;
    this.scheduleButton = scheduleButton;
    this.services = services;
    this.skipFallback = skipFallback;
    this.smallIcon = smallIcon;
    this.tourButton = tourButton;
    this.tourControls = tourControls;
    this.tracking = tracking;
    this.txtCategory = txtCategory;
    this.txtPlaceDistance = txtPlaceDistance;
    this.txtPlaceName = txtPlaceName;
  }

  /**
   * Returns the view given to bind; when the binding comes from inflate, that is the top view of
   * the inflated layout, which callers such as a fragment return or attach.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container from which to build layout params, so the root's
   * own layout_ attributes are not applied until the caller adds it somewhere.
   */
  @NonNull
  public static FragmentPlaceInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlaceInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed so the inflater never attaches on its own. The parent, when given, is
    // still used to build matching layout params, and attaching is done explicitly below.
    View root = inflater.inflate(R.layout.fragment_place_info, parent, false);
    // attachToParent set to true needs a non-null parent, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing id in the inflated layout surfaces here as the exception thrown by bind, after
    // the root may already have been added to the parent.
    return bind(root);
  }

  /**
   * Accepts any view whose subtree holds the required ids, not only one made by inflate; the view
   * passed in becomes the root and must be a RelativeLayout.
   */
  @NonNull
  public static FragmentPlaceInfoBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // A labeled block stands in for forty nested ifs. Each break jumps straight past the return to
    // the error code below, with id still holding the id that just failed. For example, if address
    // is found but bottom_bar is not, the break at that check leaves id equal to R.id.bottom_bar,
    // and that is the name reported.
    missingId: {
      // id is assigned before each lookup rather than passed inline, because the error path reads
      // it after the break to name the view that failed.
      id = R.id.address;
      // The generic result is cast to the declared type at this assignment. A view that exists
      // under this id but has another type therefore throws ClassCastException here instead of the
      // missing-view message.
      AddressComponent address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      FrameLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.description;
      DescriptionComponent description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.directions_car;
      AutoResizeButton directionsCar = ViewBindings.findChildViewById(rootView, id);
      if (directionsCar == null) {
        break missingId;
      }

      id = R.id.directions_public_transport;
      AutoResizeButton directionsPublicTransport = ViewBindings.findChildViewById(rootView, id);
      if (directionsPublicTransport == null) {
        break missingId;
      }

      id = R.id.directions_uber;
      AutoResizeButton directionsUber = ViewBindings.findChildViewById(rootView, id);
      if (directionsUber == null) {
        break missingId;
      }

      id = R.id.directions_walk;
      AutoResizeButton directionsWalk = ViewBindings.findChildViewById(rootView, id);
      if (directionsWalk == null) {
        break missingId;
      }

      id = R.id.directions_walk_accesibility;
      AutoResizeButton directionsWalkAccesibility = ViewBindings.findChildViewById(rootView, id);
      if (directionsWalkAccesibility == null) {
        break missingId;
      }

      id = R.id.entrances;
      EntrancesComponent entrances = ViewBindings.findChildViewById(rootView, id);
      if (entrances == null) {
        break missingId;
      }

      id = R.id.fpi_subtitle;
      TextView fpiSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (fpiSubtitle == null) {
        break missingId;
      }

      id = R.id.fragment_info_low_vision_assistance;
      RemoteAssistanceLowVisionComponent fragmentInfoLowVisionAssistance = ViewBindings.findChildViewById(rootView, id);
      if (fragmentInfoLowVisionAssistance == null) {
        break missingId;
      }

      id = R.id.fragment_info_sign_interpreter_assistance;
      RemoteAssistanceSignInterpreterComponent fragmentInfoSignInterpreterAssistance = ViewBindings.findChildViewById(rootView, id);
      if (fragmentInfoSignInterpreterAssistance == null) {
        break missingId;
      }

      id = R.id.location_sim;
      LocationSimComponent locationSim = ViewBindings.findChildViewById(rootView, id);
      if (locationSim == null) {
        break missingId;
      }

      id = R.id.map;
      MapComponent map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.nested_scroll_view;
      ScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.opening_hours;
      OpeningHoursComponent openingHours = ViewBindings.findChildViewById(rootView, id);
      if (openingHours == null) {
        break missingId;
      }

      // The id names in R.id follow the layout as declared, and only these names tie a field to
      // its view; renaming an id in the layout without changing it here makes binding fail at this
      // check.
      id = R.id.place_address_and_openingHours;
      LinearLayout placeAddressAndOpeningHours = ViewBindings.findChildViewById(rootView, id);
      if (placeAddressAndOpeningHours == null) {
        break missingId;
      }

      id = R.id.place_audio;
      AudioPlayerComponent placeAudio = ViewBindings.findChildViewById(rootView, id);
      if (placeAudio == null) {
        break missingId;
      }

      id = R.id.place_info_bluetooth;
      TextView placeInfoBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (placeInfoBluetooth == null) {
        break missingId;
      }

      id = R.id.place_info_fragment_container;
      LinearLayout placeInfoFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (placeInfoFragmentContainer == null) {
        break missingId;
      }

      id = R.id.place_info_fragment_services;
      RelativeLayout placeInfoFragmentServices = ViewBindings.findChildViewById(rootView, id);
      if (placeInfoFragmentServices == null) {
        break missingId;
      }

      id = R.id.place_media_info;
      LinearLayout placeMediaInfo = ViewBindings.findChildViewById(rootView, id);
      if (placeMediaInfo == null) {
        break missingId;
      }

      id = R.id.place_schedule_and_tour;
      LinearLayout placeScheduleAndTour = ViewBindings.findChildViewById(rootView, id);
      if (placeScheduleAndTour == null) {
        break missingId;
      }

      id = R.id.place_services_layout;
      LinearLayout placeServicesLayout = ViewBindings.findChildViewById(rootView, id);
      if (placeServicesLayout == null) {
        break missingId;
      }

      id = R.id.place_top_info;
      LinearLayout placeTopInfo = ViewBindings.findChildViewById(rootView, id);
      if (placeTopInfo == null) {
        break missingId;
      }

      id = R.id.place_tracking_and_entrances;
      LinearLayout placeTrackingAndEntrances = ViewBindings.findChildViewById(rootView, id);
      if (placeTrackingAndEntrances == null) {
        break missingId;
      }

      // Lookups run in field order, so only the earliest missing view is named; any later missing
      // ones go unreported until that one is restored.
      id = R.id.place_video;
      YouTubeCompositeView placeVideo = ViewBindings.findChildViewById(rootView, id);
      if (placeVideo == null) {
        break missingId;
      }

      id = R.id.progress_bar_items;
      ProgressBar progressBarItems = ViewBindings.findChildViewById(rootView, id);
      if (progressBarItems == null) {
        break missingId;
      }

      id = R.id.rating;
      RatingComponent rating = ViewBindings.findChildViewById(rootView, id);
      if (rating == null) {
        break missingId;
      }

      id = R.id.related_places;
      RelatedPlacesComponent relatedPlaces = ViewBindings.findChildViewById(rootView, id);
      if (relatedPlaces == null) {
        break missingId;
      }

      id = R.id.schedule_button;
      ScheduleComponent scheduleButton = ViewBindings.findChildViewById(rootView, id);
      if (scheduleButton == null) {
        break missingId;
      }

      id = R.id.services;
      ServicesComponent services = ViewBindings.findChildViewById(rootView, id);
      if (services == null) {
        break missingId;
      }

      id = R.id.skip_fallback;
      SkipFallbackComponent skipFallback = ViewBindings.findChildViewById(rootView, id);
      if (skipFallback == null) {
        break missingId;
      }

      id = R.id.small_icon;
      ImageView smallIcon = ViewBindings.findChildViewById(rootView, id);
      if (smallIcon == null) {
        break missingId;
      }

      id = R.id.tour_button;
      TourButtonComponent tourButton = ViewBindings.findChildViewById(rootView, id);
      if (tourButton == null) {
        break missingId;
      }

      id = R.id.tour_controls;
      TourControlsComponent tourControls = ViewBindings.findChildViewById(rootView, id);
      if (tourControls == null) {
        break missingId;
      }

      id = R.id.tracking;
      TrackingComponent tracking = ViewBindings.findChildViewById(rootView, id);
      if (tracking == null) {
        break missingId;
      }

      id = R.id.txt_category;
      TextView txtCategory = ViewBindings.findChildViewById(rootView, id);
      if (txtCategory == null) {
        break missingId;
      }

      id = R.id.txt_place_distance;
      TextView txtPlaceDistance = ViewBindings.findChildViewById(rootView, id);
      if (txtPlaceDistance == null) {
        break missingId;
      }

      // This is the last of the forty checks; the constructor below is reached only when none of
      // them has broken out.
      id = R.id.txt_place_name;
      TextView txtPlaceName = ViewBindings.findChildViewById(rootView, id);
      if (txtPlaceName == null) {
        break missingId;
      }

      // The cast to RelativeLayout comes only after all lookups have succeeded. A root of another
      // type that still holds every id therefore fails here with ClassCastException, not with the
      // missing-view message.
      return new FragmentPlaceInfoBinding((RelativeLayout) rootView, address, bottomBar,
          description, directionsCar, directionsPublicTransport, directionsUber, directionsWalk,
          directionsWalkAccesibility, entrances, fpiSubtitle, fragmentInfoLowVisionAssistance,
          fragmentInfoSignInterpreterAssistance, locationSim, map, nestedScrollView, openingHours,
          placeAddressAndOpeningHours, placeAudio, placeInfoBluetooth, placeInfoFragmentContainer,
          placeInfoFragmentServices, placeMediaInfo, placeScheduleAndTour, placeServicesLayout,
          placeTopInfo, placeTrackingAndEntrances, placeVideo, progressBarItems, rating,
          relatedPlaces, scheduleButton, services, skipFallback, smallIcon, tourButton,
          tourControls, tracking, txtCategory, txtPlaceDistance, txtPlaceName);
    }
    // Reached only through a break, so id is the one that failed. getResourceName returns the
    // package:type/entry form, so the message ends in something like id/bottom_bar. If the id
    // cannot be resolved in these resources, getResourceName throws Resources.NotFoundException
    // instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException rather than a checked exception, so callers of bind and
    // inflate need no throws clause; the message is the only place the missing view is named.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
