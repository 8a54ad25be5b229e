/*
 * Checks that pointing the phone at the museum shop, with the compass switched on, makes the app
 * speak the shop. The test declares a compass feature and adds an accelerometer and a magnetic
 * sensor, then feeds readings to the app's listeners on both while stepping the app one second at
 * a time.
 */
package com.soldelio.exploration

import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.appcompat.widget.SwitchCompat
import com.soldelio.R
import com.soldelio.TestKit.spoken
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

class CompassTest : Exploring() {

    @Test
    fun pointingThePhoneAtTheShopSpeaksIt() {
        val phone = RuntimeEnvironment.getApplication()
        // The device must report a compass, and the sensors must exist before launch, for the app
        // to offer the compass.
        shadowOf(phone.packageManager).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true)
        val sensors = shadowOf(phone.getSystemService(SensorManager::class.java))
        // Each sensor is created, registered with the sensor manager and returned, so the pair
        // holds the accelerometer and then the magnetic sensor.
        val (gravity, magnetic) = listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD).map { ShadowSensor.newInstance(it).also(sensors::addSensor) }
        val main = start()
        // Standing in the museum, west of its shop, the card offers the compass.
        val compass = { main.findViewById<SwitchCompat>(R.id.fe_switch_compass) }
        // compass() is null until the card is built, hence the check for true. The loop spends at
        // most 30 seconds of app time and stops moving once the switch shows.
        for (second in 0 until 30) if (compass()?.isShown != true) at(39.47076, -0.37600)
        compass().performClick()
        // Only what is spoken after switching on counts; anything said before it is left out.
        val before = spoken().size
        // The phone lies flat, pointing east: magnetic north is to its left.
        for (second in 0 until 10) {
            if (spoken().drop(before).any { it.startsWith("Shop") }) break
            // Gravity only along z: the phone lies face up.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, floatArrayOf(0f, 0f, 9.81f)).build(), gravity)
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, floatArrayOf(-22f, 0f, -40f)).build(), magnetic)
            // A second of app time after each pair of readings lets the app act on them.
            at(39.47076, -0.37600)
        }
        assertTrue(spoken().drop(before).toString(), spoken().drop(before).any { it.startsWith("Shop") })
    }
}
