/*
 * Turns the device heading into spoken announcements of the message point the user is facing.
 * Accelerometer and magnetic readings become an azimuth, which is pushed into a one-value replay
 * subject only when it moves by at least two degrees. After turnOn, each rotation filters the
 * place's cached message points, using the latest location, and announces the closest match.
 * turnOff unregisters the sensors and disposes both subscriptions.
 */
package com.soldelio.lib.exploration.compass

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import com.google.gson.Gson
import com.soldelio.data.place.Place
import com.soldelio.data.routing.LzLocation
import com.soldelio.data.web.MessagePoint
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.cache.LzCache
import com.soldelio.lib.exploration.ExplorationService
import com.soldelio.lib.exploration.announce.plugin.AnnouncerPlugin
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.subjects.ReplaySubject
import kotlin.math.abs
import timber.log.Timber

class CompassPlugin(val service: ExplorationService, val place: Place, val currentLocation: Observable<LzLocation>) :  AnnouncerPlugin() {

    /**
     * Latest fix from currentLocation; it stays null until the first emission, and while it is
     * null every rotation pass returns early.
     */
    private var lastLocation: Location? = null

    private var locationSubscription: Disposable? = null
    private var rotationSubscription: Disposable? = null

    private var floatGravity = FloatArray(3)
    private var floatGeoMagnetic = FloatArray(3)
    private var floatOrientation = FloatArray(3)
    private var floatRotationMatrix = FloatArray(9)

    /**
     * Keeps only the latest azimuth in degrees, so a new subscriber receives it at once and
     * sensorChanged can read it back through value for the two-degree check.
     */
    private val currentCompassRotationStreamSubject: ReplaySubject<Double> = ReplaySubject.createWithSize(1)

    private lateinit var rawMessagePointList: List<MessagePoint>

    /**
     * Parallel to filteredMessagesDistances, so index i of each list refers to the same point;
     * both are cleared and refilled on every rotation.
     */
    private var filteredMessages: MutableList<MessagePoint> = mutableListOf()
    private var filteredMessagesDistances: MutableList<Double> = mutableListOf()
    /**
     * Reassigned on every rotation pass, including to null when nothing is in range, so turning
     * away and back announces the same point again.
     */
    private var lastAnnouncedTarget: MessagePoint? = null

    val gson = Gson()

