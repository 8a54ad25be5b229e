/*
 * Announces the user's starting address once after the plugin is turned on. Each location update
 * checks accuracy against a limit that starts at a configured value, grows with the seconds since
 * turnOn and is capped at a configured maximum. The first fix within that limit starts a
 * reverse-geocoding call through the connections manager. The callback reports back through
 * onFinished or onError: a result with a region is stored in preferences and queued as an
 * announcement, and both paths clear the pending call.
 */
package com.soldelio.lib.exploration.announce.plugin

import android.content.Context
import android.location.Location
import android.os.Handler
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.soldelio.data.LocationAcquiredFromGeocoding
import com.soldelio.data.LocationAcquiredFromLatLng
import com.soldelio.data.routing.LzAddress
import com.soldelio.lib.LocationToAddressGeocodingCallback
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.exploration.announce.AcquiredLocationVoiceAnnouncement
import com.soldelio.network.ConnectionsManager
import com.soldelio.network.LzFirebaseApi
import retrofit2.Call

class LocationAcquisitionPlugin(private val context: Context, private val connectionsManager: ConnectionsManager, private val api: LzFirebaseApi) : AnnouncerPlugin(), LocationToAddressGeocodingCallback.ReverseGeocodingCompleteListener {
    private var mGeocodingCall: Call<List<LzAddress?>?>? = null
    /**
     * Set by turnOn; the accuracy allowance grows from this moment.
     */
    private var startTime: Long = 0
    private val handler = Handler()

    /**
     * Set false after the first accepted fix and not set back anywhere here, so one instance looks
     * up at most one starting location.
     */
    private var mShouldAnnounceLocation: Boolean = true

    override fun onLocationUpdated(location: Location) {
        super.onLocationUpdated(location)

        // The accepted accuracy loosens the longer it takes, up to a configured maximum.
        val secondsSinceStarted = (System.currentTimeMillis() - startTime) / 1000
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // Example: initial 20, rate 2 per second and 40 s elapsed give 100, which a maximum of 50
        // caps to 50.
        val maxAcceptableAccuracy = remoteConfig.getDouble("initial_location_acquisition_accuracy") + secondsSinceStarted * remoteConfig.getDouble("initial_location_acquisition_accuracy_increase_rate")
        val maxAcceptableAccuracyBounded = Math.min(maxAcceptableAccuracy, remoteConfig.getDouble("initial_location_acquisition_max_accuracy"))

        if (mShouldAnnounceLocation && location.accuracy <= maxAcceptableAccuracyBounded) {
            loadStreet(location)
            mShouldAnnounceLocation = false
        }
    }

    override fun turnOff() {
        super.turnOff()
        handler.removeCallbacksAndMessages(null)
    }

    override fun turnOn() {
        super.turnOn()
        startTime = System.currentTimeMillis()
    }

    private fun loadStreet(location: Location) {
        // A non-null call means a lookup is still in flight, so no second request is made.
        if (mGeocodingCall == null) {
            val call = api.reverseGeocode(location.latitude, location.longitude)
            mGeocodingCall = call
            connectionsManager.enqueue(call, LocationToAddressGeocodingCallback(context, "starting_location", location, this))
        }
    }

    override fun onFinished(lae: LocationAcquiredFromGeocoding) {
        // Results with an empty region are dropped; nothing is stored or announced.
        if (lae.geocode.region.isNotEmpty()) {
            val preferences = LzPreferences(context)
            preferences.currentRegion = lae.geocode.region
            preferences.currentCity = lae.geocode.city
            preferences.currentMunicipality = lae.geocode.municipality

            val announcer = getAnnouncer()
            announcer?.addAnnouncement(AcquiredLocationVoiceAnnouncement(lae))
        }
        // Cleared on both outcomes so loadStreet can issue a new call.
        mGeocodingCall = null
    }

    override fun onError() {
        // Only clears the pending call; the announce flag stays as it is.
        mGeocodingCall = null
    }

}
