/*
 * Turns a stream of beacon scan lists into indoor location fixes and delivers them to a
 * location-provider listener. setBeaconStream and start subscribe to the stream, and each list
 * reaches onBeaconList. onBeaconList keeps the first two beacons, checks their distance ratio and
 * accepts a beacon change only if the implied speed is plausible. It then subscribes the arc and
 * message-point caches for the beacon's parent place, estimates a location by combining beacon
 * circles in calculateLocation and projects it onto the route steps or arcs. Jumps are limited by
 * speed, and the result is posted through a Handler. The arcs, message points, target route, last
 * beacon and last location are mutable state shared by all of these steps.
 */
package com.soldelio.lib.beacons

import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.Looper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.soldelio.data.routing.LzLocation
import com.soldelio.data.routing.Route
import com.soldelio.data.routing.toLzLocation
import com.soldelio.data.web.Arc
import com.soldelio.data.web.Beacon
import com.soldelio.data.web.MessagePoint
import com.soldelio.lib.IntersectionPoint
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.LocationResult
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.NavigationHelper
import com.soldelio.lib.cache.LzCache
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import io.nlopez.smartlocation.OnLocationUpdatedListener
import io.nlopez.smartlocation.utils.Logger
import org.joda.time.DateTime
import io.nlopez.smartlocation.location.LocationProvider
import io.reactivex.rxjava3.core.Observable
import io.nlopez.smartlocation.location.config.LocationParams
import timber.log.Timber

/**
 * Singleton provider: the constructor is private and the companion holds the only instance, so
 * every caller shares the same beacon, cache and route state.
 */
class BeaconLocationProvider private constructor() : LocationProvider {
    private var mListener: OnLocationUpdatedListener? = null
    /**
     * Bound to the looper of the thread that created the instance, or to the main looper if that
     * thread has none; every listener callback is posted here.
     */
    private var mHandler: Handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    private var mLastLocation: LzLocation? = null
    /**
     * Starts empty, so calling start before setBeaconStream subscribes to a stream that emits
     * nothing.
     */
    private var stream: Observable<List<Beacon>> = Observable.empty()
    private var subscription: Disposable? = null
    /**
     * Null means not subscribed; onBeaconList subscribes each cache when its field is null, and
     * start disposes and nulls both so they are subscribed again.
     */
    private var arcsCache: Disposable? = null
    private var messagePointsCache: Disposable? = null
    private var targetRoute: Route? = null
    private var arcs: List<Arc> = emptyList()
    private var messagePoints : List<MessagePoint> = emptyList()
    private var listBeacons: List<Beacon>? = null
    private val remoteConfig: FirebaseRemoteConfig by lazy {
        FirebaseRemoteConfig.getInstance()
    }
    /**
     * Read once from remote config on first use and then fixed for the life of the instance;
     * calculateLocation drops every result whose error is at or above this distance.
     */
    val filterDistanceForBeacons: Double by lazy {
        remoteConfig.getDouble("filter_distance_for_beacons")
    }

    /**
     * Readable from outside but only set here, by onBeaconList, which also uses it as the
     * reference for the speed check of the next scan.
     */
    var lastBeacon: Beacon? = null
        private set

    private val navHelper = NavigationHelper()

