/*
 * Turns a stream of Eddystone scan batches into a shared stream of known beacon lists, nearest
 * first. Each device is resolved through BeaconCache and stamped with distance, RSSI and reading
 * time. Each beacon is then linked to a message point taken from LzCache for the first beacon's
 * parent place. The last step filters each list against the previous nearest beacon using message
 * point distances. lastNearestBeacon and the distance map live in the companion object, so every
 * stream built by create reads and updates the same values.
 */
package com.soldelio.lib.beacons

import android.content.Context

import com.google.common.base.Optional
import com.soldelio.data.MessagePointDistancesDTO
import com.soldelio.data.web.Beacon
import com.soldelio.lib.cache.BeaconCache
import com.soldelio.lib.cache.LzCache
import com.soldelio.lib.flatMapFirst

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler

import io.reactivex.rxjava3.schedulers.Schedulers

import org.joda.time.DateTime

import timber.log.Timber

class BeaconPipeline {
    /**
     * Scan outcome pairing the latest beacon with whether it changed; copyNotUpdated keeps the
     * same beacon but clears the update flag.
     */
    class ScanResult(
        val lastBeacon: Beacon?,
        val didUpdateBeacon: Boolean
    ) {
        fun copyNotUpdated(): ScanResult {
            return ScanResult(
                this.lastBeacon,
                false
            )
        }
    }

