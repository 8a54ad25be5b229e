/*
 * Feeds data messages to the app's Firebase messaging service and checks where each one ends up.
 * With no activity running, a message with save set to 1 becomes a tray notification and is stored
 * in the database as unseen. Its tap Intent opens MainActivity on the notifications section, which
 * shows the message, lists it in the inbox and clears it from the tray. With the app open, a
 * message shows as an in-app dialog and never reaches the tray. Both tests go through deliver,
 * which runs the service off the main thread while draining the main looper.
 */
package com.soldelio.social

import android.app.NotificationManager
import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.firebase.messaging.RemoteMessage
import com.soldelio.AppTest
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.TestKit.dbValue
import com.soldelio.TestKit.dialogShowing
import com.soldelio.TestKit.texts
import com.soldelio.TestKit.waitFor
import com.soldelio.lib.MyFirebaseMessagingService
import com.soldelio.lib.exploration.ExplorationService
import com.soldelio.lib.routing.RoutingService
import com.soldelio.social.SocialScreens.rows
import com.soldelio.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PushNotificationsTest : AppTest() {

    @Test
    fun aPushWhileTheAppIsClosedGoesToTheTrayAndOpensTheNotificationsSection() {
        val app = RuntimeEnvironment.getApplication()
        // deliver needs MyFirebaseMessagingService.getInstance() to be non-null, so the
        // permissions are granted and the services bound here without launching any activity.
        shadowOf(app).grantPermissions(*Starter.PERMISSIONS)
        Starter.bindServices(ExplorationService::class.java, MyFirebaseMessagingService::class.java, RoutingService::class.java)
        // This message carries save set to 1. The checks below expect it stored both under the
        // user's notifications and in the shared notifications node.
        deliver(RemoteMessage.Builder("sender").setMessageId("m-1")
            .addData("id", "push-ramp").addData("title", "Ramp closed")
            .addData("body", "The ramp at the town hall is closed today.").addData("save", "1").build())

        // single fails the test if the tray holds no notification with this title, or more than
        // one.
        val pushed = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
            .single { shadowOf(it).contentTitle?.toString() == "Ramp closed" }
        assertEquals("The ramp at the town hall is closed today.", shadowOf(pushed).contentText.toString())
        assertEquals("soldelio_notifications", pushed.group)
        // The message is saved as unseen under the user, and its title is kept under the shared
        // notifications node keyed by the id given in the data.
        assertEquals(false, dbValue("users/demo-user/notifications/push-ramp/isSeen"))
        assertEquals("Ramp closed", dbValue("notifications/push-ramp/title"))

        // savedIntent is the Intent wrapped in the PendingIntent, so the test can build the same
        // activity that a tap would start.
        val tapped = shadowOf(pushed.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tapped.component?.className)
        // The section extra is what sends MainActivity to its notifications page rather than its
        // default one.
        assertEquals(MainActivity.SECTION_NOTIFICATIONS, tapped.getStringExtra(MainActivity.INTENT_SECTION_OPEN))
        val main = Robolectric.buildActivity(MainActivity::class.java, tapped).setup().get()
        waitFor("the message in the app") { dialogShowing("The ramp at the town hall is closed today.") != null }
        // Page 2 of the pager is the notifications section named by the extra.
        assertEquals(2, main.findViewById<ViewPager>(R.id.viewpager).currentItem)
        val inbox = main.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the saved notification in the inbox") {
            rows(inbox).any { it.findViewById<TextView>(R.id.text1).text == "Ramp closed" }
        }
        // Once the message has been opened in the app, its tray entry is gone.
        assertTrue(shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
            .none { shadowOf(it).contentTitle?.toString() == "Ramp closed" })
    }

    @Test
    fun aPushWhileTheAppIsOpenShowsADialogInTheApp() {
        val main = Starter.launch()
        // This message has no save key, so the checks cover only the dialog and the tray.
        deliver(RemoteMessage.Builder("sender").setMessageId("m-2")
            .addData("id", "push-bus").addData("title", "Bus 3 delayed")
            .addData("body", "Line 3 runs ten minutes late.").build())

        waitFor("the in-app dialog") { dialogShowing("Bus 3 delayed") != null }
        assertTrue(texts(dialogShowing("Bus 3 delayed")!!.window!!.decorView).contains("Line 3 runs ten minutes late."))
        val tray = shadowOf(main.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // While the app is open, the message is shown only in the dialog and is not posted to the
        // tray.
        assertTrue(tray.none { shadowOf(it).contentTitle?.toString() == "Bus 3 delayed" })
    }

    /** Hands the message to the app's messaging service on a worker thread, as Firebase Cloud Messaging does. */
    private fun deliver(message: RemoteMessage) {
        val worker = Thread { MyFirebaseMessagingService.getInstance()!!.onMessageReceived(message) }
        worker.start()
        // A plain join would block any work the worker posts to the main thread. So the main
        // looper is drained, and the worker re-checked every 20 ms, until it ends.
        while (worker.isAlive) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            worker.join(20)
        }
        // One last drain runs whatever the worker posted just before it ended.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }
}
