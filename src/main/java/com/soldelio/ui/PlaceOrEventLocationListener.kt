/*
 * Checks a location against events and then places. Nearby events are preloaded, and each loop
 * tries at most one dialog before it stops. The location is returned unchanged, so the listener
 * can sit inside a stream.
 */
package com.soldelio.ui

import android.location.Location
import com.soldelio.data.place.Place
import com.soldelio.data.web.Event
import com.soldelio.lib.toLatLng
import timber.log.Timber

private class PlaceOrEventLocationListener(private val activity: MainActivity) :
        (Location, List<Place>, List<Event>) -> Location {

    override fun invoke(location: Location, loadedPlaces: List<Place>, events: List<Event>): Location {
        for (event in events) {
            // distanceTo gives metres, so 10_000_000 means within 10,000 km.
            if (event.published && event.isHappening() && location.distanceTo(event.location) < 10_000_000) {
                Timber.d("Preloading event...")
                activity.loadEventItems(event)
            }
            // Both branches need the event to be published, happening and to have a popup, and
            // eventsLoader must be non-null. A popup radius overrides the event radius, for
            // example a popup radius of 500 with a distance of 300 opens the dialog.
            if (event.published && event.isHappening() && event.popup != null && activity.eventsLoader != null && event.popup!!.radius != null) {
                //override event radius
                if (event.popup!!.radius!! > location.distanceTo(event.location)) {
                    activity.tryCreateEventDialog(event)
                    // Breaking here also skips preloading of later events in the list.
                    break
                }
            } else if (event.published && event.isHappening() && event.popup != null && activity.eventsLoader != null) {
                //keep default event radius
                if (event.radius > location.distanceTo(event.location)) {
                    activity.tryCreateEventDialog(event)
                    break
                }
            }
        }
        // Places are checked even if an event dialog was already attempted.
        for (place in loadedPlaces) {
            val popup = place.popup ?: continue

            // With a popup radius, being within it of the centre or inside the shape matches.
            // Without one, only zero distance or containment matches.
            if (popup.radius != null) {
                if (place.getDistanceToCenter(location) < popup.radius!!) {
                    activity.tryCreatePlaceDialog(place)
                    break
                } else if (place.containsLatLng(location.toLatLng())) {
                    activity.tryCreatePlaceDialog(place)
                    break
                }
            } else {
                if (place.getDistance(location) == 0.0) {
                    activity.tryCreatePlaceDialog(place)
                    break
                } else if (place.containsLatLng(location.toLatLng())) {
                    activity.tryCreatePlaceDialog(place)
                    break
                }
            }
        }
        // The same Location object is returned to the caller.
        return location
    }

}