    companion object {
        /**
         * Stays null until the first list reaches the last step of create, which seeds it without
         * filtering; later lists advance it only from a non-empty filtered result.
         */
        private var lastNearestBeacon: Beacon? = null
        /**
         * Keyed by parent place; an entry is added only when getMessagePointsSync returns non-null
         * and is never removed here, so a null result is fetched again on the next batch.
         */
        private val messagePointsDistance: MutableMap<String, MessagePointDistancesDTO> = mutableMapOf()

        internal const val WEIGHT_TIME_MS = 5000
        internal const val BEACON_MIN_RATIO = 1.2
        internal const val MAXIMUM_ESTIMATED_SPEED_M_S = 1.5

        /**
         * Mutable so setMinFloorChangeTime can change it at runtime.
         */
        internal var minFloorChangeTime = 13000.0

        /**
         * Map a [IEddystoneDevice] into a [Beacon] object. Set the RSSI, distance and
         * reading time, subscribing on the given scheduler (io by default)
         */
        private fun mapToBeacon(
            context: Context,
            eddystoneDevice: IEddystoneDevice,
            inputScheduler: Scheduler?
        ): Observable<Optional<Beacon>> {
            // A null scheduler falls back to the io scheduler.
            val scheduler = inputScheduler ?: Schedulers.io()

            // The instance id is lowercased before lookup, so the device's casing does not affect
            // the cache match.
            return BeaconCache.getBeaconFromInstanceId(
                context,
                eddystoneDevice.instanceId.lowercase()
            )
                .subscribeOn(scheduler)
                .map { beacon ->
                    beacon.distance = BeaconUtils()
                        .calculateDistanceFromBeacon(
                            beacon.txPower,
                            eddystoneDevice.rssi.toDouble(),
                            beacon.provider
                        )
                    beacon.rssi = eddystoneDevice.rssi

                    val time = DateTime.now()
                    // The stamp is the moment of mapping on the chosen scheduler, not the moment
                    // of the scan.
                    beacon.lastValidReadingTime = time

                    Optional.of(beacon)
                }
                .toObservable()
                .onErrorResumeNext { // if the beacon couldn't be mapped to a beacon id, emit an empty value
                    return@onErrorResumeNext Observable.just(Optional.absent<Beacon>())
                }
                .take(1)
        }

        /**
         * Turn a list of [IEddystoneDevice] objects into a list of [Beacon] objects sorted by distance
         */
        private fun mapToBeaconObservable(
            eddystoneList: List<IEddystoneDevice>?,
            context: Context,
            scheduler: Scheduler?
        ): Observable<List<Beacon>> {

            // A null or empty list emits nothing, so that batch produces no output rather than an
            // empty list.
            return if (eddystoneList == null || eddystoneList.isEmpty()) {
                Observable.empty()
            } else {
                // flatMap can finish devices out of order; order is restored only by the distance
                // sort below.
                Observable.fromIterable(eddystoneList)
                    .flatMap { eddystoneDevice ->
                        mapToBeacon(context, eddystoneDevice, scheduler)
                    }
                    .toList()
                    .toObservable()
                    .map {
                        // Absent lookups are dropped and the rest are sorted by ascending
                        // distance, so distances 3.2 and 0.8 come out as 0.8 then 3.2.
                        val list: List<Optional<Beacon>> = it
                        list.filter { b -> b.isPresent() }
                            .mapNotNull { b -> b.get() }
                            .sortedBy { b -> b.distance }
                    }
            }
        }

        fun create(
            stream: Observable<List<IEddystoneDevice>>,
            context: Context,
            scheduler: Scheduler? = null,
            beaconUtils: BeaconUtils = BeaconUtils()
        ): Observable<List<Beacon>> {
            return stream
                /** Skip empty scan results */
                .filter { it.isNotEmpty() }
                .flatMapFirst {
                    mapToBeaconObservable(it, context, scheduler)
                }
                /** fill in the message point, if possible */
                .flatMap { beacon ->
                    val shouldFillInMsgPoint = beacon.isNotEmpty()

                    // Only the first beacon's parent place is looked up, and its message points
                    // are matched against every beacon in the list.
                    if (shouldFillInMsgPoint) {
                        val target =
                            beacon.first().parentPlace
                        LzCache.messagePointFromParentPlaceCache.get(target)
                            .map<List<Beacon>> {
                                    messagePoint ->

                                val newBeaconList = beacon.map {
                                    // The same Beacon object is mutated, not copied; a beacon with
                                    // no message point whose associatedBeacon equals its id gets a
                                    // null messagePoint.
                                    val newBeacon = it
                                    val mp = messagePoint
                                        .firstOrNull {
                                                messagePoint ->
                                            messagePoint.associatedBeacon == it.id
                                        }
                                    newBeacon.messagePoint = mp

                                    newBeacon
                                }

                                newBeaconList
                            }
                    } else {
                        Observable.just(beacon)
                    }
                }
                .map<List<Beacon>> { beaconsList ->
                    val defaultScheduler = scheduler ?: Schedulers.io()

                    // Without an earlier nearest beacon there is nothing to compare against, so
                    // the else branch passes the list through unchanged.
                    if (lastNearestBeacon != null) {
                        var filteredBeacons: List<Beacon>?

                        if (beaconsList.isNotEmpty()) {
                            val targetParentPlace = beaconsList.first().parentPlace
                            var messagePoints = messagePointsDistance.get(targetParentPlace)

                            if (messagePoints == null) {
                                messagePoints =
                                    beaconUtils.getMessagePointsSync(beaconsList[0].parentPlace)

                                if (messagePoints != null) {
                                    messagePointsDistance[beaconsList.first().parentPlace] =
                                        messagePoints
                                }
                            }

                            // When no message points are available, filteredBeacons becomes null,
                            // which leaves lastNearestBeacon as it is and falls back to the
                            // unfiltered list.
                            filteredBeacons = if (messagePoints != null) {
                                beaconUtils.filterBeaconsWithMessagePoints(
                                    lastNearestBeacon!!,
                                    beaconsList,
                                    messagePoints
                                )
                            } else {
                                null
                            }
                        } else {
                            // This happens when every device in the batch failed lookup; the empty
                            // list is passed on and lastNearestBeacon keeps its value.
                            filteredBeacons = beaconsList
                            Timber.e("Beacon list empty")
                        }

                        // lastNearestBeacon is advanced only when filtering produced a non-empty
                        // list. It takes the first element, which is the nearest of the sorted
                        // survivors.
                        filteredBeacons?.firstOrNull()?.let {
                            lastNearestBeacon = it
                        }
                        if (filteredBeacons == null) {
                            filteredBeacons = beaconsList
                            Timber.i("Can get message points")
                        }

                        filteredBeacons
                    } else {
                        Timber.e("No last nearest beacon yet")
                        // An empty first list sets this back to null, so the next list seeds it
                        // again.
                        lastNearestBeacon = beaconsList.firstOrNull()
                        beaconsList
                    }
                }
                .share()
        }

        /**
         * Replaces the shared minFloorChangeTime used by every pipeline.
         */
        fun setMinFloorChangeTime(double: Double) {
            minFloorChangeTime = double
        }
    }
}
