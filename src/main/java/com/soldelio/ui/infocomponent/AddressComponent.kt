/*
 * A list row that shows a place's address and, when tapped, opens it in a maps app through a geo
 * URI. initialize decides whether the row applies and reports readiness to the listener at once.
 * It then either uses the stored address or starts a reverse-geocoding request through the
 * fragment's connections manager, whose callback fills the text later. showIfSuccessful turns that
 * decision into visibility afterwards. The pending call is kept so onStop and clear can cancel it.
 */
package com.soldelio.ui.infocomponent

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import com.soldelio.R
import com.soldelio.data.LocationAcquiredFromGeocoding
import com.soldelio.data.place.Place
import com.soldelio.data.routing.LzAddress
import com.soldelio.data.web.Tour
import com.soldelio.lib.LocationToAddressGeocodingCallback
import com.soldelio.ui.BaseLzFragment
import retrofit2.Call
import timber.log.Timber
import java.util.Locale

class AddressComponent(context: Context, attrs: AttributeSet) : ListItemComponent(context, attrs), LoadableComponent {
    override var listener: OnComponentReadyListener? = null
    override var baseFragment: BaseLzFragment? = null
    override var shouldBeShown = false
    override var isProperty = false

    /**
     * Set when a lookup starts and reset only by onStop or clear. While it is set, the
     * category-based condition in initialize is false, so repeated initialize calls do not start a
     * second query.
     */
    private var reverseGeocodingCall: Call<List<LzAddress?>?>? = null

    init {
        text1.setText(R.string.address)
        // Without an ellipsis or a line limit, a long address wraps in full.
        text2.ellipsize = null
        text2.maxLines = Integer.MAX_VALUE
        icon.isVisible = true
        icon.setImageResource(R.drawable.ic_map_black_48dp)
        icon.setColorFilter(color)
    }

    override fun initialize(place: Place, tour: Tour?, _isFavorite: Boolean, _rating: Int) {
        // The row stays hidden until showIfSuccessful runs, because readiness is reported before
        // any lookup completes.
        visibility = View.GONE

        // Shown when the place has an address, or for top-level places of these categories with a location
        if (tour == null && (place.address != null
                        || (place.category == "1abcdefdf416104fd28d09ef"
                        || place.category == "4c38df4de52ce0d596b336e1")
                        && place.parentInstitution == null && place.hasLocation()
                        && reverseGeocodingCall == null)) {

            // && binds tighter than ||, so with no tour a non-null address is enough. The category
            // test also needs no parent institution, a location and no pending lookup.
            shouldBeShown = true
            listener?.onComponentReady(this)
            // This placeholder remains only on the geocoding path. The branch below overwrites it
            // with the stored address.
            text2.setText(R.string.loading_approximate_address)

            // Use the place's own address if it has one
            if (place.address != null && place.address!!.isNotBlank()) {
                text2.text = place.address
                setOnClickListener {
                    if (place.hasLocation()) {
                        // Example: latitude 1.5, longitude 2.25 and address "A B" give
                        // geo:1.500000,2.250000?q=A%20B. Locale.US keeps the dot as the decimal
                        // separator.
                        val intentUri = Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%s",
                                place.latitude, place.longitude, Uri.encode(place.address)))
                        val intent = Intent(Intent.ACTION_VIEW, intentUri)
                        try {
                            context.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            // If no installed app handles the geo URI, the tap is only logged.
                            Timber.i("Intent did not match any activities")
                        }
                    }
                }
            } else {
                // Otherwise look the address up by reverse geocoding
                reverseGeocodingForPlaceItem(place)
            }
        } else {
            // The listener is notified even when the row does not apply, so a caller waiting on
            // every component still gets an answer.
            shouldBeShown = false
            listener?.onComponentReady(this)
        }
    }

    override fun showIfSuccessful() {
        visibility = if (shouldBeShown) View.VISIBLE else View.GONE
    }

    private fun reverseGeocodingForPlaceItem(place: Place) {
        val api = baseFragment?.lzActivity?.api
        val connectionsManager = baseFragment?.connectionsManager
        // If any prerequisite is missing, the unknown-address text replaces the loading text and
        // the click action is removed.
        if (Geocoder.isPresent() && connectionsManager != null && api != null && place.hasLocation()) {
            reverseGeocodingCall = api.reverseGeocode(place.latitude, place.longitude)
            val lzLocation = place.lzLocation
            connectionsManager.enqueue(reverseGeocodingCall!!, LocationToAddressGeocodingCallback(
                    context, "address_component", lzLocation,
                    object : LocationToAddressGeocodingCallback.ReverseGeocodingCompleteListener {
                        override fun onError() {
                            // The callback can arrive after the view is detached; in that case
                            // nothing is written.
                            if (ViewCompat.isAttachedToWindow(this@AddressComponent)) {
                                text2.setText(R.string.unknown_place_address)
                            }
                        }

                        override fun onFinished(lae: LocationAcquiredFromGeocoding) {
                            if (ViewCompat.isAttachedToWindow(this@AddressComponent)) {
                                // The label changes so the geocoded result reads as approximate,
                                // unlike a stored address.
                                text1.setText(R.string.approximate_address)
                                text2.text = lae.address

                                // Let user click on the address to open it in a maps app
                                setOnClickListener {
                                    if (place.hasLocation()) {
                                        val intentUri = Uri.parse(String.format(
                                                Locale.US, "geo:%f,%f?q=%s",
                                                place.latitude, place.longitude, Uri.encode(lae.address)))
                                        val intent = Intent(Intent.ACTION_VIEW, intentUri)
                                        try {
                                            context.startActivity(intent)
                                        } catch (e: ActivityNotFoundException) {
                                            Timber.i("Intent did not match any activities")
                                        }
                                    }
                                }
                            }
                        }
                    }))
        } else {
            text2.setText(R.string.unknown_place_address)
            setOnClickListener(null)
        }
    }

    /**
     * Cancelling and forgetting the call lets a later initialize start a fresh lookup for category
     * places.
     */
    public override fun onStop() {
        super.onStop()
        // Cancel the background reverse geocoding query if it's running
        if (reverseGeocodingCall != null && baseFragment != null &&
                baseFragment!!.connectionsManager != null) {
            baseFragment!!.connectionsManager!!.cancelConnection(reverseGeocodingCall!!)
        }
        reverseGeocodingCall = null
    }

    /**
     * Cancels like onStop and also drops baseFragment. Until the fragment is assigned again, a
     * geocoding attempt finds no api and shows the unknown-address text.
     */
    override fun clear() {
        // Cancel the background reverse geocoding query if it's running
        reverseGeocodingCall?.let { call ->
            baseFragment?.let {
                if (it.connectionsManager != null) {
                    it.connectionsManager?.cancelConnection(call)
                }
            }
        }
        reverseGeocodingCall = null
        baseFragment = null
    }
}
