/*
 * Turns device sensor events into a compass heading in degrees and publishes it on angleStream. It
 * also stores the heading as lastBearing. getInstance holds one process-wide instance. start
 * registers it with the sensor manager, and stop unregisters it. Each event updates filtered
 * accelerometer and magnetometer values, or a copied rotation vector, under a lock. A rotation
 * matrix is then built and its azimuth is emitted.
 */
package com.soldelio.lib

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

class CompassDevice(context: Context) : SensorEventListener {
    companion object {
        private var compassDevice : CompassDevice? = null
        /**
         * Keeps the first instance created; later calls return it and ignore their context
         * argument.
         */
        fun getInstance(context: Context) : CompassDevice {
            if (compassDevice == null) compassDevice = CompassDevice(context)
            return compassDevice!!
        }
    }

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    private val gsensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    private val msensor = sensorManager?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
    private val rsensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)

    private val mGravity = FloatArray(3)
    private val mGeomagnetic = FloatArray(3)
    /**
     * Sized to hold up to five rotation vector values.
     */
    private val mRotation = FloatArray(5)
    private val rotationMatrix = FloatArray(9)
    private val inclinationMatrix = FloatArray(9)

    private var azimuth: Float? = null // degree
    private var azimuthFix = 0f

    private val angleSubject: PublishSubject<Float> = PublishSubject.create()
    /**
     * share() lets all subscribers reuse one subscription to the subject.
     */
    val angleStream: Observable<Float> = angleSubject.share()

    override fun onSensorChanged(event: SensorEvent) {
        synchronized(this@CompassDevice) {
            // With alpha 0.97, each new reading moves the stored value by 3 percent of the
            // difference: a stored 0 and a reading of 10 give 0.3.
            val alpha = 0.97f // Smoothing factor of the exponential moving average filter
            if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                mGravity[0] = alpha * mGravity[0] + (1 - alpha) * event.values[0]
                mGravity[1] = alpha * mGravity[1] + (1 - alpha) * event.values[1]
                mGravity[2] = alpha * mGravity[2] + (1 - alpha) * event.values[2]
            }
            if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
                mGeomagnetic[0] = alpha * mGeomagnetic[0] + (1 - alpha) * event.values[0]
                mGeomagnetic[1] = alpha * mGeomagnetic[1] + (1 - alpha) * event.values[1]
                mGeomagnetic[2] = alpha * mGeomagnetic[2] + (1 - alpha) * event.values[2]
            }
            if (event.sensor.type == Sensor.TYPE_ROTATION_VECTOR) {
                event.values.copyInto(mRotation)
            }

            // When a rotation vector sensor exists, its matrix is always used. Otherwise
            // getRotationMatrix combines the filtered gravity and field values and may return
            // false, in which case no angle is published for this event.
            val success =
                if (rsensor != null) {
                    SensorManager.getRotationMatrixFromVector(rotationMatrix, mRotation)
                    true
                } else SensorManager.getRotationMatrix(
                    rotationMatrix, inclinationMatrix,
                    mGravity, mGeomagnetic
                )

            if (success) {
                val orientation = FloatArray(3)
                SensorManager.getOrientation(rotationMatrix, orientation)
                // orientation[0] is the azimuth in radians from -pi to pi. Adding 360 before the
                // modulo maps it into 0 to 360, so -90 becomes 270.
                val degree =
                    (Math.toDegrees(orientation[0].toDouble()).toFloat() + azimuthFix + 360) % 360
                angleSubject.onNext(degree)
                azimuth = degree
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    /**
     * Registers only the rotation vector sensor when present, otherwise both the accelerometer and
     * the magnetometer. With neither, it registers nothing and no angles arrive.
     */
    fun start(rate: Int) {
        if (rsensor != null)
            sensorManager?.registerListener(this, rsensor, rate)
        else if (gsensor != null && msensor != null) {
            sensorManager?.registerListener(this, gsensor, rate)
            sensorManager?.registerListener(this, msensor, rate)
        }
    }

    fun stop() {
        sensorManager?.unregisterListener(this)
    }

    val lastBearing: Float?
        get() = azimuth

    fun hasSensors(): Boolean = (gsensor != null && msensor != null) || rsensor != null
}