    /**
     * Compares the current and the previous beacon. The change of beacon is accepted only if it
     * implies a speed not higher than 1.5 m/s.
     *
     * @return a result with the new beacon, or a not updated copy of the previous result if the change is filtered.
     */
    private fun BeaconPipeline.ScanResult.compareWithPreviousBeacon(bestest: Beacon): BeaconPipeline.ScanResult {
        val lastBeacon = this.lastBeacon
        if (lastBeacon != null && lastBeacon.beaconInstance != bestest.beaconInstance) {
            // This beacon is a different one that the one previously estimated.
            // Filter it if it is located physically far from the previous one.
            val l1 = messagePoints.firstOrNull { mp -> mp.associatedBeacon == lastBeacon.id }?.lzLocation ?: return copyNotUpdated()
            val l2 = messagePoints.firstOrNull { mp -> mp.associatedBeacon == bestest.id }?.lzLocation ?: return copyNotUpdated()
            val distanceBetweenBeacons = l1.distanceTo(l2)

            // Elapsed seconds from the previous beacon's first valid reading to the new beacon's
            // last one. Example: beacons 20 m apart with measured distances 3 and 2 over 10 s give
            // (20 - 3 - 2) / 10 = 1.5 m/s, which passes; over 5 s they give 3 m/s, which is
            // filtered.
            val diff = (bestest.lastValidReadingTime.millis - lastBeacon.firstValidReadingTime.millis) / 1000.0
            val measuredSpeed = (distanceBetweenBeacons - bestest.distance - lastBeacon.distance) / diff
            if (measuredSpeed > 1.5) {
                Timber.d("Filtered beacon location. Measured speed is $measuredSpeed")
            }
            return if (measuredSpeed > 1.5) copyNotUpdated() else BeaconPipeline.ScanResult(bestest, true)
        }
        // No previous beacon, or the same beacon instance again, so the change is accepted without
        // a speed check.
        return BeaconPipeline.ScanResult(bestest, true)
    }

    /**
     * Estimates the location from the given beacons. When the speed from the previous location is too high,
     * an intermediate location between both is used instead.
     */
    private fun estimateLocationWithPreviousLocation(listBeacons: List<Beacon>, previousLocation: LzLocation?): Pair<LzLocation?, Double> {
        if (listBeacons.isEmpty()) {
            // A null location makes onBeaconList post nothing for this scan.
            return Pair(null, 0.0)
        }
        // Each beacon becomes a circle centred on its message point, with the beacon distance as
        // error and the detection radius as radius; beacons without a message point are dropped.
        // The lock is taken on the list object that messagePoints references at that moment.
        var locations = listBeacons.mapNotNull { beacon ->
            synchronized(messagePoints) {
                messagePoints.firstOrNull { mp -> mp.associatedBeacon == beacon.id }?.let { mp ->
                    LocationResult(mp.lzLocation, beacon.distance, mp.detectionRadius)
                }
            }
        }.toMutableList()

        // A result within the detection radius of its beacon is used directly.
        val inRange = locations.firstOrNull { it.error < it.radius }
        // The first in-range result in list order wins, not the one with the smallest error, and
        // it skips projection and the speed check.
        if (inRange != null) {
            return Pair(inRange.location, inRange.error)
        }

        // Reduce the results in groups of three until a single one is left.
        while (locations.size > 1) {
            val group = locations.take(3)
            val rest = locations.drop(3)
            // The rest of the list becomes the working list, so the combined result can be put
            // back at its head.
            locations = if (rest.isEmpty()) ArrayList() else rest as MutableList<LocationResult>
            val result = calculateLocation(group)
            if (result != null) {
                locations.add(0, result)
            }
        }

        // When no combined result survives, the raw beacons are used instead: the message point
        // location when one exists, otherwise the beacon's own coordinates, with a default radius
        // of 1.5.
        if (locations.isEmpty()) {
            locations = listBeacons.map { beacon ->
                val location = LzLocation(beacon.parentPlace, beacon.floor)
                location.longitude = beacon.lng
                location.latitude = beacon.lat
                val messagePoint = messagePoints.firstOrNull { mp -> mp.associatedBeacon == beacon.id }
                LocationResult(messagePoint?.lzLocation ?: location, beacon.distance, messagePoint?.detectionRadius ?: 1.5)
            }.toMutableList()
        }

        val result = locations.first()
        val error = result.error
        // Projected onto the target route if one is set, otherwise onto the arcs of the current
        // floor.
        val location = projectLocationToSegments(result.location)
        // The speed limit is only applied when the previous location has a floor and the result
        // allows it; results from the in-range shortcut of calculateLocation opt out.
        if (previousLocation?.floor != null && result.shouldConsiderSpeedToProject) {
            if (!navHelper.withinSpeedLimit(previousLocation, location) &&
                (!previousLocation.floor.isNullOrEmpty() || location.floor == null) &&
                result.shouldConsiderSpeedToProject
            ) {
                // The new point is replaced by a point moved from the previous location toward it,
                // and that point is projected again.
                val intermediate = intermediateLocationWhenSpeedIsHigh(previousLocation, location)
                return Pair(projectLocationToSegments(intermediate.toLzLocation(location.building, location.floor)), error)
            }
        }
        return Pair(location, error)
    }

