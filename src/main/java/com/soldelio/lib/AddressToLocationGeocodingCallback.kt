/*
 * Converts a geocoding response for one address into a Location for the given PlaceItem and
 * reports it to a GeocodingCompleteListener. A null or empty body goes through onNotSuccess, which
 * calls onGeocodingError, and the failure is then logged. Otherwise the first result's latitude
 * and longitude become a Location that is logged and passed to onGeocodingComplete. The Context is
 * held through a weakReference delegate, so logging is skipped whenever that delegate yields null.
 */
package com.soldelio.lib

import android.content.Context
import android.location.Location


import com.soldelio.data.GeocodeResult
import com.soldelio.data.place.PlaceItem

import retrofit2.Call
import retrofit2.Response

class AddressToLocationGeocodingCallback(private val usageId: String, context: Context,
                                         private val address: String,
                                         private val placeItem: PlaceItem,
                                         private val listener: GeocodingCompleteListener
)
    : MyConnectionCallback<List<GeocodeResult>>() {
    private val context by weakReference(context)

    /**
     * onGeocodingComplete receives the constructor's placeItem unchanged, so a caller sharing one
     * listener across many places can tell which place was resolved.
     */
    interface GeocodingCompleteListener {
        fun onGeocodingComplete(mPlaceItem: PlaceItem, location: Location?)
        fun onGeocodingError()
    }

    override fun onSuccess(call: Call<List<GeocodeResult>>,
                           response: Response<List<GeocodeResult>>) {
        super.onSuccess(call, response)
        val resultMessage: String
        val location: Location?
        val geocodeResults = response.body()

        val flh = context?.let { FirebaseLoggingHelper(it) }

        if (geocodeResults == null || geocodeResults.isEmpty()) {
            // onNotSuccess already reports the error to the listener
            onNotSuccess(call)

            resultMessage = "Geocoding didn't return a valid location."
            location = null

            flh?.logGeocode(usageId, address, location, resultMessage)
        } else {

            // Only the first result is used
            for (result in geocodeResults) {
                val resultLocation = Location("")
                resultLocation.latitude = result.latitude
                resultLocation.longitude = result.longitude

                flh?.logGeocode(usageId, address, resultLocation)

                listener.onGeocodingComplete(placeItem, resultLocation)
                return
            }

            resultMessage = "Geocoding didn't return a valid location."
            location = null

            flh?.logGeocode(usageId, address, location, resultMessage)

            listener.onGeocodingComplete(placeItem, location)
        }
    }


    /**
     * Runs for base-class failures and for the empty-body path in onSuccess, so both end in
     * onGeocodingError.
     */
    override fun onNotSuccess(call: Call<List<GeocodeResult>>) {
        super.onNotSuccess(call)

        listener.onGeocodingError()
    }
}
