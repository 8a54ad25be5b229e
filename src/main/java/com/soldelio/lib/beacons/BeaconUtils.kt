/*
 * Estimates distances to beacons from signal strength and filters beacon readings so that only
 * plausible moves between message points are accepted. calculateDistanceFromBeacon turns a
 * transmit power and an RSSI into a distance via a per-provider power table.
 * filterBeaconsWithMessagePoints keeps a beacon when it is the last accepted one, lies within its
 * message point's detection radius, or its message point can be reached from the last one walking
 * at USER_VELOCITY. Distances between message points come from a cached table loaded by
 * getMessagePointsSync, with a straight-line fallback from their locations.
 */
package com.soldelio.lib.beacons

import android.location.Location

import com.soldelio.SharedPrefHelper
import com.soldelio.data.BeaconProvider
import com.soldelio.data.CachedResponse
import com.soldelio.data.MessagePointDistancesDTO
import com.soldelio.data.web.Beacon
import com.soldelio.lib.parsing.LzObjectMapper
import com.soldelio.lib.safeLet

import timber.log.Timber

open class BeaconUtils {

    /**
     * Keys are transmit power settings; a txPower found here is replaced by the mapped value
     * before the ratio is taken, and any other value is used unchanged.
     */
    private val kontaktTxPowerConversion = mapOf(
        -30 to -115,
        -20 to -84,
        -16 to -81,
        -12 to -77,
        -8 to -72,
        -4 to -69,
        0 to -65,
        1 to -84,
        2 to -81,
        3 to -77,
        4 to -72,
        5 to -69,
        6 to -65,
        7 to -59
    )
    private val estimoteTxPowerConversion = mapOf(
        -30 to -91,
        -20 to -81,
        -16 to -76,
        -12 to -74,
        -8 to -68,
        -4 to -66,
        0 to -62,
        4 to -60
    )

    private val USER_VELOCITY = 1.5 //meters per second

    /**
     * Example with the Kontakt table: txPower 0 becomes -65, and rssi -70 gives a ratio of about
     * 1.077 and a result of about 2.10. An rssi of exactly 0.0 returns -1.0, and a null provider
     * uses the Kontakt table.
     */
    open fun calculateDistanceFromBeacon(
        txPower: Int,
        rssi: Double,
        provider: BeaconProvider? = BeaconProvider.KONTAKT
    ): Double {
        if (rssi == 0.0) {
            return -1.0 //unknownDistance
        }
        var mutTXPower = txPower
        val conversionTable =
            if (provider == BeaconProvider.ESTIMOTE) estimoteTxPowerConversion else kontaktTxPowerConversion
        conversionTable[mutTXPower]?.let { mutTXPower = it }
        val ratio = rssi * 1.0 / mutTXPower
        return Math.pow(ratio, 10.0)
    }



    /**
     * Looks up steps[messagePoint1].destinations[messagePoint2]; any missing level yields -1.0,
     * which the caller treats as no known route.
     */
    private fun distanceBetweenTwoMessagePointsSync(
        messagePoint1: String,
        messagePoint2: String,
        messagePointDistances: MessagePointDistancesDTO?
    ): Double {
        return messagePointDistances?.steps?.get(messagePoint1)?.destinations?.get(messagePoint2)
            ?: run {
                Timber.i("Message points are probably not nearby. MP1 = $messagePoint1 , MP2 = $messagePoint2")
                -1.0
            }
    }

    private fun filterSingleBeacons(
        lastValidBeacon: Beacon, beacon: Beacon,
        messagePointDistances: MessagePointDistancesDTO?
    ): Boolean {
        // The elvis binds tighter than the comparison, so the radius defaults to 1.5 when the
        // message point or its radius is null.
        if (lastValidBeacon.id == beacon.id || beacon.distance < beacon.messagePoint?.detectionRadius ?: 1.5) {
            //same beacon, or within the message point's detection radius
            return true
        } else {
            // If the last accepted beacon has no message point id, this block is skipped and the
            // beacon is rejected.
            lastValidBeacon.messagePoint?.id?.let { lastMessagePointId ->
                val maxMetersOfUserSinceTimeOfLastReading =
                    calculateMaxMetersOfUser(lastValidBeacon)
                var distanceBetweenTwoMessagePoints = -1.0
                beacon.messagePoint?.id?.let {
                    distanceBetweenTwoMessagePoints = distanceBetweenTwoMessagePointsSync(
                        it,
                        lastMessagePointId,
                        messagePointDistances
                    )
                }
                // A negative value means no cached route, including when the new beacon has no
                // message point id. The straight-line distance between the two locations is used
                // instead; if either location is missing the value equals the limit, so the strict
                // comparison below rejects the beacon.
                if (distanceBetweenTwoMessagePoints < 0.0) {
                    distanceBetweenTwoMessagePoints = safeLet(
                        beacon.messagePoint?.location,
                        lastValidBeacon.messagePoint?.location) { location1: Location, location2: Location ->
                        location1.distanceTo(location2).toDouble()
                    } ?: maxMetersOfUserSinceTimeOfLastReading
                }

                // Example: 10 s after the last valid reading the limit is 15 m, so a message point
                // 12 m away is accepted and one 20 m away is not.
                return distanceBetweenTwoMessagePoints < maxMetersOfUserSinceTimeOfLastReading
            }
        }
        return false
    }

    /**
     * Walking distance possible since the last beacon's first valid reading; 4000 ms elapsed gives
     * 1.5 × 4000 / 1000 = 6 m.
     */
    open fun calculateMaxMetersOfUser(lastValidBeacon: Beacon) =
        USER_VELOCITY * (System.currentTimeMillis() - lastValidBeacon.firstValidReadingTime.millis) / 1000 //meters

    fun filterBeaconsWithMessagePoints(
        lastValidBeacon: Beacon,
        beaconsList: List<Beacon>,
        messagePointDistances: MessagePointDistancesDTO
    ): List<Beacon> =
        beaconsList.filter { beacon ->
            filterSingleBeacons(lastValidBeacon, beacon, messagePointDistances)
        }

    /**
     * Returns null when the key for this place is absent, its content is empty, or parsing throws;
     * parse errors are logged, not rethrown.
     */
    fun getMessagePointsSync(targetPlace: String): MessagePointDistancesDTO? {
        if (SharedPrefHelper.sharedPref.contains("mp_distances_from_$targetPlace")) {
            val content =
                SharedPrefHelper.sharedPref.getString("mp_distances_from_$targetPlace", "")
            if (content != null && content.isNotEmpty()) {
                try {
                    val mapper =
                        LzObjectMapper.getInstance()
                    @Suppress("UNCHECKED_CAST")
                    val response =
                        mapper.readValue(
                            content,
                            CachedResponse::class.java
                        ) as CachedResponse
                    Timber.e("Successfully requested message point distances from cache")
                    return response.content
                } catch (e: Exception) {
                    Timber.w(e, "Failed to get message point distances from cache.")
                }
            } else {
                Timber.e("Failed to get message point distances from cache. There is a key for message points but the ir no content")
            }
        } else {
            Timber.i("Failed to get message point distances from cache. Message points are stored yet.")
        }

        return null
    }



}