    /** True if there is a single beacon or the second one is clearly farther than the first one. */
    private fun filterByDistanceRatio(bests: List<Beacon>): Boolean {
        if (bests.isNotEmpty()) {
            if (bests.size == 1) {
                return true
            }
            // A zero first distance is accepted directly, which also avoids a division by zero.
            // Example: 2.0 and 2.5 give a ratio of 1.25 and pass, while 2.0 and 2.3 give 1.15 and
            // fail.
            return bests[0].distance == 0.0 || bests[1].distance/bests[0].distance > 1.2
        }
        return false
    }

    /** Point between both locations, moving from the previous location by a fraction of 1.5 / distance. */
    private fun intermediateLocationWhenSpeedIsHigh(previousLocation: LzLocation, location: LzLocation): LzLocation {
        val distance = previousLocation.distanceTo(location)
        // Below 0.1 m there is nothing to interpolate: the new location is kept only if its
        // accuracy is under 1.5, otherwise the previous one is. This also avoids dividing by a
        // near-zero distance.
        if (distance < 0.1f) {
            return if (location.accuracy < 1.5) location else previousLocation
        }
        // Example: locations 6 m apart give a fraction of 1.5 / 6 = 0.25.
        return SoldelioUtils.intermediatePointBetweenTwoLocations(previousLocation, location, 1.5 / distance)
    }

    /** Weighted average of the locations, using the inverse of each error as weight. */
    private fun locationWithWeightsNoIntersection(beacons: List<LocationResult>): LzLocation {
            var sumWeightLats = 0.0
            var sumWeightLngs = 0.0
            var sumWeights = 0.0
            beacons.forEach {
                sumWeightLats += it.location.latitude / it.error
                sumWeightLngs += it.location.longitude / it.error
                sumWeights += (1 / it.error)
            }
            val nearestBeacon = beacons.first()
            val location = LzLocation(nearestBeacon.location.building, nearestBeacon.location.floor)
            location.latitude = sumWeightLats / sumWeights
            location.longitude = sumWeightLngs / sumWeights
            location.accuracy = location.distanceTo(nearestBeacon.location)
            location.provider = providerName
            location.time = DateTime.now().millis
            return location
    }

    /** The error is the distance between the measured location and the projection to the closest segment. */
    private fun projectLocationToSegmentOfRoute(route: Route, location: LzLocation): LzLocation {
        // The copy keeps the input's building and floor and is returned when no step qualifies.
        var outLocation = location.copy()
        var closestDistance = Double.MAX_VALUE
        outLocation.latitude = location.latitude
        outLocation.longitude = location.longitude

        // Only the steps of the first leg are considered.
        val steps = route.legs.firstOrNull()?.steps
        if (steps == null) {
            Timber.d("Not using projection")
        } else {
            for (s in steps) {
                // A step counts if either of its ends is on the location's floor.
                if (s.startInsideFloor != location.floor &&
                        s.endInsideFloor != location.floor)
                    continue
                val start = Location("")
                val end = Location("")
                start.latitude = s.startLocation.latitude
                start.longitude = s.startLocation.longitude
                end.latitude = s.endLocation.latitude
                end.longitude = s.endLocation.longitude
                val nav = NavigationHelper()
                val projection = nav.getProjectionToSegment(start, end, location)

                // Distance computed as a linear distance
                val distance = (location.distanceTo(projection)).toDouble()
                if (distance < closestDistance) {
                    outLocation = projection.toLzLocation(
                        building = location.building, floor = location.floor
                            ?: s.startInsideFloor)
                    closestDistance = distance
                }
            }
        }

        // Accuracy never improves through projection. When no step qualifies, closestDistance
        // stays at Double.MAX_VALUE, which converts to Float infinity.
        outLocation.accuracy = max(closestDistance.toFloat(), location.accuracy)
        return outLocation
    }

