/*
 * Tests the main screen's pause button against the exploration service. After the launch path
 * starts exploration, one click stops the service, removes its foreground notification and speaks
 * the stop message. A second click brings both back. The test waits on spoken text rather than
 * fixed delays, and it treats notification id 1 as the service's foreground notification.
 */
package com.soldelio.shell

import android.app.NotificationManager
import android.content.Context
import android.widget.ImageButton
import com.soldelio.AppTest
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.TestKit.idle
import com.soldelio.TestKit.spoken
import com.soldelio.TestKit.waitFor
import com.soldelio.lib.SoldelioApp
import com.soldelio.lib.exploration.ExplorationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ExplorationTest : AppTest() {

    @Test
    fun thePauseButtonStopsAndResumesTheExplorationService() {
        val main = Starter.launch()
        // Lets the launch settle, so that the service started from the splash is running before
        // the first assertions.
        idle(250, 8)
        val notifications = shadowOf(main.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertTrue("exploration starts when coming from the splash", ExplorationService.isExplorationRunning())
        assertNotNull("the foreground notification", notifications.getNotification(1))

        // The pause is told by the app's voice, which a busy machine may ready after the screens.
        waitFor("the app's voice") { (main.application as SoldelioApp).appTTS }
        val button = main.findViewById<ImageButton>(R.id.my_pause_button)
        button.performClick()
        // The pause is spoken once the service has stopped its announcements.
        waitFor("the pause to be spoken") { spoken().lastOrNull() == main.getString(R.string.exploration_stopped) }
        assertFalse(ExplorationService.isExplorationRunning())
        assertNull(notifications.getNotification(1))
        // After a pause, the same button's content description switches to the resume label, so
        // the button now names the next action.
        assertEquals(main.getString(R.string.resume_navigation), button.contentDescription)

        button.performClick()
        // This uses contains rather than lastOrNull, so announcements spoken after the resume
        // message do not fail the wait.
        waitFor("the resume to be spoken") { spoken().contains(main.getString(R.string.exploration_resumed)) }
        idle(250, 8)
        assertTrue(ExplorationService.isExplorationRunning())
        assertNotNull(notifications.getNotification(1))
    }
}
