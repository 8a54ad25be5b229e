package com.soldelio.shell

import android.app.NotificationManager
import android.content.Context
import android.widget.ImageButton
import com.google.firebase.auth.FirebaseAuth
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.lib.exploration.ExplorationService
import com.soldelio.stubserver.ApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExplorationTest {

    @Before
    fun startBackends() {
        Starter.startBackends()
        FirebaseAuth.signIn("demo-user", "Demo User", "demo@example.org", true)
    }

    @After
    fun stopBackends() {
        ApiServer.stop()
    }

    @Test
    fun thePauseButtonStopsAndResumesTheExplorationService() {
        val main = Starter.launch()
        Screens.settle(8)
        val notifications = shadowOf(main.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertTrue("exploration starts when coming from the splash", ExplorationService.isExplorationRunning())
        assertNotNull("the foreground notification", notifications.getNotification(1))

        val button = main.findViewById<ImageButton>(R.id.my_pause_button)
        button.performClick()
        // The pause is spoken once the service has stopped its announcements.
        Screens.waitFor("the pause to be spoken", 10000) { Screens.spoken().lastOrNull() == main.getString(R.string.exploration_stopped) }
        assertFalse(ExplorationService.isExplorationRunning())
        assertNull(notifications.getNotification(1))
        assertEquals(main.getString(R.string.resume_navigation), button.contentDescription)

        button.performClick()
        Screens.waitFor("the resume to be spoken", 10000) { Screens.spoken().contains(main.getString(R.string.exploration_resumed)) }
        Screens.settle(8)
        assertTrue(ExplorationService.isExplorationRunning())
        assertNotNull(notifications.getNotification(1))
    }
}