    private val sensorEventListenerAccelerometer = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
            Timber.i("Accuracy of $sensor has changed to $accuracy")
        }
        override fun onSensorChanged(event: SensorEvent?) {
            event?.let {
                sensorChanged(it, true)
            }
        }
    }

    private val sensorEventListenerMagneticField = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
            Timber.i("Accuracy of $sensor has changed to $accuracy")
        }
        override fun onSensorChanged(event: SensorEvent?) {
            event?.let {
                sensorChanged(it,false)
            }
        }
    }

    /**
     * Assigned only when the device has compass sensors; turnOn and turnOff repeat that check
     * before using it, since reading it unassigned would throw.
     */
    private lateinit var sensorManager: SensorManager
    private var sensorAccelerometer: Sensor? = null
    private var sensorMagneticField: Sensor? = null

    private var messagesSubscription: Disposable? = null

    init {
        if(CompassHelper.hasSensorsForCompass(service.applicationContext)) {
            Timber.v("The device has the sensors for compass")
            sensorManager = service.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            sensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            sensorMagneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)

            // Loads the place's message points asynchronously; until this delivers,
            // rawMessagePointList is uninitialized and rotations are ignored.
            messagesSubscription = LzCache.messagePointFromParentPlaceCache.get(place.id).subscribe({
                Timber.d("List of messages")
                rawMessagePointList = it
                service.messagePoints = it
            }, {
                LzCountlyAnalytics.getInstance().recordThrowable(it)
            })

            // Sending a dummy rotation to avoid having this being null
            currentCompassRotationStreamSubject.onNext(0.0)
        } else {
            Timber.w("The current device has no sensor for compass")
        }
    }

    private fun postAnnouncement(messagePoint: MessagePoint) {
        Timber.e("Posting announcement")
        val voiceAnnouncement = CompassVoiceAnnouncement(messagePoint)
        Timber.d("Aspirant voice announcement: "+gson.toJson(voiceAnnouncement))
        // announcer is nullable, so both calls are skipped when it is unset; flushIndoorMessages
        // runs before the new announcement is added.
        announcer?.flushIndoorMessages()
        announcer?.addAnnouncement(voiceAnnouncement)
    }

    /**
     * directionEvent is true for accelerometer events and false for magnetic ones. Each event
     * replaces one input, and the orientation is recomputed from the latest pair; orientation[0]
     * is the azimuth in radians, from -π to π.
     */
    private fun sensorChanged(event: SensorEvent, directionEvent: Boolean) {
        if(directionEvent) {
            floatGravity = event.values
        } else {
            floatGeoMagnetic = event.values
        }

        SensorManager.getRotationMatrix(floatRotationMatrix, null, floatGravity, floatGeoMagnetic)
        SensorManager.getOrientation(floatRotationMatrix, floatOrientation)

        // Converts radians to degrees. For example, an azimuth of 1.5708 rad becomes about 90.0.
        val azimuthInDegree = floatOrientation[0] * 180 / 3.14159
        val currentDegree = currentCompassRotationStreamSubject.value
        // Only emit a new rotation when it moved by at least two degrees
        val degreeDiff = currentDegree?.let { abs(it - azimuthInDegree) } ?: 360.0
        if(degreeDiff >= 2.0) {
            currentCompassRotationStreamSubject.onNext(azimuthInDegree)
        }
    }

    override fun turnOff() {
        super.turnOff()
        // Same check as in init, so sensorManager is only used when it was assigned.
        if(CompassHelper.hasSensorsForCompass(service.applicationContext)) {
            sensorManager.unregisterListener(sensorEventListenerAccelerometer, sensorAccelerometer)
            sensorManager.unregisterListener(sensorEventListenerMagneticField, sensorMagneticField)
        } else {
            Timber.w("The current device has no sensor for compass")
        }
        rotationSubscription?.dispose()
        locationSubscription?.dispose()
    }

    override fun turnOn() {
        // A new session announces the current target again, even if it was the last one announced.
        lastAnnouncedTarget = null
        if(CompassHelper.hasSensorsForCompass(service.applicationContext)) {
            // super.turnOn runs only on devices with compass sensors; without them init seeds no
            // rotation, so the rotation subscription below never fires.
            super.turnOn()
            sensorManager.registerListener(sensorEventListenerAccelerometer, sensorAccelerometer, SensorManager.SENSOR_DELAY_NORMAL)
            sensorManager.registerListener(sensorEventListenerMagneticField, sensorMagneticField, SensorManager.SENSOR_DELAY_NORMAL)
        } else {
            Timber.w("The current device has no sensor for compass")
        }

        locationSubscription = currentLocation.subscribeBy(onError = {
            LzCountlyAnalytics.getInstance().recordThrowable(it)
        }, onNext = {
            lastLocation = it
        })

        // Subscribing replays the last stored rotation, so one matching pass runs immediately.
        rotationSubscription = currentCompassRotationStreamSubject.subscribeBy(onError = {
            LzCountlyAnalytics.getInstance().recordThrowable(it)
        }, onNext = {
            it?.let { currentRotation ->
                filteredMessages.clear()
                filteredMessagesDistances.clear()
                var closestTarget: MessagePoint? = null
                // This reads the lateinit list. Rotations are skipped until the cache has
                // delivered it and a location fix has arrived.
                if (!::rawMessagePointList.isInitialized || lastLocation == null) return@let
                for (messagePoint in rawMessagePointList) {
                    // A fix is present here, so the 0.0 fallbacks are not used for the
                    // user's position.
                    val diffDegree: Double = CompassHelper.getDifference(
                        lastLocation?.latitude ?: 0.0,
                        lastLocation?.longitude ?: 0.0,
                        messagePoint.latitude,
                        messagePoint.longitude,
                        currentRotation
                    )[0] as Double
                    // Points whose difference is at most 22.5 become candidates; the difference is
                    // stored at the same index for picking the closest.
                    if (diffDegree <= 22.5) {
                        Timber.d("Degree difference: $diffDegree")
                        filteredMessages.add(messagePoint)
                        filteredMessagesDistances.add(diffDegree)
                    }
                }
                // Pick the message point with the smallest degree difference
                var closestDistance = 999.0
                // zip is used only for its side effect over index-matched pairs; the strict
                // comparison keeps the earliest of equal values, so the differences 10.0, 4.0, 4.0
                // pick the second point.
                filteredMessages.zip(filteredMessagesDistances) { messagePoint, d ->
                    if (closestDistance > d) {
                        closestTarget = messagePoint
                        closestDistance = d
                    }
                }
                // Announces only when the chosen point changes, so holding the same heading does
                // not repeat it; a null target clears the memory without announcing anything.
                if (closestTarget != lastAnnouncedTarget) {
                    lastAnnouncedTarget = closestTarget
                    closestTarget?.let {
                        postAnnouncement(it)
                    }
                }
            }
        })
    }
}
