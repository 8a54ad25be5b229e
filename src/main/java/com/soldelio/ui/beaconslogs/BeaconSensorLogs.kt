/*
 * Keeps the latest reading from the accelerometer, magnetometer, gyroscope and rotation vector
 * sensors as CSV text in shared companion fields. Each listener formats an event with
 * sensorLogLine and overwrites its own field, so earlier readings are lost unless read in time.
 */
package com.soldelio.ui.beaconslogs

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.os.SystemClock
import timber.log.Timber

class BeaconSensorLogs {

  companion object {

    var acceLine: String = ""
    var magnetLine: String = ""
    var gyroLine: String = ""
    var rvLine: String = ""


    fun sensorLogLine(event: SensorEvent) : String {
      // Moves the event timestamp onto wall-clock time by adding its age relative to
      // elapsedRealtimeNanos, in whole milliseconds after truncating division, to
      // currentTimeMillis. E.g. an event 5,600,000 ns old gives -5 ms; with values [1.0, 2.0, 3.0]
      // at wall time 1000 the line is "995,1.0, 2.0, 3.0" plus a newline, since joinToString
      // separates with a comma and space.
      val correctedTime = System.currentTimeMillis() +
        ((event.timestamp - SystemClock.elapsedRealtimeNanos()) / 1_000_000L)
      val logEntry = "$correctedTime,${event.values.joinToString()}"

      return logEntry + "\n"
    }

    val sensorEventListenerAccelerometer = object : SensorEventListener {
      override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        Timber.i("Accuracy of $sensor has changed to $accuracy")
      }

      override fun onSensorChanged(event: SensorEvent?) {
        event?.let {
          Timber.v("Sensor changed")

          acceLine = sensorLogLine(it)
        }
      }
    }

    val sensorEventListenerMagnetometer = object : SensorEventListener {
      override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        Timber.i("Accuracy of $sensor has changed to $accuracy")
      }

      override fun onSensorChanged(event: SensorEvent?) {
        event?.let {
          Timber.v("Sensor changed")
          magnetLine = sensorLogLine(it)
        }
      }
    }

    val sensorEventListenerGyroscope = object : SensorEventListener {
      override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        Timber.i("Accuracy of $sensor has changed to $accuracy")
      }

      override fun onSensorChanged(event: SensorEvent?) {
        event?.let {
          Timber.v("Sensor changed")
          gyroLine = sensorLogLine(it)
        }
      }
    }

    val sensorEventListenerRotationVector = object : SensorEventListener {
      override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        Timber.i("Accuracy of $sensor has changed to $accuracy")
      }

      override fun onSensorChanged(event: SensorEvent?) {
        event?.let {
          Timber.v("Sensor changed")
          rvLine = sensorLogLine(it)
        }
      }
    }
  }
}
