package com.soldelio.lib.exploration.compass

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.soldelio.R
import io.reactivex.rxjava3.subjects.ReplaySubject
import kotlin.math.abs
import timber.log.Timber

// TODO: check if using rxjava's currentRawCompassAngle doesn't slow down or makes the compass crash

/**
 * This class provides methods for calculating:
 * - Direction from one geo coordinate to other: if one adds one degree it gives the angle, i.e., the direction from a latitude and a longitude
 * - Simple vector from two coordinates
 * - Absolute difference and relative difference of a target one coordinate and the direction of a compass
 * - Have different numbers of cardinal directions to describe the position of two geo coordinates or a compass direction
 * - Listen to updates of the compass and get the compass's direction in degrees in relation to geo magnetic north
 */
object CompassHelper {

    const val MINIMUM_DIFFERENCE_OF_DEGREES = 22.5 // this value means 16 cardinal points
    /**
     * A new azimuth is published only when it differs by at least this many degrees from the last
     * one; smaller changes are ignored.
     */
    const val MINIMUM_DIFFERENCE_FOR_UPDATE = 10 // if the new compass's degrees change by less than this, it keeps the current one,
    // This value is in degrees

    private lateinit var sensorManager: SensorManager
    private var sensorAccelerometer: Sensor? = null
    private var sensorMagneticField: Sensor? = null

    private var floatGravity = FloatArray(3)
    private var floatGeoMagnetic = FloatArray(3)

    private var floatOrientation = FloatArray(3)
    private var floatRotationMatrix = FloatArray(9)
    private var listeningToUpdates = false

    /**
     * Size 1 replays only the latest angle, so a new subscriber gets the current heading straight
     * away.
     */
    val currentRawCompassAngle: ReplaySubject<Double> = ReplaySubject.createWithSize<Double>(1)