    /** Projects the location to the closest arc between message points of the same floor. */
    private fun projectLocationToSegments(location: LzLocation): LzLocation {
        val targetRoute = this.targetRoute
        // A target route takes precedence over the arc graph.
        if (targetRoute != null) {
            Timber.v("Using projection with route.")
            return projectLocationToSegmentOfRoute(targetRoute, location)
        }
        Timber.v("Using projection without route.")
        var closestDistance = Double.MAX_VALUE
        var outLocation: Location = location
        // Only arcs whose two ends are message points on the location's floor can be used.
        val messagePointsForFloor = messagePoints.filter { mp -> mp.floor == location.floor }

        arcs.forEach {
            if (messagePointsForFloor.isNotEmpty()) {
                val start = messagePointsForFloor.firstOrNull { mp -> mp.id == it.from }
                val end = messagePointsForFloor.firstOrNull { mp -> mp.id == it.to }
                if (start != null && end != null) {
                    val startLoc = Location("")
                    val endLoc = Location("")
                    startLoc.latitude = start.latitude
                    startLoc.longitude = start.longitude
                    endLoc.latitude = end.latitude
                    endLoc.longitude = end.longitude

                    val nav = NavigationHelper()
                    val projection = nav.getProjectionToSegment(startLoc, endLoc, location)
                    // Distance computed as a linear distance
                    val distance = (location.distanceTo(projection)).toDouble()
                    if (distance < closestDistance) {
                        outLocation = projection
                        closestDistance = distance
                    }
                }
            }
        }

        // Any projection found has a distance far below Float.MAX_VALUE; if none was found, the
        // input is returned as it is.
        return if (closestDistance < Float.MAX_VALUE ) {
            outLocation.toLzLocation(
                building = location.building, floor = location.floor)
        }
        else {
            location
        }

    }

