/*
 * Covers starting a remote-assistance call from the video-calls tab, against seeded opening hours,
 * a seeded wallet and the stub API server. The full-call test follows the whole chain: choosing a
 * language, the assistance activity, the room request on the server, a seeded ready room that the
 * app joins through the video library, and a remote participant who stays a little over two
 * seconds. It ends with the wallet charge posted when that participant leaves, read back as the
 * balance in Settings. The other tests stop the chain early, at closed hours or at a wallet that
 * is too low, and check that no activity starts.
 */
package com.soldelio.settings

import android.hardware.Camera
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import com.soldelio.AppTest
import com.soldelio.R
import com.soldelio.TestKit.fragment
import com.soldelio.TestKit.idle
import com.soldelio.TestKit.seed
import com.soldelio.TestKit.spoken
import com.soldelio.TestKit.waitFor
import com.soldelio.stubserver.ApiServer
import android.widget.TextView
import com.soldelio.ui.RemoteAssistanceActivity
import com.soldelio.ui.RemoteAssistanceCheckFragment
import com.twilio.video.Room
import com.twilio.video.Video
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog

class VideoCallTest : AppTest() {
    /**
     * Backend path of the video-call settings for one country; the opening hours are seeded under
     * it.
     */
    private val countryPath = "context/videocall_allowed_countries/es"

    @Before
    fun start() {
        // A back and a front camera are registered before each test, so camera lookups on the call
        // screen find both.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
    }

    /** Opening hours of the service for every day of the week. */
    private fun hours(open: String, close: String) =
        listOf("mo", "tu", "we", "th", "fr", "sa", "su").associateWith { listOf(mapOf("open" to open, "close" to close)) }

    @Test
    fun aCallWithAnAgentIsChargedToTheWallet() {
        seed("$countryPath/availableAssistanceHours", hours("00:00", "23:59"))
        val main = Screens.openVideoCalls()
        main.findViewById<View>(R.id.videocall_tab_call).performClick()
        idle()
        val languages = ShadowDialog.getLatestDialog() as AlertDialog
        // The language dialog lists names; the English row is found by its text and clicked.
        val english = (0 until languages.listView.adapter.count).first { languages.listView.adapter.getItem(it) == "English" }
        languages.listView.performItemClick(null, english, english.toLong())
        idle()

        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(RemoteAssistanceActivity::class.java.name, intent.component?.className)
        // Robolectric does not start activities from an intent, so setup runs the activity through
        // create, start and resume.
        Robolectric.buildActivity(RemoteAssistanceActivity::class.java, intent).setup()
        waitFor("the room the server creates") { ApiServer.current()!!.rooms().isNotEmpty() }
        // single fails if more than one room was requested; the request map holds what the app
        // sent.
        val (roomId, request) = ApiServer.current()!!.rooms().entries.single().toPair()
        assertEquals(listOf("audio"), request["capabilities"])
        assertEquals("en", request["language"])

        // The assistance desk puts an agent in the room.
        seed("assistanceRoom/$roomId", mapOf("status" to "ready", "room_name" to roomId, "token" to "token-of-$roomId"))
        waitFor("the app joining the video room") { Video.getRooms().any { it.state == Room.State.CONNECTED } }
        val room = Video.getRooms().single()
        assertEquals(roomId, room.name)
        waitFor("the spoken notice") { spoken().contains(main.getString(R.string.agent_connected)) }

        val agent = room.addRemoteParticipant("agent-1")
        idle()
        // Real time passes so that the call lasts at least two seconds, as the charge check below
        // expects.
        Thread.sleep(2100)
        room.removeRemoteParticipant(agent)
        waitFor("the wallet update") { ApiServer.current()!!.walletOperations().isNotEmpty() }

        val charge = ApiServer.current()!!.walletOperations().single()
        assertEquals("call_happened", charge["operation"])
        // The server returns numbers as Double.
        val seconds = charge["arg_number"] as Double
        assertTrue("charged $seconds s", seconds >= 2.0)
        // The balance must equal 1800 minus the seconds charged, exactly; for example, 2.1 s
        // charged leaves 1797.9.
        assertEquals(1800.0 - seconds, charge["balance"] as Double, 0.0)
        assertTrue(Video.getRooms().isEmpty())

        // The account screen shows the balance left after the call.
        val balance = Screens.openSettings(main).findPreference<Preference>("PREF_USER_PROFILE_ACCOUNT_BALANCE")!!
        // toLong truncates the balance to whole units, so 1797.9 is shown as 1797 CLP.
        waitFor("the new balance") { balance.summary == "${(1800 - seconds).toLong()} CLP" }
    }

    @Test
    fun outsideItsHoursTheServiceSaysWhenItOpens() {
        val madridHour = java.time.ZonedDateTime.now(java.time.ZoneId.of("Europe/Madrid")).hour
        // The window is chosen from the current hour in that zone so that it is closed now: before
        // noon it is 13:00 to 14:00, otherwise 01:00 to 02:00.
        val window = if (madridHour < 12) "13:00" to "14:00" else "01:00" to "02:00"
        seed("$countryPath/availableAssistanceHours", hours(window.first, window.second))
        val main = Screens.openVideoCalls()
        main.findViewById<View>(R.id.videocall_tab_call).performClick()
        idle(250, 2)

        val check = fragment<RemoteAssistanceCheckFragment>(main)!!
        assertEquals(main.getString(R.string.remote_assistance_closed_hours, "${window.first}-${window.second}"),
            check.requireView().findViewById<TextView>(R.id.remote_assistance_check_text).text.toString())
        // With the service closed, no assistance activity starts and no room is requested.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertTrue(ApiServer.current()!!.rooms().isEmpty())
    }

    @Test
    fun withTooLittleInTheWalletNoCallStarts() {
        // The seeded wallet holds too little for a call.
        seed("wallets/demo-user/money", 300)
        val main = Screens.openVideoCalls()
        main.findViewById<View>(R.id.videocall_tab_call).performClick()
        idle()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(main.getString(R.string.no_funds_message),
            dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