    private val sensorEventListenerAccelerometer = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
            Timber.i("Accuracy of $sensor has changed to $accuracy")
        }

        override fun onSensorChanged(event: SensorEvent?) {
            if (event != null) {
                sensorChanged(event, true)
            }
        }
    }

    private val sensorEventListenerMagneticField = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
            Timber.i("Accuracy of $sensor has changed to $accuracy")
        }

        override fun onSensorChanged(event: SensorEvent?) {
            if (event != null) {
                sensorChanged(event, false)
            }
        }
    }

    /**
     * Longitude is used as x and latitude as y, with no scaling by latitude, so angles are only
     * approximate away from the equator.
     */
    private fun calculateVector(originLatitude: Double, originLongitude: Double, destinyLatitude: Double, destinyLongitude: Double): Pair<Double, Double> {
        val resultX = destinyLongitude - originLongitude
        val resultY = destinyLatitude - originLatitude
        return Pair(resultX, resultY)
    }

    /**
     * Returns the angle in degrees
     * rad = degrees * (pi / 180)
     * The angle can be negative, so this puts it in a scale from 0 to 360
     * @return degrees
     */
    private fun getFullAngle(xResult: Double, yResult: Double): Double {
        // atan2 gives an angle from -pi to pi measured counterclockwise from east; for (0, 1) it
        // is pi/2, which is 90 degrees, north.
        var angle = Math.atan2(yResult, xResult)

        // if negative, add radians of a circle
        if (angle < 0) {
            angle += 2 * Math.PI
        }

        return radiansToDegrees(angle)
    }

    private fun radiansToDegrees(angleInRadians: Double): Double {
        return (angleInRadians * 180f) / Math.PI
    }

    private fun getSectionOfPlane(xResult: Double, yResult: Double, numberOfSections: Int): Int {
        // Only a positive even count passes, despite the message text.
        if (numberOfSections <= 0 || numberOfSections % 2 != 0) {
            throw RuntimeException("The number of sections has to be odd and different from 0")
        }

        val angle = getFullAngle(xResult, yResult)
        return getSectionOfPlaneForGivenAngle(angle, numberOfSections)
    }

    private fun sensorChanged(event: SensorEvent, startingAccelerometer: Boolean) {
        if (startingAccelerometer) {
            // The array from the event is stored by reference, not copied.
            floatGravity = event.values
        } else {
            floatGeoMagnetic = event.values
        }

        // A full rotation needs both readings; before the first of one sensor arrives, its array
        // still holds the starting zeros.
        SensorManager.getRotationMatrix(floatRotationMatrix, null, floatGravity, floatGeoMagnetic)
        SensorManager.getOrientation(floatRotationMatrix, floatOrientation)

        // Orientation[0] is the azimuth in radians in -pi..pi, so this gives about -180..180
        // degrees, with 0 at magnetic north.
        val azimuth = (180 * floatOrientation[0] / 3.14159)

        // This logic checks if there is a significant difference in the azimuth before updating the corresponding variable
        // we have to check first for null because of rxjava's nullability
        if ((currentRawCompassAngle.value?.let { abs(it.minus(azimuth)) } ?: 360.0) >= MINIMUM_DIFFERENCE_FOR_UPDATE) {
            currentRawCompassAngle.onNext(azimuth)
        }
    }

    fun getCardinalDirectionFromCartesianCompassAngle(cartesianCompassAngle: Double): Int {
        // With 8 sections, section 1 is centred on east at 0 degrees and they go counterclockwise
        // in 45 degree steps.
        val sectionUserIsPointingTo = getSectionOfPlaneForGivenAngle(cartesianCompassAngle, 8)
        return when (sectionUserIsPointingTo) {
            1 -> R.string.direction_east
            2 -> R.string.direction_northeast
            3 -> R.string.direction_north
            4 -> R.string.direction_northwest
            5 -> R.string.direction_west
            6 -> R.string.direction_southwest
            7 -> R.string.direction_south
            else -> R.string.direction_southeast// 8
        }
    }

    /**
     * Returns the cardinal direction to which the user is pointing to
     * @return cardinal direction
     */
    fun getCardinalDirectionFromRawCompassAngle(rawCompassAngle: Double): Int {
        return getCardinalDirectionFromCartesianCompassAngle(calculateCartesianCompassAngle(rawCompassAngle))
    }

    /**
     * Returns the cardinal direction to which the user is pointing to
     * @param context the context
     * @return cardinal direction to which provided point the user
     */
    fun getCurrentSectionOfPlane(context: Context): Int? {
        if (!hasSensorsForCompass(context)) {
            return null
        }
        // With no reading yet 0.0 is used, which maps to cartesian 90, the north section.
        return getSectionOfPlaneForGivenAngle(calculateCartesianCompassAngle(currentRawCompassAngle.value ?: 0.0), 8)
    }

    /**
     * Calculates the angular difference between the pointing a target and the where the user is pointing to.
     * It returns an array of two values,
     * - the first is the angle of the correct turning
     * - the second is a boolean indicating whether the turn should be clockwise (true) or counterclockwise (false)
     * @param currentUserLatitude user's current latitude in degrees
     * @param currentUserLongitude user's current longitude in degrees
     * @param targetLatitude to which the user wants to know the correct direction coordinate in degrees
     * @param targetLongitude to which the user wants to know the correct direction coordinate in degrees
     * @return the first value is the absolute angular difference, >= 0, and <= than 180 degrees.
     * The second value is a boolean indicating if the turn should be clockwise (true) or counter clockwise (false)
     */
    fun getDifference(currentUserLatitude: Double, currentUserLongitude: Double, targetLatitude: Double, targetLongitude: Double, rawCompassAngle: Double): Array<Any> {
        val degreesUserIsPointingTo = calculateCartesianCompassAngle(rawCompassAngle)

        // Calculate the correct angle of turning
        val vector = calculateVector(currentUserLatitude, currentUserLongitude, targetLatitude, targetLongitude)
        val angle = getFullAngle(vector.first, vector.second)

        // The result is the smaller angle between the heading and the target, never over 180; when
        // it is over 180 the other way round is taken.
        var difference = degreesUserIsPointingTo - angle

        val clockWise: Boolean
        if (angle > degreesUserIsPointingTo) {
            difference = angle - degreesUserIsPointingTo
            // Both angles count counterclockwise, so a target to the left, less than 180 ahead,
            // gives false.
            clockWise = difference > 180
            if (difference > 180) {
                difference = 360 - difference
            }
        } else {
            difference = degreesUserIsPointingTo - angle
            clockWise = difference <= 180
            if (difference > 180) {
                difference = 360 - difference
            }
        }

        return arrayOf<Any>(difference, clockWise)
    }

    /**
     * Returns the section of plane in which the target point is relatively to the point provided
     * @param pointLatitude user's current latitude in degrees
     * @param pointLongitude user's current longitude in degrees
     * @param targetLatitude coordinate of place to which the user wants to know the correct direction in degrees
     * @param targetLongitude coordinate of place to which the user wants to know the correct direction in degrees
     * @return section of plane to where the target point is relative to the provided point
     * if providing 8 as the numberOfSections value:
     * 1 = east
     * 2 = northeast
     * 3 = north
     * 4 = northwest
     * 5 = west
     * 6 = southwest
     * 7 = south
     * 8 = southeast
     *
     * if providing 16 as the numberOfSections value, the positions start at 1 and end at 16
     */
    fun getDirectionSection(pointLatitude: Double, pointLongitude: Double, targetLatitude: Double, targetLongitude: Double, numberOfSections: Int = 8): Int {
        val vector = calculateVector(pointLatitude, pointLongitude, targetLatitude, targetLongitude)
        val xResult = vector.first
        val yResult = vector.second

        val message = "X result: $xResult Y result: $yResult"

        println(message)

        return getSectionOfPlane(xResult, yResult, numberOfSections)
    }

    /**
     * Returns the section of plane in which the target point is relatively to the point provided
     * @param numberOfSections the ammount of sections of the plane
     * if providing 8 as the numberOfSections value:
     * 1 = east
     * 2 = northeast
     * 3 = north
     * 4 = northwest
     * 5 = west
     * 6 = southwest
     * 7 = south
     * 8 = southeast
     *
     * if providing 16 as the numberOfSections value, the positions start at 1 and end at 16
     * @return section of plane to where the target point is relative to the provided point
     */
    fun getSectionOfPlaneForGivenAngle(cartesianCompassAngle: Double, numberOfSections: Int): Int {
        if (numberOfSections <= 0 || numberOfSections % 2 != 0) {
            throw RuntimeException("The number of sections has to be odd and different from 0")
        }

        // Floating division: 360 / 8 = 45 and 360 / 16 = 22.5, so the sections cover the whole
        // circle.
        val degreesPerSection = (360.0 / numberOfSections)
        var polarityUp = degreesPerSection / 2
        var polarityDown = -polarityUp

        // special case for numbers close to 360 that ain't negative
        if (cartesianCompassAngle >= 360 - polarityUp) {
            return 1
        }

        /*
            this verifies value coming from getFullAngle
            ex. : for 8 sections the first section would be related to the range:
            [337.5, 22.5[
            The second section of the plane:
            [22.5, 67.5[ and so on
         */
        for (i in 0 until numberOfSections) {
            if (cartesianCompassAngle >= polarityDown && cartesianCompassAngle < polarityUp)
                return i + 1
            polarityDown += degreesPerSection
            polarityUp += degreesPerSection
        }

        // Reached for angles below minus half a section.
        throw RuntimeException("""
            Can not get section of the plane of angle $cartesianCompassAngle
             Number of sections: $numberOfSections
            """.trimIndent())
    }

    /**
     * Returns if the device has necessary sensors to give compass degrees
     * @param context
     * @return true if has, else false
     */
    fun hasSensorsForCompass(context: Context): Boolean {
        val packageManager = context.packageManager
        return packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)
    }

    /**
     * Returns true if the current compass position for the vector between the points of
     * currentLatitude, currentLongitude, targetLatitude, targetLongitude, given the current compass angle
     * @param currentUserLatitude user's current latitude in degrees
     * @param currentUserLongitude user's current longitude in degrees
     * @param targetLatitude to which the user wants to know the correct direction coordinate in degrees
     * @param targetLongitude to which the user wants to know the correct direction coordinate in degrees
     * @numberOfSections number of sections of the plane
     * @return true if corresponding sections are the same.
     * Every number of sections is a different division of the plane
     * E.g1 if providing 8 as the numberOfSections value, the position numbers go from 1 to 8:
     * 1 = east
     * 2 = northeast
     * 3 = north
     * 4 = northwest
     * 5 = west
     * 6 = southwest
     * 7 = south
     * 8 = southeast
     *
     * E.g2 if providing 16 as the numberOfSections value, the position numbers go from 1 to 16
     */
    fun isCompassPointingToIt(currentUserLatitude: Double, currentUserLongitude: Double, targetLatitude: Double, targetLongitude: Double, rawCompassAngle: Double, numberOfSections: Int = 8): Boolean {
        val degreesUserIsPointingTo = calculateCartesianCompassAngle(rawCompassAngle)

        // As in getSectionOfPlaneForGivenAngle, these sections are centred on the axes, so the
        // two numberings match.
        val degreesPerSection = 360.0 / numberOfSections
        var polarityUp = degreesPerSection / 2
        var polarityDown = -polarityUp

        // Stays 1 if no section matches, such as an angle within half a section below 360 or more.
        var userPointingSection = 1

        for (i in 0 until numberOfSections) {
            if (degreesUserIsPointingTo >= polarityDown && degreesUserIsPointingTo < polarityUp)
                userPointingSection = i + 1
            polarityDown += degreesPerSection
            polarityUp += degreesPerSection
        }

        val targetSection = getDirectionSection(currentUserLatitude, currentUserLongitude, targetLatitude, targetLongitude, numberOfSections)

        return userPointingSection == targetSection || false
    }

    /**
     * Starts updates on the device's compass
     * @param context
     */
    fun startCompassUpdates(context: Context) {
        // The application context is only used for the feature check; the sensor service is taken
        // from the passed context.
        val appContext = context.applicationContext

        // The flag stops listeners being registered twice on repeated calls.
        if (hasSensorsForCompass(appContext) && !listeningToUpdates) {

            Timber.v("The device has the sensors for compass")
            listeningToUpdates = true

            sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            sensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            sensorMagneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)

            // Publishes 0.0 as the starting heading, which is raw north.
            currentRawCompassAngle.onNext(360.0 - 360.0)

            // Each sensor may be absent, so each listener is only registered if its sensor exists.
            if (sensorAccelerometer != null) {
                sensorManager.registerListener(sensorEventListenerAccelerometer, sensorAccelerometer, SensorManager.SENSOR_DELAY_NORMAL)
            }

            if (sensorMagneticField != null) {
                sensorManager.registerListener(sensorEventListenerMagneticField, sensorMagneticField, SensorManager.SENSOR_DELAY_NORMAL)
            }
        } else {
            Timber.e("The current device has no sensor for compass")
        }
    }

    fun stopCompassUpdates(context: Context) {
        val appContext = context.applicationContext

        // If start never ran while the feature is present, sensorManager is not yet set and this
        // would throw on unregister, though the null sensors skip both calls.
        if (hasSensorsForCompass(appContext)) {
            listeningToUpdates = false

            if (sensorAccelerometer != null) {
                sensorManager.unregisterListener(sensorEventListenerAccelerometer, sensorAccelerometer)
            }

            if (sensorMagneticField != null) {
                sensorManager.unregisterListener(sensorEventListenerMagneticField, sensorMagneticField)
            }
        } else {
            Timber.e("The current device has no sensor for compass")
        }
    }

    /**
     * For android the vector referencial is the X axis pointing to the right and Y pointing up.
     * The compass comes from degrees relative to north, with increase of degrees towards east
     * So we have to change the frame of reference to a cartesian coordinate system where increase
     * in degrees also increases degrees, before calculating the angle in the vector space for example
     */
    fun calculateCartesianCompassAngle(rawCompassAngle: Double): Double {
        // First, we invert the degrees and transform the north 0 degree into the 90 degree
        // of a cartesian.
        var cartesianCompassDegrees = rawCompassAngle * -1 + 90
        // Now in this transformed compass, 0 to 360 got the range of -360 to 0,
        if (cartesianCompassDegrees < 0) {
            // we now transform those negative degrees
            // 90 - 0 is now the 90 - -180 degree, which is now the range between 90 and -270
            // and we sum with +360 to transform in a nice positive number
            cartesianCompassDegrees += 360
        }
        // now, we are back with the 0-360 angle, where 0 is in the range that will be from 90 to -270,
        // and 90 will be the range from -270 to 180;
        return cartesianCompassDegrees
    }
}
