/*
 * Both overrides call the base class first, then log the outcome through FirebaseLoggingHelper,
 * and only then notify the listener. Either outcome that is not a found address ends in
 * onNotSuccessGeoCoding with the bare location.
 */
package com.soldelio.lib

import android.content.Context
import android.location.Location
import com.soldelio.data.LocationAcquiredFromGeocoding
import com.soldelio.data.LocationAcquiredFromLatLng
import com.soldelio.data.routing.LzAddress
import retrofit2.Call
import retrofit2.Response

/**
 * Receives the reverse geocoding of a location and hands the first address to the listener; with
 * no address, or when the request fails, the listener gets the bare location. Each outcome is
 * logged under the usage id. Cancelled requests report nothing.
 */
class LocationToAddressGeocodingCallback<T : List<LzAddress?>?>(
    context: Context,
    private val usageId: String,
    private val location: Location,
    private val listener: ReverseGeocodingCompleteListener
) : MyConnectionCallback<T>() {
    /**
     * The application context is kept because the callback lives as long as the request.
     */
    private val context = context.applicationContext ?: context

    interface ReverseGeocodingCompleteListener {
        fun onFinished(lae: LocationAcquiredFromGeocoding)
        fun onError()

        /**
         * No address was found; by default this counts as an error.
         */
        fun onNotSuccessGeoCoding(lae: LocationAcquiredFromLatLng) {
            onError()
        }
    }

    override fun onSuccess(call: Call<T>, response: Response<T>) {
        super.onSuccess(call, response)
        // Null entries are skipped: a body of [null, A] yields A, while a null body, an empty list
        // or a list of only nulls yields no address.
        val address = response.body()?.firstOrNull { it != null }
        if (address == null) {
            FirebaseLoggingHelper(context).logReverseGeocode(usageId, location, "No address for this location.")
            listener.onNotSuccessGeoCoding(LocationAcquiredFromLatLng(location))
        } else {
            FirebaseLoggingHelper(context).logReverseGeocodeWithAddress(usageId, location, address)
            listener.onFinished(LocationAcquiredFromGeocoding(location, address))
        }
    }

    override fun onNotSuccess(call: Call<T>) {
        super.onNotSuccess(call)
        // A cancelled call is one the app stopped itself, so neither the log nor the listener
        // hears of it.
        if (call.isCanceled) return
        FirebaseLoggingHelper(context).logReverseGeocode(usageId, location, "Reverse geocoding failed.")
        listener.onNotSuccessGeoCoding(LocationAcquiredFromLatLng(location))
    }
}
