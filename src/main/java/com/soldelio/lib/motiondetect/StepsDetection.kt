/*
 * Counts steps reported by the platform step-detector sensor and publishes the running total as an
 * Rx stream. startStepDetection registers the shared listener, each sensor event increments the
 * counter and pushes it into a PublishSubject, and stopStepDetection unregisters that same
 * listener. Subscribers only get totals emitted after they subscribe, since a PublishSubject does
 * not replay earlier values.
 */
package com.soldelio.lib.motiondetect

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import timber.log.Timber

class StepsDetection(private val context: Context) {

    private val sensorManager: SensorManager? = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private val mSteps: Sensor? = sensorManager?.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR)
    private var stepCounter = 0

    private val stepCounterSubject: PublishSubject<Int> = PublishSubject.create()
    val stepCounterObservable: Observable<Int> = stepCounterSubject

    private val callback: SensorEventListener = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
            Timber.e("Accuracy of step detector $sensor changed: $accuracy")
        }

        override fun onSensorChanged(event: SensorEvent?) {
            Timber.e("New step detected ${event?.values}")
            // Pre-increment, so the first detected step emits 1; the count is not reset by stop
            // and start.
            stepCounterSubject.onNext(++stepCounter)
        }
    }

    private fun startStepsDetection(listener: SensorEventListener) {
        sensorManager?.registerListener(
            listener,
            mSteps,
            SensorManager.SENSOR_DELAY_NORMAL
        )
    }

    fun startStepDetection() = startStepsDetection(callback)

    fun stopStepDetection() {
        sensorManager?.unregisterListener(callback)
    }
}
