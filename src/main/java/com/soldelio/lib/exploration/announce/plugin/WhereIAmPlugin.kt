/*
 * Announces the street the user is on once they have moved far enough. onLocationUpdated keeps an
 * anchor location and adds up movement measured in 40–200 m steps. When distance and speed
 * thresholds from Remote Config classify the user as walking or driving, it names the intersecting
 * way of a known intersection within 30 m. Otherwise it falls back to a reverse-geocode request.
 * The request's listener announces the returned street and stores the region, city and
 * municipality. turnOn resets the anchor and the distance, and turnOff cancels pending requests.
 */
package com.soldelio.lib.exploration.announce.plugin

import android.content.Context
import android.content.res.Resources
import android.location.Location
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.soldelio.R
import com.soldelio.data.Intersection
import com.soldelio.data.routing.LzAddress
import com.soldelio.lib.CurrentStreetInIntersectionEstimator
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.MyConnectionCallback
import com.soldelio.lib.exploration.announce.SimpleMessageVoiceAnnouncement
import com.soldelio.lib.exploration.announce.WhereIAmVoiceAnnouncement
import com.soldelio.network.ConnectionsManager
import com.soldelio.network.LzFirebaseApi
import retrofit2.Call
import retrofit2.Response
import timber.log.Timber

class WhereIAmPlugin(
    private val context: Context,
    private val lzApi: LzFirebaseApi,
    private val connectionsManager: ConnectionsManager,
    private val resources: Resources
) : AnnouncerPlugin() {

    private var intersections: Collection<Intersection> = emptyList()
    private var userDistance = 0.0
    private var myOldLocation: Location = Location("")

    /**
     * Cancelling requests keyed by the listener class first means only the newest location's
     * request can announce. announceFailure decides whether a failed lookup speaks an
     * unknown-address message.
     */
    private fun loadStreet(announceFailure: Boolean, myLocation: Location) {
        connectionsManager.cancelConnections(WhereIAmConnectionListener::class.java)
        val currentStreetRequest = lzApi.reverseGeocode(
            myLocation.latitude,
            myLocation.longitude
        )
        connectionsManager.enqueueWithRetry(
            currentStreetRequest,
            WhereIAmConnectionListener(myLocation, announceFailure)
        )
    }

    override fun onLocationUpdated(location: Location) {
        super.onLocationUpdated(location)
        try {
            // Fixes worse than 300 m accuracy or without a bearing are ignored completely.
            if (location.accuracy < 300 && location.hasBearing()) {
                // Set old location for the first time
                if (myOldLocation.latitude == 0.0 && myOldLocation.longitude == 0.0) {
                    myOldLocation = location
                } else {
                    // Steps under 40 m leave the anchor in place, so slow drift adds up until it
                    // reaches 40 m. With fixes at 25 m and then 45 m from anchor A, the first is
                    // ignored and the second adds 45 and becomes the anchor. A jump over 200 m
                    // restarts the count from zero.
                    var distance = location.distanceTo(myOldLocation)
                    if (distance > 200) {
                        userDistance = 0.0
                        myOldLocation.set(location)
                    } else if (distance in 40.0..200.0) {
                        userDistance += distance.toDouble()
                        myOldLocation = location
                    }
                    // Thresholds are read on every accepted fix, so config changes take effect
                    // without restarting the plugin.
                    val remoteConfig = FirebaseRemoteConfig.getInstance()
                    val intersectionDistanceWalking = remoteConfig.getDouble("where_i_am_walking_distance_threshold")
                    val intersectionDistanceDriving = remoteConfig.getDouble("where_i_am_driving_distance_threshold")
                    val walkingSpeedLower = remoteConfig.getDouble("low_speed_m_per_s")
                    val walkingSpeedUpper = remoteConfig.getDouble("high_speed_m_per_s")

                    // The user counts as walking or driving only after travelling past that mode's
                    // distance threshold. Speed is in m/s: within the low..high band means
                    // walking, above high means driving.
                    val isWalking =
                        userDistance > intersectionDistanceWalking &&
                                location.speed in walkingSpeedLower..walkingSpeedUpper
                    val isDriving =
                        userDistance > intersectionDistanceDriving &&
                                location.speed > walkingSpeedUpper

                    if (isWalking || isDriving) {

                        val closestIntersection = intersections.minByOrNull { it.getDistance(location) }

                        // Only an intersection closer than 30 m is used. Otherwise the street
                        // comes from reverse geocoding.
                        if((closestIntersection != null)
                            && (closestIntersection.getDistance(location) < WHERE_I_AM_INTERSECTION_DISTANCE_REQUIRED)
                        ) {
                            val estimatedIntersectingWay = CurrentStreetInIntersectionEstimator.estimateIntersectingWay(closestIntersection, location)
                            // If no named way is estimated, neither the distance nor the anchor is
                            // reset, so the next fix tries again.
                            if (estimatedIntersectingWay?.name != null) {
                                userDistance = 0.0
                                myOldLocation.set(location)
                                val whereIAmVoiceAnnouncement = WhereIAmVoiceAnnouncement(estimatedIntersectingWay.name!!)
                                announcer?.addAnnouncement(whereIAmVoiceAnnouncement)
                            }
                        } else {

                            userDistance = 0.0
                            myOldLocation.set(location)
                            // The fallback lookup passes false, so a failure here is only logged,
                            // never spoken.
                            loadStreet(false, location)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception in processing a fix is logged, so one bad fix does not break later
            // updates.
            Timber.e(e)
        }
    }
    override fun turnOff() {
        super.turnOff()
        connectionsManager.cancelConnections(WhereIAmConnectionListener::class.java)
    }

    override fun turnOn() {
        super.turnOn()
        // Resetting the anchor makes the next accepted fix the new starting point.
        myOldLocation = Location("")
        userDistance = 0.0
    }

    fun updateIntersections(intersections: Collection<Intersection>) {
        // The collection is swapped wholesale and read on the next location fix.
        this.intersections = intersections
    }

    /**
     * Inner class so it can use the plugin's context, resources and announcer. Its class also
     * serves as the key for cancelling pending requests.
     */
    inner class WhereIAmConnectionListener(
        private val location: Location,
        private val announceFailure: Boolean
    ) : MyConnectionCallback<List<LzAddress?>?>() {

        var startTime : Long

        init {
            // The timestamp is taken when the listener is built, just before enqueueing, so
            // timeTaken covers the whole request including retries.
            startTime = System.currentTimeMillis()
        }

        override fun onFailure(call: Call<List<LzAddress?>?>, t: Throwable) {
            // Canceled calls, from loadStreet or turnOff, are logged but never announced.
            if (call.isCanceled()) {
                FirebaseLoggingHelper(
                    context
                ).logReverseGeocode("nearest_street", location, "Call was canceled.")
                Timber.e("Load street cancelled.")
            } else {
                val timeTaken = System.currentTimeMillis() - startTime
                val firebase = FirebaseLoggingHelper(
                    context
                )
                firebase.logWhereIAmPeriodicError(timeTaken, t.message ?: "")
                Timber.d(t, "Error while requesting current street ")
                FirebaseLoggingHelper(
                    context
                ).logReverseGeocode("nearest_street", location, t.message)
                if (announceFailure) {
                    val unknownAddress = resources.getString(R.string.unknown_user_address)
                    announcer?.addAnnouncement(
                        SimpleMessageVoiceAnnouncement(unknownAddress)
                    )
                }
                t.printStackTrace()
            }
        }

        override fun onSuccess(call: Call<List<LzAddress?>?>, response: Response<List<LzAddress?>?>) {
            super.onSuccess(call, response)
            // Only the first address is used. A null or empty body throws at the index, and the
            // catch below routes it to onFailure.
            val addresses = response.body() as List<LzAddress>?
            try {
                val address = addresses!![0]
                val currentStreet = address.street

                if (currentStreet != null) {
                    // A null or whitespace-only street produces no announcement, no timing log and
                    // no stored location details.
                    if (currentStreet.trim { it <= ' ' }.isEmpty()) return
                    val whereIAmVoiceAnnouncement = WhereIAmVoiceAnnouncement(
                        currentStreet
                    )
                    announcer?.addAnnouncement(
                        whereIAmVoiceAnnouncement
                    )
                    val timeTaken = System.currentTimeMillis() - startTime
                    val firebase = FirebaseLoggingHelper(
                        context
                    )
                    firebase.logWhereIAmPeriodic(timeTaken)
                    firebase.logReverseGeocodeWithAddress(
                        "nearest_street",
                        location,
                        address
                    )
                    val prefs = LzPreferences(context)
                    // Region, city and municipality are stored only when a street was announced.
                    prefs.setCurrentRegion(address.region)
                    prefs.setCurrentCity(address.city)
                    prefs.setCurrentMunicipality(address.municipality)
                }
            } catch (e: java.lang.Exception) {
                onFailure(call, e)
            }
        }
    }

    companion object {
        private const val WHERE_I_AM_INTERSECTION_DISTANCE_REQUIRED = 30.0
    }
}