    /**
     * Treats each result as a circle centred at its location with the error as radius. It filters
     * by filterDistanceForBeacons and sorts by error, then resolves one, two or the first three
     * circles, recursing for pairs and combinations. isRecursion turns off the in-range shortcut.
     * The method returns null only when every input is filtered out.
     */
    fun calculateLocation(locationsResult: List<LocationResult>, isRecursion: Boolean = false): LocationResult? {
        // Delete the far ones from where we are.
        val locations = locationsResult.filter { location -> location.error < filterDistanceForBeacons }.toMutableList()
        if (locations.isEmpty()) {
            return null
        }

        // Sort by error
        locations.sortBy { result -> result.error }
        val nearestBeacon = locations.first()
        val location = LzLocation(nearestBeacon.location.building, nearestBeacon.location.floor)
        location.accuracy = 0F // This location is now a point and will be projected afterwards
        location.latitude = nearestBeacon.location.latitude
        location.longitude = nearestBeacon.location.longitude
        location.provider = providerName
        location.time = DateTime.now().millis
        // If within the range of the nearest beacon, just return its position with error zero.
        if (!isRecursion && nearestBeacon.error < nearestBeacon.radius) {
            return LocationResult(location, error = 0.0, radius = nearestBeacon.radius, shouldConsiderSpeedToProject = false)
        }
        if (locations.size == 1) {
            return LocationResult(location, error = 0.0, radius = nearestBeacon.radius)
        }

        // The indexes in both results refer to positions in the sorted locations list, as the
        // lookups below show.
        val beaconsIntersections = SoldelioUtils.beaconsIntersecting(locations)
        val beaconsContained = SoldelioUtils.beaconsContained(locations)
        if (locations.size == 2) {
            // If one of the beacons is contained in the other, the other one is used.
           if (beaconsContained.containsKey(0)) {
                return locations[1]
            } else if (beaconsContained.containsKey(1)) {
                return locations[0]
            }  else {
               val loc1: LocationResult
               val loc2: LocationResult
               if (beaconsIntersections.isNotEmpty()) {
                       loc1 = locations[beaconsIntersections[0].first.toInt()]
                       loc2 = locations[beaconsIntersections[0].second.toInt()]
               } else {
                    loc1 = locations[0]
                    loc2 = locations[1]
               }

               val beacon1Radius = loc1.error
               val beacon2Radius = loc2.error
               val centerDistance = loc1.location.distanceTo(loc2.location).toDouble()
               // This is r1 + r2 - d, the width of the overlap along the line between centres.
               // Example: r1 = 3, r2 = 4, d = 5 give error 2 and a fraction of (3 - 1) / 5 = 0.4.
               // Without overlap, r1 = r2 = 1 and d = 4 give error -2 and a fraction of 0.5, the
               // middle of the gap.
               var error = beacon2Radius - (centerDistance - beacon1Radius)

               val middlePoint = SoldelioUtils.intermediatePointBetweenTwoLocations(loc1.location, loc2.location, (beacon1Radius - (error/ 2.0)) / centerDistance)
               if (beaconsIntersections.isNotEmpty()) {

                   // When the circles intersect, the error becomes the distance from the middle
                   // point to the first intersection point, replacing the overlap width.
                   val intersects = SoldelioUtils.calculateIntersectionsCircles(beacon1Radius, loc1.location.latitude, loc1.location.longitude, beacon2Radius, loc2.location.latitude, loc2.location.longitude)
                   // Calculating error implies using only one point instead of the two.
                   val pointLocation = Location("")
                   pointLocation.latitude = intersects[0].first
                   pointLocation.longitude = intersects[0].second
                   error = middlePoint.distanceTo(pointLocation).toDouble()
               }
               // The absolute value turns a gap between circles into a positive error.
               error = abs(error)

               val finalLocation = LzLocation(loc1.location.building, loc1.location.floor)
               finalLocation.accuracy = error.toFloat()
               finalLocation.latitude = middlePoint.latitude
               finalLocation.longitude = middlePoint.longitude
               finalLocation.provider = providerName
               finalLocation.time = DateTime.now().millis
               return LocationResult(finalLocation, error = error, radius = min(loc1.radius, loc2.radius))
           }
        }

        // Sizes 0, 1 and 2 have already returned, so at least three results exist here; any beyond
        // the first three (lowest errors) only take part in the weighted average below.
        val firstBeacon = locations[0]
        val secondBeacon = locations[1]
        val thirdBeacon = locations[2]

        // Index 0 is dropped if it is contained, otherwise index 1; any other contained index
        // drops the third result.
        if (beaconsContained.isNotEmpty()) {
            // if any beacon is inside the other one, use trilateration with the other two
            return if (beaconsContained.containsKey(0))
                calculateLocation(listOf(secondBeacon, thirdBeacon), true)
            else if (beaconsContained.containsKey(1))
                calculateLocation(listOf(firstBeacon, thirdBeacon), true)
            else
                calculateLocation(listOf(firstBeacon, secondBeacon), true)
        }

        val beacon1Radius = firstBeacon.error
        val beacon2Radius = secondBeacon.error
        val beacon3Radius = thirdBeacon.error
        val firstBeaconLat = firstBeacon.location.latitude
        val secondBeaconLat = secondBeacon.location.latitude
        val thirdBeaconLat = thirdBeacon.location.latitude
        val firstBeaconLng = firstBeacon.location.longitude
        val secondBeaconLng = secondBeacon.location.longitude
        val thirdBeaconLng = thirdBeacon.location.longitude

        // 1) Get all points intersecting the beacons 2) Keep only those in range
        // 3) Compute the weighted centroid of them.
        val uselessPoints = ArrayList<IntersectionPoint>()
        val accurateIntersects = ArrayList<IntersectionPoint>()
        val firstSecondIntersects = SoldelioUtils.calculateIntersectionsCircles(beacon1Radius, firstBeaconLat, firstBeaconLng, beacon2Radius, secondBeaconLat, secondBeaconLng)
        for (i in firstSecondIntersects) {
            uselessPoints.add(IntersectionPoint(i.first, i.second, listOf(firstBeacon, secondBeacon)))
        }
        val secondThirdIntersects = SoldelioUtils.calculateIntersectionsCircles(beacon2Radius, secondBeaconLat, secondBeaconLng, beacon3Radius, thirdBeaconLat, thirdBeaconLng)
        for (i in secondThirdIntersects) {
            uselessPoints.add(IntersectionPoint(i.first, i.second, listOf(secondBeacon, thirdBeacon)))
        }
        for (i in SoldelioUtils.calculateIntersectionsCircles(beacon1Radius, firstBeaconLat, firstBeaconLng, beacon3Radius, thirdBeaconLat, thirdBeaconLng)) {
            uselessPoints.add(IntersectionPoint(i.first, i.second, listOf(firstBeacon, thirdBeacon)))
        }

        // Each result is weighted by 1 / error, and all filtered results are used, not just three.
        // Example: latitudes 0 and 6 with errors 2 and 4 give (0/2 + 6/4) / (1/2 + 1/4) = 2.
        if (beaconsIntersections.isEmpty()) {
            // No intersections: weighted average of the locations, using the inverse of each error as weight.
            var sumWeightLats = 0.0
            var sumWeights = 0.0
            var sumWeightLngs = 0.0
            for (result in locations) {
                val resultError = result.error
                sumWeightLats += result.location.latitude / resultError
                sumWeightLngs += result.location.longitude / resultError
                sumWeights += 1 / resultError
            }
            val weightedLat = sumWeightLats / sumWeights
            val weightedLng = sumWeightLngs / sumWeights
            val closestResult = locations.minBy { it.error }
            val weightedLocation = LzLocation(closestResult.location.building, closestResult.location.floor)
            weightedLocation.latitude = weightedLat
            weightedLocation.longitude = weightedLng
            // Measured from the weighted average to the closest result.
            val distance = weightedLocation.distanceTo(closestResult.location)
            weightedLocation.accuracy = distance
            weightedLocation.provider = providerName
            weightedLocation.time = DateTime.now().millis
            return LocationResult(weightedLocation, error = distance.toDouble(), radius = closestResult.radius)
        }

        // Only one pair intersects: that pair is combined first, and its result is then combined
        // with the remaining circle.
        if (beaconsIntersections.size == 1) {
            // Combine the intersecting pair first, then the remaining beacon.
            return if (firstSecondIntersects.isNotEmpty()) {
                val pairResult = calculateLocation(listOf(firstBeacon, secondBeacon), true)!!
                calculateLocation(listOf(pairResult, thirdBeacon), true)
            } else if (secondThirdIntersects.isNotEmpty()) {
                val pairResult = calculateLocation(listOf(secondBeacon, thirdBeacon), true)!!
                calculateLocation(listOf(pairResult, firstBeacon), true)
            } else {
                val pairResult = calculateLocation(listOf(firstBeacon, thirdBeacon), true)!!
                calculateLocation(listOf(pairResult, secondBeacon), true)
            }
        }

        // Two pairs intersect, and they share one circle; each pair is combined, then the two
        // results are combined with each other.
        if (beaconsIntersections.size == 2) {
            // Combine both intersecting pairs.
            return if (firstSecondIntersects.isEmpty()) {
                val firstPair = calculateLocation(listOf(firstBeacon, thirdBeacon), true)!!
                val secondPair = calculateLocation(listOf(secondBeacon, thirdBeacon), true)!!
                calculateLocation(listOf(firstPair, secondPair), true)
            } else if (secondThirdIntersects.isEmpty()) {
                val firstPair = calculateLocation(listOf(secondBeacon, firstBeacon), true)!!
                val secondPair = calculateLocation(listOf(thirdBeacon, firstBeacon), true)!!
                calculateLocation(listOf(firstPair, secondPair), true)
            } else {
                val firstPair = calculateLocation(listOf(firstBeacon, secondBeacon), true)!!
                val secondPair = calculateLocation(listOf(thirdBeacon, secondBeacon), true)!!
                calculateLocation(listOf(firstPair, secondPair), true)
            }
        }

        // Keep the intersection points that are in range of their first related beacon
        for (x in uselessPoints) {
            val beacons = setOf(firstBeacon, secondBeacon, thirdBeacon).intersect(x.beaconsRelated.toSet())
            val beacon = beacons.first()
            val l = LzLocation(null, null)
            l.latitude = x.latitude
            l.longitude = x.longitude
            if (beacon.location.distanceTo(l) < beacon.error ) {
                accurateIntersects.add(x)
            }
        }

        // Weighted centroid of the points in range
        val centroid: Pair<Double, Double> = SoldelioUtils.centroidWithWeights(accurateIntersects, locations)
        val centroidLat = centroid.first
        val centroidLng = centroid.second
        // A zero latitude or longitude is taken to mean no centroid; the three pairwise estimates
        // are then combined with one another.
        if (centroidLat == .0 || centroidLng == .0) {
            // No centroid available: combine the estimations of each pair of beacons
            val p1 = calculateLocation(listOf(firstBeacon, secondBeacon), true)!!
            val p2 = calculateLocation(listOf(secondBeacon, thirdBeacon), true)!!
            val p3 = calculateLocation(listOf(firstBeacon, thirdBeacon), true)!!
            return calculateLocation(listOf(p1, p2, p3), true)
        }
        val knownStartPointLocation = firstBeacon.location

        // Build the new location and calculate the distance to it
        val finalLocation = LzLocation(knownStartPointLocation.building, knownStartPointLocation.floor)
        finalLocation.latitude = centroidLat
        finalLocation.longitude = centroidLng
        // Measured from the centroid to the first beacon.
        val error = finalLocation.distanceTo(knownStartPointLocation)
        finalLocation.accuracy = error
        finalLocation.provider = providerName
        finalLocation.time = DateTime.now().millis

        // The radius of the new circle
        val minRadius = min(firstBeacon.radius, min(secondBeacon.radius, thirdBeacon.radius))
        return LocationResult(finalLocation, error = error.toDouble(), radius = minRadius)
    }

