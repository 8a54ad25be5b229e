/*
 * Implements Compass by combining gravity and magnetic-field readings into an azimuth in degrees.
 * Once feedLocation has supplied a position, the azimuth is corrected by the magnetic declination.
 * registerListener creates a sensor listener per compass listener, each event recomputes the
 * heading from the latest stored vectors, and stopUpdates unregisters it.
 */
package com.soldelio.lib

import android.content.Context
import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import java.util.HashMap

class OrientationSensorCompass (context: Context): Compass {
    /**
     * Null until feedLocation runs; while it is null, headings are relative to magnetic north.
     */
    internal var geomagneticField: GeomagneticField? = null
    private val sensorManager: SensorManager
    private val listenerMap: MutableMap<Compass.CompassListener, SensorEventListener> = HashMap()
    /**
     * Shared by every sensor listener; each event overwrites one vector, so the other stays zeros
     * until its sensor first reports.
     */
    internal var gravity: FloatArray = FloatArray(3)
    internal var magnetic: FloatArray = FloatArray(3)
    internal var rotation: FloatArray = FloatArray(9)
    internal var orientation: FloatArray = FloatArray(3)

    init {
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }

    inner class MySensorEventListener: SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            val type = event.sensor.type
            if (type == Sensor.TYPE_MAGNETIC_FIELD) {
                magnetic = event.values
            }
            if (type == Sensor.TYPE_GRAVITY) {
                gravity = event.values
            }
            SensorManager.getRotationMatrix(rotation, null, gravity, magnetic)
            SensorManager.getOrientation(rotation, orientation)

            // orientation[0] is the azimuth in radians; adding the declination gives a true
            // heading, which is then normalized into 0..360.
            var azimuth = Math.toDegrees(orientation[0].toDouble())
            geomagneticField?.declination?.toDouble()?.let {
                azimuth += it
            }

            val nhelper = NavigationHelper()
            azimuth = nhelper.toPositiveOnlyAngle(azimuth)

            notifyListeners(azimuth)
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
            // Accuracy changes are ignored.
        }
    }

    private fun notifyListeners(reading: Double) {
        for (l in listenerMap.keys) {
            l.onCompassReading(reading)
        }
    }

    /**
     * Declination depends on position, altitude and the current time, so call this again when the
     * location changes.
     */
    fun feedLocation(location: Location) {
        geomagneticField = GeomagneticField(location.latitude.toFloat(), location.longitude.toFloat(),
            location.altitude.toFloat(), System.currentTimeMillis())
    }

    /**
     * Registered for both sensors without batching; each sensor listener notifies every compass
     * listener in the map.
     */
    override fun registerListener(listener: Compass.CompassListener) {
        val sensorEventListener: SensorEventListener = MySensorEventListener()
        listenerMap[listener] = sensorEventListener

        val gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY)
        val magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        sensorManager.registerListener(sensorEventListener, gravitySensor, SensorManager.SENSOR_DELAY_NORMAL, 0)
        sensorManager.registerListener(sensorEventListener, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL, 0)
    }

    /**
     * Unregisters that listener's sensor listener from both sensors; a listener that is not in the
     * map is ignored.
     */
    fun stopUpdates(listener: Compass.CompassListener) {
        listenerMap[listener]?.let {
            sensorManager.unregisterListener(it)
            listenerMap.remove(listener)
        }
    }

}
