/*
 * Accumulates distance and elapsed time for a trip from a stream of locations and persists
 * increments through the exploration stats saver. The first location only sets the baseline, and
 * each later one may queue a save check chained after the previous save's promise. A segment is
 * saved and counted only when it exceeds both the distance and the time minimum. The saved
 * location then becomes the new baseline.
 */
package com.soldelio.lib

import android.location.Location
import android.os.SystemClock
import org.jdeferred2.impl.DeferredObject
import org.jdeferred2.AlwaysCallback
import org.jdeferred2.Promise
import timber.log.Timber

class TripStats(private val mExplorationStatsFirebaseSaver: ExplorationStatsFirebaseSaver) {

    // In meters
    private var accumulatedDistance: Double = 0.0

    private var startTime: Long = 0

    private var lastLocation: Location? = null

    // Milliseconds since last boot, including sleep time.
    private var lastUpdateTime: Long = 0

    /**
     * Non-null while a check is queued; locations reported meanwhile are dropped, not queued.
     */
    private var onSavedCallback: AlwaysCallback<Any?, Any?>? = null
    /**
     * Starts resolved so the first check runs as soon as it is attached.
     */
    private var lastSavePromise: Promise<Any?, Any?, Any?>? =
        DeferredObject<Any?, Any?, Any?>().resolve(null)

    private fun attemptSave(location: Location) {

        if (onSavedCallback == null) {
            onSavedCallback = object : AlwaysCallback<Any?, Any?> {
                override fun onAlways(state: Promise.State?, resolved: Any?, rejected: Any?) {
                    val lastLocation = this@TripStats.lastLocation ?: run {
                        onSavedCallback = null
                        return
                    }

                    // Measured from the last saved location to the location that queued this
                    // check. Example: 30 m after 12 s passes both limits; 30 m after 8 s does not,
                    // so the baseline stays and the next check measures from the same point.
                    val distance = location.distanceTo(lastLocation).toDouble()
                    val time = SystemClock.elapsedRealtime() - lastUpdateTime

                    if (distance > MIN_DISTANCE_BETWEEN_SAVES &&
                        time > MIN_TIME_BETWEEN_SAVES) {

                        // Totals and baseline advance only if the saver resolves; always clears
                        // the callback either way so later locations can try again.
                        lastSavePromise = mExplorationStatsFirebaseSaver
                            .updateTrip(time, distance.toLong())
                            .done {
                                accumulatedDistance += distance
                                this@TripStats.lastLocation = location
                                lastUpdateTime = SystemClock.elapsedRealtime()

                                Timber.d("Saved trip stats to Database")
                            }.always { _, _, _ ->
                                onSavedCallback = null
                            }
                    } else {
                        onSavedCallback = null
                    }
                }
            }

            lastSavePromise!!.always(onSavedCallback)
        }

    }

    fun getDistance(): Long {
        // The distance counts only saved segments.
        lastLocation ?: throw IllegalStateException("No locations have been reported.")

        return accumulatedDistance.toLong()
    }

    fun getTime(): Long {
        if (startTime == 0L)
            throw IllegalStateException("No locations have been reported.")

        return SystemClock.elapsedRealtime() - startTime
    }

    @Synchronized
    fun newLocation(location: Location) {
        if (lastLocation == null) {
            lastLocation = location
            startTime = SystemClock.elapsedRealtime()
            lastUpdateTime = startTime
        } else {
            attemptSave(location)
        }
    }

    companion object {
        /**
         * Meters and milliseconds, compared strictly.
         */
        private const val MIN_DISTANCE_BETWEEN_SAVES = 25
        private const val MIN_TIME_BETWEEN_SAVES = 10 * 1000
    }
}