    override fun getLastLocation(): LzLocation? =
        mLastLocation

    /**
     * Nothing to set up here; the input comes from setBeaconStream and start.
     */
    override fun init(context: Context?, logger: Logger?) {

    }

    fun onBeaconList(beacons: List<Beacon>) {
        listBeacons = beacons
        // Only the two best beacons are used
        val filteredList = beacons.take(2)
        if (filterByDistanceRatio(filteredList)) {
            // The scan starts from the current lastBeacon and compares each of the two beacons in
            // turn against the previous scan result. The seed, and any change rejected by
            // compareWithPreviousBeacon, have didUpdateBeacon false and are dropped. Example: with
            // lastBeacon A and list [B, C], B is returned if it passes against A.
            val newBeacon = filteredList.asSequence().scan(BeaconPipeline.ScanResult(this.lastBeacon, false)) { previous, bestest -> previous.compareWithPreviousBeacon(bestest) }.filter { it.lastBeacon != null && it.didUpdateBeacon }.map { it.lastBeacon!! }.toList().firstOrNull()
            // Kept when the scan is filtered, so the next scan is still compared with it.
            if (newBeacon != null) {
                lastBeacon = newBeacon
            }

            // The caches are subscribed for the parent place of the first accepted beacon, and
            // again after start() disposes and clears them.
            if (arcsCache == null) {
                arcsCache = LzCache
                    .arcsFromParentPlaceCache
                    .get(lastBeacon!!.parentPlace)
                    .subscribeBy (
                        onError = { err ->
                            LzCountlyAnalytics.instance.recordThrowable(err)
                        },
                        onNext =  { arcs = it }
                    )
            }

            if (messagePointsCache == null) {
                messagePointsCache = LzCache
                    .messagePointFromParentPlaceCache
                    .get(lastBeacon!!.parentPlace)
                    .subscribeBy (
                        onError = { err ->
                            LzCountlyAnalytics.instance.recordThrowable(err)
                        },
                        onNext =  { messagePoints = it }
                    )
            }

            // Locations are only estimated for scans in which a beacon change was accepted.
            if (newBeacon != null) {
                val pair = estimateLocationWithPreviousLocation(filteredList, mLastLocation)
                val lzLocation = pair.first
                if (lzLocation != null) {
                    // The beacon whose own coordinates lie closest to the estimate becomes
                    // lastBeacon, overriding newBeacon as the reference for the next speed check.
                    val bestest = filteredList.minBy { bb ->
                        val l = Location("fused")
                        l.latitude = bb.lat
                        l.longitude = bb.lng
                        lzLocation.distanceTo(l)
                    }
                    lastBeacon = bestest

                    // Building and floor come from newBeacon, while the accuracy is the error of
                    // the estimate.
                    val location = LzLocation(newBeacon.parentPlace, newBeacon.floor)
                    location.accuracy = pair.second.toFloat()
                    location.latitude = lzLocation.latitude
                    location.longitude = lzLocation.longitude
                    location.provider = providerName
                    location.time = DateTime.now().millis

                    mLastLocation = location
                    // mListener is read when the posted block runs, not when it is posted.
                    mHandler.post { mListener?.onLocationUpdated(location) }
                }
            }
        }
    }

