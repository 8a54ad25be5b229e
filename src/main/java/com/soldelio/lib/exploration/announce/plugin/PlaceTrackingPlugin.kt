package com.soldelio.lib.exploration.announce.plugin

import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.SystemClock
import com.fasterxml.jackson.core.type.TypeReference
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.soldelio.data.place.Place
import com.soldelio.lib.DistanceUnit
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.NavigationHelper
import com.soldelio.lib.UnitSystem
import com.soldelio.lib.exploration.announce.PlaceTrackingVoiceAnnouncement
import com.soldelio.lib.exploration.mode.HighSpeedMode
import com.soldelio.lib.exploration.mode.HighSpeedStationaryMode
import com.soldelio.lib.exploration.mode.LowSpeedMode
import com.soldelio.lib.exploration.mode.LowSpeedStationaryMode
import com.soldelio.lib.parsing.LzObjectMapper
import java.io.IOException

/**
 * This plugin allows the app to monitor the user's movement until a particular [trackedPlace] is
 * reached, changing the interval of the announcement repetition based on the travelling speed.
 *
 * The process will stop after the target [Place] is reached and no more announcements will be issued
 * later than the moment of its [TrackingProgressListener.onTrackingSuccess] is invoked.
 */
class PlaceTrackingPlugin(context: Context,
                          private val trackedPlace: Place,
                          private val parentPlace: Place?,
                          private val listener: TrackingProgressListener?): AnnouncerPlugin() {

	private val nh = NavigationHelper()

	// For tracking progress
	private var mFinishedTracking = false
	private val prefs = LzPreferences(context)
	private var lastAnnouncedDistance = 0.0
	private var lastAnnouncementTime: Long = 0 // for timed repetitions

	/** For handling [TrackingProgressListener] callbacks */
	private val mHandler = Handler()

	private var completionCondition: PlaceTrackingCompletionCondition = AccuratelyClose()

	companion object {
		// The distance boundaries at which announcements are issued, loaded lazily from the remote config
		private var boundariesImperial: List<Double>? = null
		private var boundariesMetric: List<Double>? = null

		// Read once, when the companion is first initialised; later remote config changes do not
		// reach these intervals.
		private var TRACKING_TIMED_REPETITION_STATIC = config.getLong("tracking_timed_repetition_static")
		private var TRACKING_TIMED_REPETITION_LOW_SPEED = config.getLong("tracking_timed_repetition_low_speed")
		private var TRACKING_TIMED_REPETITION_HIGH_SPEED = config.getLong("tracking_timed_repetition_high_speed")

		/** Turns raw JSON from the remote config under [remoteConfigKey] into a [List] of [Double]s */
		private fun loadBoundaryList(remoteConfigKey: String): List<Double>? {
			// Doubled backticks in the remote string stand for double quotes and are turned back
			// into them before parsing.
			val json = config.getString(remoteConfigKey).replace("``", "\"")
			return try { LzObjectMapper.instance.readValue<List<Double>>(json, object : TypeReference<List<Double>>() {}) } catch (e: IOException) { null }
		}

		val config: FirebaseRemoteConfig
			get() = FirebaseRemoteConfig.getInstance()
	}

	/**
	 * A public constructor with the following additional parameter for customizing the tracking completion
	 * condition: [completionCondition]. There are two [PlaceTrackingCompletionCondition] types available:
	 * [IndoorAccuratelyClose] and [AccuratelyClose]. By default, the [AccuratelyClose] will be used; to use
	 * another condition, provide that instance here.
	 */
	constructor(context: Context,
	            trackedPlace: Place,
	            parentPlace: Place?,
	            listener: TrackingProgressListener?,
	            completionCondition: PlaceTrackingCompletionCondition): this(context, trackedPlace, parentPlace, listener) {
		this.completionCondition = completionCondition
	}

	private fun announceWithDistance(distance: Double, location: Location){
		// Sending new announcement
		announcer?.addAnnouncement(PlaceTrackingVoiceAnnouncement(distance, trackedPlace, location, parentPlace))
				?.let {
					// Saving the time when the last announcement was sent, so that if no changes in the
					// interval were registered, at least one voice guidance message will be given at the
					// moments dependent on the movement speed
					lastAnnouncedDistance = distance
					// Only updated when addAnnouncement returns non-null, so a rejected
					// announcement leaves the timer and last distance unchanged and it is retried
					// on the next fix.
					lastAnnouncementTime = SystemClock.elapsedRealtime()
				}
	}

	/**
	 * Returns the [List] of boundaries if loaded; loads boundaries from the remote config and returns the
	 * result otherwise. The boundaries are stored in feet.
	 */
	private fun getImperialSystemTrackingBoundaries(): List<Double> {
		if (boundariesImperial == null) {
			boundariesImperial = loadBoundaryList("tracking_distances_imperial")
		}
		// A remote config value that is not a valid JSON list of numbers gives no boundaries, so
		// only the timed repetitions are announced; the load is retried on the next call.
		return boundariesImperial ?: emptyList()
	}

	/**
	 * Returns the [List] of boundaries if loaded; loads boundaries from the remote config and returns the
	 * result otherwise. The boundaries are stored in meters.
	 */
	private fun getMetricSystemTrackingBoundaries(): List<Double> {
		if (boundariesMetric == null) {
			boundariesMetric = loadBoundaryList("tracking_distances_metric")
		}
		// Same as the imperial getter: a malformed remote value gives no boundaries, and the load
		// is retried on every call while the cache is null.
		return boundariesMetric ?: emptyList()
	}

	override fun onLocationUpdated(location: Location) {
		// Don't do anything if tracking was finished
		if (mFinishedTracking) return

		// The user's remaining distance to the target in meters
		val distance = trackedPlace.getDistance(location)

		// A distance of -1.0 is only set by turnOn, so the first fix after turning on is always
		// announced at the exact distance, with no boundary or timer check.
		if (lastAnnouncedDistance == -1.0) {
			lastAnnouncedDistance = distance
			announceWithDistance(distance, location)
			return
		}

		// The user's distance unit of choice
		val measurementSystem = prefs.getMeasurementSystem()
		val unitSystem = nh.getUnitSystem(measurementSystem)

		// If the tracking should be done, do it
		if (completionCondition.isTrackingFinished(location, trackedPlace)) {
			// Noting that the user has been tracked
			announcer?.addAnnouncement(PlaceTrackingVoiceAnnouncement(0.0, trackedPlace, location, parentPlace))
			// The listener is called through the handler, after this method returns and after the
			// final announcement has been queued.
			mHandler.post {
				// Informing the caller about the successful tracking progress
				listener?.onTrackingSuccess()
			}
			// Set after posting so that any later location update returns at the top and no
			// further announcements are issued.
			mFinishedTracking = true
			return
		}

		// Picking the boundaries of the user's unit system
		val boundaries: List<Double>
		val unitOfBoundaries: DistanceUnit
		if (unitSystem == UnitSystem.IMPERIAL) {
			// The loaded list is copied with toList() before use; a failed load gives an empty
			// list.
			boundaries = getImperialSystemTrackingBoundaries().toList()
			unitOfBoundaries = DistanceUnit.FOOT
		} else {
			boundaries = getMetricSystemTrackingBoundaries().toList()
			unitOfBoundaries = DistanceUnit.METER
		}

		var targetDistanceMark = 0.0
		var minimumDifference = Double.MAX_VALUE
		for (stage in boundaries) {
			// The stage's value, converted from whatever this unit system uses to meters, for
			// distance comparison
			val stadeInMeters = unitOfBoundaries.convertTo(stage, DistanceUnit.METER)
			// A boundary equal to the last announced distance is skipped, so a mark just announced
			// is not repeated while the user stays on it.
			if (stadeInMeters != lastAnnouncedDistance && inBetween(distance, lastAnnouncedDistance, stadeInMeters)) {
				// A boundary was crossed since the last announcement; remember it
				minimumDifference = Math.min(minimumDifference, Math.abs(stadeInMeters - distance))
				targetDistanceMark = stadeInMeters
			}
		}

		// Double.MAX_VALUE is kept only when no boundary was crossed between the last announced
		// distance and the current one.
		if (minimumDifference == Double.MAX_VALUE) {
			// If no boundary was crossed, it'll be dependent on the movement
			// speed how frequently the announcements will be issued
			if (announcer != null) {
				announcer?.explorationMode?.let {
					var interval: Long = TRACKING_TIMED_REPETITION_STATIC
					if (it is HighSpeedMode || it is HighSpeedStationaryMode) {
						interval = TRACKING_TIMED_REPETITION_HIGH_SPEED
					} else if (it is LowSpeedMode || it is LowSpeedStationaryMode) {
						interval = TRACKING_TIMED_REPETITION_LOW_SPEED
					}
					// Because turnOn sets lastAnnouncementTime to 0, the elapsed time here is
					// large until the first announcement is recorded.
					if (SystemClock.elapsedRealtime() - lastAnnouncementTime > interval) {
						announceWithDistance(distance, location)
					}
				}
			}
		} else {
			// If this remaining distance boundary was found
			announceWithDistance(targetDistanceMark, location)
		}
	}

	override fun turnOn() {
		// Reset the counter so that the initial announcement will be issued
		lastAnnouncementTime = 0
		lastAnnouncedDistance = -1.0
		super.turnOn()
	}

	/** Returns `true` if [x] lies between [a] and [b], both inclusive */
	private fun inBetween(a: Double, b: Double, x: Double): Boolean {
		// Example: inBetween(30.0, 50.0, 40.0) and inBetween(50.0, 30.0, 40.0) are both true;
		// endpoints count as inside.
		return if (a > b) b <= x && x <= a else a <= x && x <= b
	}

	/**
	 * A [PlaceTrackingCompletionCondition] that finishes the tracking as soon as the user is
	 * significantly close to the target place.
	 */
	class IndoorAccuratelyClose: PlaceTrackingCompletionCondition {

		override fun isTrackingFinished(userLocation: Location, trackedPlace: Place): Boolean {
			return NavigationHelper().isSignificantlyClose(userLocation, trackedPlace)
		}
	}

	/**
	 * A [PlaceTrackingCompletionCondition] that considers the accuracy of the user's location, the user's
	 * closeness to the target place, as well as whether the user stays long enough in the proximity of the place.
	 */
	class AccuratelyClose: PlaceTrackingCompletionCondition {
		/** The last time the user's measured location was in the vicinity of the [trackedPlace] */
		private var lastTimeEnteredPlaceRange: Long = 0

		/** After this time (in millis) in the place's range, the place is considered reached */
		private val MINIMUM_STAY_IN_PLACE_RANGE_MS: Long = 15000 // 15 seconds
		/** The worst accepted location accuracy, in meters */
		private val MAXIMUM_ACCURACY = 40
		private val PLACE_IN_RANGE_DISTANCE = 20 // 20 meters

		override fun isTrackingFinished(userLocation: Location, trackedPlace: Place): Boolean {
			// First, the accuracy check
			// If the accuracy is bad, don't decide that the area is reached
			val nh = NavigationHelper()
			// Fixes with accuracy worse than 40 m are rejected before any other check and do not
			// reset the stay timer.
			if (userLocation.accuracy > MAXIMUM_ACCURACY) {
				return false
			} else if (nh.isSignificantlyClose(userLocation, trackedPlace)) {
				return true
			}

			// Second, the in-place check
			val distance = trackedPlace.getDistance(userLocation)
			if (trackedPlace.reachableFrom(userLocation) && distance < PLACE_IN_RANGE_DISTANCE) {
				// then wait for a while until deciding the place is reached
				if (lastTimeEnteredPlaceRange == 0L) {
					// Starts the stay timer on the first qualifying fix; 0 means the user is
					// currently outside the range.
					lastTimeEnteredPlaceRange = SystemClock.elapsedRealtime()
				}

				// if the user stayed in range long enough, the place is reached
				return SystemClock.elapsedRealtime() - lastTimeEnteredPlaceRange > MINIMUM_STAY_IN_PLACE_RANGE_MS
			} else {
				// Any fix out of range restarts the stay requirement from zero.
				lastTimeEnteredPlaceRange = 0
			}
			return false
		}
	}

	/**
	 * An interface laying out what minimum conditions have to be satisfied for the plugin to consider
	 * that the last location was close enough to the place to be considered as having reached it.
	 */
	interface PlaceTrackingCompletionCondition {
		/** Returns `true` if the tracking should finish */
		fun isTrackingFinished(userLocation: Location, trackedPlace: Place): Boolean
	}

	/**
	 * An interface for handling the process of tracking a particular [Place]
	 */
	interface TrackingProgressListener {

		/**
		 * Invoked when the user reaches the [trackedPlace], as decided by the
		 * [PlaceTrackingCompletionCondition] in use.
		 */
		fun onTrackingSuccess()
	}
}
