/*
 * Decides whether the last GPS fix should stand in for the current location, returning that fix or
 * null. The fix is kept only when the captured location came from the fused provider, the beacon
 * provider's latest fix is under 30 seconds old, the GPS accuracy is below 15, and the fix lies
 * within a GPS-reachable inner floor of the place.
 */
package com.soldelio.lib.exploration

import com.soldelio.data.place.Place
import com.soldelio.data.routing.LzLocation
import com.soldelio.lib.toLatLng
import org.joda.time.DateTime
import timber.log.Timber

class MaintainOrDiscardGpsLocation(
    private val location: LzLocation,
    private val service: ExplorationService
) : (Place, LzLocation) -> LzLocation? {

    override fun invoke(safePlace: Place, lastGps: LzLocation): LzLocation? {
        val currentTime = DateTime.now().millis
        var result = if (location.provider != "fused") null else {
            /**
             * gets the fused location before applying the function, and then use its time in
             * order to filter locations older than x time.
             */
            val lastFused = service.beaconProvider.lastLocation
            // A missing fused fix counts as zero difference and passes; a fix 40000 ms old gives
            // 40000, which is 30000 or more, so the result is null.
            val timeDiffFromLatestFusedLocation =
                currentTime - (lastFused?.time ?: currentTime)
            if (timeDiffFromLatestFusedLocation >= 30_000) null else {
                if (lastGps.accuracy >= 15) null else {
                    var result: LzLocation? = null

                    if (!safePlace.innerFloors.isEmpty()) {
                        // The first matching floor decides, and a place with no floors gives null.
                        for ((_, value) in safePlace.innerFloors) {
                            val innerFloor = value
                            if (innerFloor.reachableFromGPS && innerFloor.containsLatLng(lastGps.toLatLng())) {
                                result = lastGps

                                Timber.d("gps acc: $lastGps, location acc: ${location.accuracy}")
                                break
                            }
                        }
                    }
                    result
                }
            }
        }

        return result
    }

}