    /**
     * Replaces the stream and subscribes at once, even before start, so scans are processed and
     * mLastLocation is updated without a listener.
     */
    fun setBeaconStream(rawStream: Observable<List<Beacon>>) {
        stream = rawStream
        subscription?.dispose()
        subscription = stream.subscribe { onBeaconList(it) }
    }

    /**
     * Subscribes to the stream again and drops both caches, so the next accepted scan subscribes
     * them for the parent place of the current lastBeacon.
     */
    override fun start(listener: OnLocationUpdatedListener?, requestParams: LocationParams?, singleUpdate: Boolean) {
        mListener = listener
        subscription?.dispose()
        subscription = stream.subscribe { onBeaconList(it) }

        arcsCache?.dispose()
        arcsCache = null
        messagePointsCache?.dispose()
        messagePointsCache = null
    }

    /**
     * Stops consuming scans and forgets the route; the listener and the cache subscriptions stay
     * in place.
     */
    override fun stop() {
        subscription?.dispose()
        subscription = null
        targetRoute = null
    }

    fun destroyRoute() {
        // Without a route, projection goes back to the arcs between message points.
        targetRoute = null
    }

    fun setCurrentRoute(route: Route) {
        // From now on, projection snaps locations to the steps of this route's first leg.
        targetRoute = route
    }

    companion object {
        const val providerName = "BeaconLocationProvider"

        /**
         * Created when the companion is initialised, so its Handler binds to the looper of that
         * thread.
         */
        val instance = BeaconLocationProvider()
    }
}
