/*
 * Drives the hidden self-check screen under Robolectric. openCheck reaches it the way a user does,
 * with five taps on the version row in Settings. It then builds the activity from the intent that
 * those taps started and gives the phone a SIM operator name before the activity starts, so the
 * carrier row has a name to show. The tests switch shadow Bluetooth on, feed a synthetic beacon
 * advertisement to every registered LE scan callback, or press the speech button, and then read
 * the status texts. Every test depends on openCheck's lifecycle order: the operator is set after
 * create but before start and resume.
 */
package com.soldelio.settings

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import com.soldelio.AppTest
import com.soldelio.R
import com.soldelio.TestKit.idle
import com.soldelio.TestKit.spoken
import com.soldelio.TestKit.waitFor
import com.soldelio.ui.functionalitycheck.FunctionalityCheckActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers

class FunctionalityCheckTest : AppTest() {
    /**
     * Read through a getter on each use, so it always refers to the application of the test now
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Adapter of the shadow Bluetooth service; the tests enable it and read its LE scanner's
     * callbacks through shadowOf.
     */
    private val bluetooth get() = app.getSystemService(BluetoothManager::class.java).adapter

    /** Taps the version five times in Settings and opens the self-check, on a phone with a SIM of "Movistar". */
    private fun openCheck(): ActivityController<FunctionalityCheckActivity> {
        val settings = Screens.openSettings()
        // Emptied first, so the next started activity read below is the one the fifth tap
        // launched, not one left over from launching the app.
        shadowOf(app).clearNextStartedActivities()
        repeat(5) { Screens.tapPreference(settings, "version") }
        // Only create runs here, so the activity exists and its TelephonyManager can be shadowed
        // before start and resume read it.
        val controller = Robolectric.buildActivity(FunctionalityCheckActivity::class.java, shadowOf(app).nextStartedActivity).create()
        shadowOf(controller.get().getSystemService(TelephonyManager::class.java)).setSimOperatorName("Movistar")
        controller.start().postCreate(null).resume().visible()
        // Lets the work posted during resume run before the tests read the screen.
        idle(250, 4)
        return controller
    }

    /** An Eddystone-UID advertisement, as a beacon sends it. */
    private fun eddystone(): ScanResult {
        // The frame is twenty bytes (two, ten, six and two), so the length byte built on the next
        // line is 23.
        val frame = byteArrayOf(0x00, -18) + ByteArray(10) { (0x10 + it).toByte() } + ByteArray(6) { (0x20 + it).toByte() } + byteArrayOf(0, 0)
        val bytes = byteArrayOf(2, 0x01, 0x06, 3, 0x03, 0xAA.toByte(), 0xFE.toByte(), (frame.size + 3).toByte(), 0x16, 0xAA.toByte(), 0xFE.toByte()) + frame
        // parseFromBytes is hidden from the public Android API, so it is reached through
        // reflection to turn the raw bytes into a ScanRecord.
        val record = ReflectionHelpers.callStaticMethod<ScanRecord>(ScanRecord::class.java, "parseFromBytes",
            ReflectionHelpers.ClassParameter.from(ByteArray::class.java, bytes))
        // A result with an RSSI of -60 and a zero timestamp; getRemoteDevice needs a well-formed
        // MAC address string.
        return ScanResult(bluetooth.getRemoteDevice("C0:FF:EE:00:00:01"), record, -60, 0L)
    }

    @Test
    fun withBluetoothOffTheCheckFailsAndPassesOnceItIsOnAndABeaconIsHeard() {
        val controller = openCheck()
        val check = controller.get()
        val status = check.findViewById<TextView>(R.id.general_status_text)
        // Bluetooth is still off when the screen opens, so the overall status reads not ok and the
        // Bluetooth row reads off.
        assertEquals(check.getString(R.string.status_everything_not_ok_text), status.text.toString())
        assertEquals(check.getString(R.string.status_off), check.findViewById<TextView>(R.id.bluetooth_status).text.toString())
        assertEquals("Movistar", check.findViewById<TextView>(R.id.carrier_name).text.toString())

        shadowOf(bluetooth).setEnabled(true)
        // Pause and resume let the activity read the adapter again, now enabled, which hides the
        // Bluetooth row.
        controller.pause().resume()
        idle()
        assertEquals(View.GONE, check.findViewById<View>(R.id.bluetooth_layout).visibility)
        // The Bluetooth stack reports the beacon to every running scan: the check's and, once
        // Bluetooth is on, the exploration service's own.
        val scans = shadowOf(bluetooth.bluetoothLeScanner).scanCallbacks
        assertTrue(scans.isNotEmpty())
        // Each callback is handed its own result, so the check's scan hears the beacon whichever
        // position its callback holds in the list.
        scans.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, eddystone()) }
        // Polls until the status turns ok, because the beacon result is handled asynchronously.
        waitFor("the beacon check") { status.text.toString() == check.getString(R.string.status_everything_ok_text) }
        assertEquals(View.GONE, check.findViewById<View>(R.id.bluetooth_packages_layout).visibility)
    }

    @Test
    fun theSpeechTestSaysItsPhraseAndReportsItWorks() {
        val check = openCheck().get()
        check.findViewById<View>(R.id.text_to_speech_button).performClick()
        val info = check.findViewById<TextView>(R.id.text_to_speech_info)
        waitFor("the speech test") { info.text.toString() == check.getString(R.string.tts_status_ok) }
        // spoken() holds what the app voice said, and its last entry must be the test phrase.
        assertEquals(check.getString(R.string.testing_tts), spoken().last())
    }

    @Test
    fun fiveTapsOnTheVersionOpenTheSelfCheck() {
        val settings = Screens.openSettings()
        val started = shadowOf(app)
        started.clearNextStartedActivities()

        // Four taps must start nothing; only the fifth opens the self-check.
        repeat(4) { Screens.tapPreference(settings, "version") }
        assertNull(started.nextStartedActivity)
        Screens.tapPreference(settings, "version")
        assertEquals(FunctionalityCheckActivity::class.java.name, started.nextStartedActivity.component?.className)
    }
}
