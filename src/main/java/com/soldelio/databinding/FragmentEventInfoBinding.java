/*
 * Binds the event-information screen: a ScrollView root holding many custom info components, text
 * views, a button, a progress bar and several LinearLayout groups. Both inflate overloads inflate
 * the layout and hand the root to bind. bind resolves every required child by ID in a fixed order
 * and passes them, with the root, to the private constructor. All fields are final and set once,
 * so a binding holds a complete set of views or is not created at all. bind throws on the first ID
 * it cannot find, and callers use the public fields and getRoot instead of their own lookups.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldelio.R;
import com.soldelio.ui.infocomponent.AddressComponent;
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
import com.soldelio.ui.infocomponent.TrackingComponent;
import com.soldelio.ui.infocomponent.YouTubeCompositeView;

public final class FragmentEventInfoBinding implements ViewBinding {
  /**
   * Same object as nestedScrollView, because bind passes the root for both.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AddressComponent address;

  /**
   * Typed as LinearLayout; if the view under this ID is another class, bind fails with
   * ClassCastException when it assigns the lookup result.
   */
  @NonNull
  public final LinearLayout constraintLayout;

  @NonNull
  public final TextView date;

  @NonNull
  public final DescriptionComponent descriptionEvent;

  @NonNull
  public final EntrancesComponent entrances;

  /**
   * eventTitle and eventVideo are plain LinearLayout containers; their layout IDs are event_title
   * and event_video, mapped here to camelCase fields.
   */
  @NonNull
  public final LinearLayout eventTitle;

  @NonNull
  public final LinearLayout eventVideo;

  @NonNull
  public final RemoteAssistanceLowVisionComponent fragmentInfoLowVisionAssistance;

  @NonNull
  public final RemoteAssistanceSignInterpreterComponent fragmentInfoSignInterpreterAssistance;

  @NonNull
  public final TextView location;

  @NonNull
  public final Button locationButton;

  @NonNull
  public final MapComponent map;

  /**
   * Not looked up by ID: bind assigns the root ScrollView itself, so this field and getRoot return
   * the same view.
   */
  @NonNull
  public final ScrollView nestedScrollView;

  @NonNull
  public final OpeningHoursComponent openingHours;

  @NonNull
  public final LinearLayout placeAddressAndOpeningHours;

  @NonNull
  public final LinearLayout placeInfoFragmentServices;

  @NonNull
  public final LinearLayout placeScheduleAndTour;

  @NonNull
  public final LinearLayout placeServicesLayout;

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
  public final ScheduleComponent schedule;

  @NonNull
  public final ServicesComponent services;

  @NonNull
  public final SkipFallbackComponent skipFallback;

  @NonNull
  public final TourButtonComponent tourButton;

  @NonNull
  public final TrackingComponent tracking;

  /**
   * Only bind calls this private constructor, so every field is non-null once a binding exists.
   * Adding a view means a field, a parameter here, an assignment and a lookup in bind, with the
   * argument order matching this parameter list.
   */
  private FragmentEventInfoBinding(@NonNull ScrollView rootView, @NonNull AddressComponent address,
      @NonNull LinearLayout constraintLayout, @NonNull TextView date,
      @NonNull DescriptionComponent descriptionEvent, @NonNull EntrancesComponent entrances,
      @NonNull LinearLayout eventTitle, @NonNull LinearLayout eventVideo,
      @NonNull RemoteAssistanceLowVisionComponent fragmentInfoLowVisionAssistance,
      @NonNull RemoteAssistanceSignInterpreterComponent fragmentInfoSignInterpreterAssistance,
      @NonNull TextView location, @NonNull Button locationButton, @NonNull MapComponent map,
      @NonNull ScrollView nestedScrollView, @NonNull OpeningHoursComponent openingHours,
      @NonNull LinearLayout placeAddressAndOpeningHours,
      @NonNull LinearLayout placeInfoFragmentServices,
      @NonNull LinearLayout placeScheduleAndTour, @NonNull LinearLayout placeServicesLayout,
      @NonNull LinearLayout placeTrackingAndEntrances, @NonNull YouTubeCompositeView placeVideo,
      @NonNull ProgressBar progressBarItems, @NonNull RatingComponent rating,
      @NonNull RelatedPlacesComponent relatedPlaces, @NonNull ScheduleComponent schedule,
      @NonNull ServicesComponent services, @NonNull SkipFallbackComponent skipFallback,
      @NonNull TourButtonComponent tourButton, @NonNull TrackingComponent tracking) {
    this.rootView = rootView;
    this.address = address;
    this.constraintLayout = constraintLayout;
    this.date = date;
    this.descriptionEvent = descriptionEvent;
    this.entrances = entrances;
    this.eventTitle = eventTitle;
    this.eventVideo = eventVideo;
    this.fragmentInfoLowVisionAssistance = fragmentInfoLowVisionAssistance;
    this.fragmentInfoSignInterpreterAssistance = fragmentInfoSignInterpreterAssistance;
    this.location = location;
    this.locationButton = locationButton;
    this.map = map;
    this.nestedScrollView = nestedScrollView;
    this.openingHours = openingHours;
    this.placeAddressAndOpeningHours = placeAddressAndOpeningHours;
    this.placeInfoFragmentServices = placeInfoFragmentServices;
    this.placeScheduleAndTour = placeScheduleAndTour;
    this.placeServicesLayout = placeServicesLayout;
    this.placeTrackingAndEntrances = placeTrackingAndEntrances;
    this.placeVideo = placeVideo;
    this.progressBarItems = progressBarItems;
    this.rating = rating;
    this.relatedPlaces = relatedPlaces;
    this.schedule = schedule;
    this.services = services;
    this.skipFallback = skipFallback;
    this.tourButton = tourButton;
    this.tracking = tracking;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same ScrollView stored in nestedScrollView.
    return rootView;
  }

  @NonNull
  public static FragmentEventInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root gets no layout params from a container and is not attached; the
    // caller adds it wherever needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEventInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from attaching the view, but a non-null parent still supplies the
    // root's layout params; attaching is done separately below so the order stays inflate, then
    // add, then bind.
    View root = inflater.inflate(R.layout.fragment_event_info, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id is reassigned before each lookup, so when a lookup returns null the break leaves id naming
   * exactly that view. For example, if both date and map are absent, the date check breaks first,
   * at the third step, and the exception names only date.
   */
  @NonNull
  public static FragmentEventInfoBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its ID.
    int id;
    missingId: {
      // findChildViewById searches the views below rootView, so each ID must be on a descendant,
      // not only on the root itself.
      id = R.id.address;
      // The lookup result is cast on assignment, so a view of another class under this ID throws
      // ClassCastException instead of taking the missing-view path.
      AddressComponent address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      LinearLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.descriptionEvent;
      DescriptionComponent descriptionEvent = ViewBindings.findChildViewById(rootView, id);
      if (descriptionEvent == null) {
        break missingId;
      }

      id = R.id.entrances;
      EntrancesComponent entrances = ViewBindings.findChildViewById(rootView, id);
      if (entrances == null) {
        break missingId;
      }

      id = R.id.event_title;
      LinearLayout eventTitle = ViewBindings.findChildViewById(rootView, id);
      if (eventTitle == null) {
        break missingId;
      }

      id = R.id.event_video;
      LinearLayout eventVideo = ViewBindings.findChildViewById(rootView, id);
      if (eventVideo == null) {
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

      id = R.id.location;
      TextView location = ViewBindings.findChildViewById(rootView, id);
      if (location == null) {
        break missingId;
      }

      id = R.id.location_button;
      Button locationButton = ViewBindings.findChildViewById(rootView, id);
      if (locationButton == null) {
        break missingId;
      }

      id = R.id.map;
      MapComponent map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      // No lookup or null check here: the root doubles as nestedScrollView, and the cast throws
      // ClassCastException if the root is not a ScrollView. id still holds R.id.map at this point
      // but is read only after a break.
      ScrollView nestedScrollView = (ScrollView) rootView;

      id = R.id.opening_hours;
      OpeningHoursComponent openingHours = ViewBindings.findChildViewById(rootView, id);
      if (openingHours == null) {
        break missingId;
      }

      id = R.id.place_address_and_openingHours;
      LinearLayout placeAddressAndOpeningHours = ViewBindings.findChildViewById(rootView, id);
      if (placeAddressAndOpeningHours == null) {
        break missingId;
      }

      id = R.id.place_info_fragment_services;
      LinearLayout placeInfoFragmentServices = ViewBindings.findChildViewById(rootView, id);
      if (placeInfoFragmentServices == null) {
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

      id = R.id.place_tracking_and_entrances;
      LinearLayout placeTrackingAndEntrances = ViewBindings.findChildViewById(rootView, id);
      if (placeTrackingAndEntrances == null) {
        break missingId;
      }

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

      id = R.id.schedule;
      ScheduleComponent schedule = ViewBindings.findChildViewById(rootView, id);
      if (schedule == null) {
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

      id = R.id.tour_button;
      TourButtonComponent tourButton = ViewBindings.findChildViewById(rootView, id);
      if (tourButton == null) {
        break missingId;
      }

      // Last lookup; any view added to the binding needs its own block before the return below, or
      // it will never be checked.
      id = R.id.tracking;
      TrackingComponent tracking = ViewBindings.findChildViewById(rootView, id);
      if (tracking == null) {
        break missingId;
      }

      // Reached only after every lookup above succeeded. Several neighbouring parameters share a
      // type (LinearLayout, TextView), so swapping two of them would still compile but bind the
      // wrong views.
      return new FragmentEventInfoBinding((ScrollView) rootView, address, constraintLayout, date,
          descriptionEvent, entrances, eventTitle, eventVideo, fragmentInfoLowVisionAssistance,
          fragmentInfoSignInterpreterAssistance, location, locationButton, map, nestedScrollView,
          openingHours, placeAddressAndOpeningHours, placeInfoFragmentServices, placeScheduleAndTour,
          placeServicesLayout, placeTrackingAndEntrances, placeVideo, progressBarItems, rating,
          relatedPlaces, schedule, services, skipFallback, tourButton, tracking);
    }
    // getResourceName turns the integer ID into its package:id/entry name for the message, and it
    // throws Resources.NotFoundException if the ID has no name.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as NullPointerException carrying that resource name, for example ending in id/date
    // when date was the first missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
