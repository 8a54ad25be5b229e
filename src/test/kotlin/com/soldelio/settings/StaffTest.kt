/*
 * Tests of what a staff role unlocks in settings, with the role seeded under the demo user before
 * the app starts. A user without a role gets no staff preferences and has debug turned off. An
 * admin turns on a debug panel on the exploration tab that follows the service and each fix. An
 * admin also stores a simulated beacon list, which stops exploration and, after a restart, drives
 * the beacon simulation service, whose notification steps to a beacon that exploration then
 * announces. Without a list the simulation shows an empty entry, and an editor records
 * accelerometer logs and uploads them as a CSV to Firebase Storage.
 */
package com.soldelio.settings

import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.soldelio.LaunchApp.Starter
import com.google.firebase.storage.FirebaseStorage
import com.soldelio.AppTest
import com.soldelio.R
import com.soldelio.TestKit.fragment
import com.soldelio.TestKit.gpsAt
import com.soldelio.TestKit.idle
import com.soldelio.TestKit.launchSignedIn
import com.soldelio.TestKit.locate
import com.soldelio.TestKit.seed
import com.soldelio.TestKit.spoken
import com.soldelio.TestKit.waitFor
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.beacons.BeaconSimService
import com.soldelio.lib.exploration.ExplorationService
import com.soldelio.ui.ExplorationFragment
import com.soldelio.ui.MainActivity
import com.soldelio.ui.beaconslogs.BeaconsLogsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog

class StaffTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = LzPreferences(app)

    /**
     * Each test that uses a role seeds it before launching the app.
     */
    private fun role(name: String) = seed("userRoles/demo-user/soldelio/role", name)

    /**
     * The !! makes a key absent from the settings screen fail the test instead of counting as
     * hidden.
     */
    private fun visible(settings: com.soldelio.ui.SettingsFragment, key: String) =
        settings.findPreference<androidx.preference.Preference>(key)!!.isVisible

    @Test
    fun aUserSeesNoStaffOptionsAndHasDebugSwitchedOff() {
        // Debug is set on first, so the check below shows that opening settings without a role
        // switches it off, rather than that it was never set.
        prefs.setHasDebug(true)
        val settings = Screens.openSettings()
        listOf("PREF_DEBUG_ENABLED", "PREF_DEBUG_ARCS_ENABLED", "PREF_DEBUG_BEACONS_LIST", "PREF_BEACONS_LOGS")
            .forEach { assertFalse(it, visible(settings, it)) }
        assertFalse(prefs.hasDebug)
        assertFalse(prefs.simulationEnabled)
    }

    @Test
    fun anAdminTurnsOnDebugInformationShownOnTheExplorationTab() {
        role("admin")
        val main = Starter.launch() as MainActivity
        val settings = Screens.openSettings(main)
        listOf("PREF_DEBUG_ENABLED", "PREF_DEBUG_ARCS_ENABLED", "PREF_DEBUG_BEACONS_LIST", "PREF_BEACONS_LOGS")
            .forEach { assertTrue(it, visible(settings, it)) }
        assertTrue(prefs.simulationEnabled)

        Screens.tapPreference(settings, "PREF_DEBUG_ENABLED")
        assertTrue(prefs.hasDebug)
        main.findViewById<View>(R.id.bottom_explore).performClick()
        // Lets the tab switch settle before the exploration fragment is looked up.
        idle(250, 2)
        val exploration = fragment<ExplorationFragment>(main)!!.requireView()
        listOf(R.id.status, R.id.location_source, R.id.beacon_list, R.id.step_counter)
            .forEach { assertEquals(View.VISIBLE, exploration.findViewById<View>(it).visibility) }
        // The panel follows the service: its status, and each new fix.
        locate(39.4712, -0.3764)
        // Reads the view's text anew on each call, so the wait below sees the panel's updates.
        val shown = { id: Int -> exploration.findViewById<TextView>(id).text.toString() }
        // The new fix shows once its latitude, 39.4712, appears in the location source text.
        waitFor("the service's status and the new fix on the panel") {
            shown(R.id.status).isNotEmpty() && "39.4712" in shown(R.id.location_source)
        }
    }

    @Test
    fun anAdminsSimulatedBeaconListIsStoredAndHeardByExploration() {
        role("admin")
        val main = Starter.launch() as MainActivity
        val settings = Screens.openSettings(main)
        // Drops the services started so far, so the queue read after the restart holds only later
        // starts.
        shadowOf(app).clearStartedServices()

        Screens.tapPreference(settings, "PREF_DEBUG_BEACONS_LIST")
        // The list is typed as comma-separated beacon ids, and the same string is expected in the
        // preferences.
        ShadowDialog.getLatestDialog().findViewById<EditText>(android.R.id.edit).setText("b-entrada,b-barcos")
        Screens.press(DialogInterface.BUTTON_POSITIVE)

        assertEquals("b-entrada,b-barcos", prefs.beaconsRawSet)
        // Saving the list stops ExplorationService, the next stopped service recorded.
        assertEquals(ExplorationService::class.java.name, shadowOf(app).nextStoppedService.component?.className)

        // The app started again (a new process) explores with the list: the simulation's notification steps
        // to the first beacon, which exploration hears although the GPS puts the user in the park across the street.
        appRule.restart()
        Starter.launch()
        // Each call drains Robolectric's queue of started-service intents from where the last call
        // stopped, since each read removes the intent, and the sequence ends when the queue is
        // empty; first throws if no intent matches.
        val started = { generateSequence { shadowOf(app).nextStartedService } }
        // Robolectric does not run started services itself, so the test builds the simulation from
        // the intent the app started, with start id 1.
        val simulation = Robolectric.buildService(BeaconSimService::class.java,
            started().first { it.component?.className == BeaconSimService::class.java.name }).create().startCommand(0, 1).get()
        // Sending the "next" action only records another started intent, which the test then hands
        // to the service with start id 2.
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(BeaconSimService.NOTIFICATION_ID)
            .actions.first { it.title.toString() == app.getString(R.string.next) }.actionIntent.send()
        simulation.onStartCommand(started().first { it.hasExtra("simulation_action") }, 0, 2)
        // The GPS fix is set after the simulation has stepped, so exploration has a position when
        // the beacon is heard.
        gpsAt(39.4712, -0.3764)
        waitFor("the simulated beacon's message point", 60) { "Museum entrance" in spoken() }
    }

    @Test
    fun withNoSimulatedBeaconListNextStepsNowhere() {
        // No list is stored in this test, so the service starts with nothing to step through.
        val simulation = Robolectric.buildService(BeaconSimService::class.java).create().startCommand(0, 1).get()
        simulation.onStartCommand(Intent(app, BeaconSimService::class.java)
            .putExtra("simulation_action", BeaconSimService.NEXT_ACTION), 0, 2)
        idle()
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(BeaconSimService.NOTIFICATION_ID)
        // With nothing to step to, the text has no beacon name and a distance of 0.00 m.
        assertEquals("- @0.00m", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun anEditorRecordsBeaconAndSensorLogsAndUploadsThem() {
        role("editor")
        val sensors = app.getSystemService(SensorManager::class.java)
        val accelerometer = org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        // The accelerometer is registered before the app launches, so the log screen can find it.
        shadowOf(sensors).addSensor(accelerometer)
        val main = launchSignedIn()
        val settings = Screens.openSettings(main)
        assertFalse(visible(settings, "PREF_DEBUG_ENABLED"))

        Screens.tapPreference(settings, "PREF_BEACONS_LOGS")
        idle(250, 2)
        val logs = fragment<BeaconsLogsFragment>(main)!!.requireView()
        val toggle = logs.findViewById<android.widget.Button>(R.id.fbl_toggle_logs)
        toggle.performClick()
        idle()
        assertEquals(app.getString(R.string.stop_logs), toggle.text.toString())
        // One accelerometer reading of (0.5, 9.8, 0.1), timestamped now; it is the last line
        // expected in the uploaded CSV.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
            .setValues(floatArrayOf(0.5f, 9.8f, 0.1f)).setTimestamp(android.os.SystemClock.elapsedRealtimeNanos()).build(), accelerometer)
        idle(250, 2)
        // Stopping the logs flips the button back to its start label.
        toggle.performClick()
        idle()
        assertEquals(app.getString(R.string.start_logs), toggle.text.toString())

        logs.findViewById<View>(R.id.fbl_send_logs).performClick()
        idle()
        // The description "hall test" becomes the folder hall_test in the storage path read below.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.dfnm_description).setText("hall test")
        Screens.press(DialogInterface.BUTTON_POSITIVE)

        var acce: String? = null
        FirebaseStorage.getInstance().reference.child("beacons_logs/hall_test/${android.os.Build.MODEL}_acce.csv")
            .getBytes(1 shl 20).addOnSuccessListener { acce = String(it) }
        waitFor("the uploaded accelerometer log") { acce != null }
        val lines = acce!!.trim().lines()
        assertEquals("timestamp,x,y,z", lines.first())
        assertTrue(lines.drop(1).isNotEmpty())
        // Values are written joined by ", ", so the recorded reading ends the last line as ",0.5,
        // 9.8, 0.1".
        assertTrue(lines.last(), lines.last().endsWith(",0.5, 9.8, 0.1"))
    }
}
