package com.soldelio.social

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.social.SocialScreens.dbValue
import com.soldelio.social.SocialScreens.locate
import com.soldelio.social.SocialScreens.openTab
import com.soldelio.social.SocialScreens.rows
import com.soldelio.social.SocialScreens.top
import com.soldelio.social.SocialScreens.waitUntil
import com.soldelio.stubserver.ApiServer
import com.soldelio.ui.NotificationDetailDialog
import com.soldelio.ui.NotificationsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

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
    fun theInboxListsNotificationsAndTheTownsNewsNewestFirstAndReadingOneMarksItSeen() {
        SocialScreens.lastSessionIn("Costa Clara", "Puerto Alba")
        val main = Starter.launch()
        locate(39.4700, -0.3772)
        openTab(main, R.id.bottom_news)
        val list = main.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil(30000, "notifications and news") { list.adapter?.itemCount == 7 }

        val read = main.getString(R.string.notification_seen)
        val new = main.getString(R.string.notification_not_seen)
        assertEquals(listOf(
            "$new.Remote assistance credit added",
            "$new.Bus 3 runs until 22:30 on weekdays",
            "$new.The Winter Market is open",
            "$new.The Winter Market opens in Parque de los Olmos",
            "$read.Welcome to Puerto Alba",
            "$read.Sea Museum adds audio descriptions",
            "$read.New tactile paving on Calle Mayor"),
            rows(list).map { it.findViewById<TextView>(R.id.text1).contentDescription.toString() })

        rows(list)[1].performClick()
        waitUntil(what = "the news") { (top(main, NotificationsFragment::class.java) as? NotificationDetailDialog)?.view != null }
        val detail = top(main, NotificationsFragment::class.java)!!.requireView()
        waitUntil(what = "the news text") { detail.findViewById<TextView>(R.id.title).text.isNotEmpty() }
        assertEquals("Bus 3 runs until 22:30 on weekdays", detail.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("Bus line 3 between the bus station and Calle del Olmo now runs every 15 minutes until 22:30 from Monday to Friday.",
            detail.findViewById<TextView>(R.id.body).text.toString())
        assertEquals(true, dbValue("users/demo-user/news/news-bus-line-3"))
    }

    @Test
    fun aNotificationOpensWithItsTextAndPropertiesAndIsMarkedSeen() {
        SocialScreens.lastSessionIn("Costa Clara", "Puerto Alba")
        val main = Starter.launch()
        locate(39.4700, -0.3772)
        openTab(main, R.id.bottom_news)
        val list = main.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil(30000, "notifications and news") { list.adapter?.itemCount == 7 }

        rows(list).first { it.findViewById<TextView>(R.id.text1).text == "The Winter Market is open" }.performClick()
        waitUntil(what = "the notification") { (top(main, NotificationsFragment::class.java) as? NotificationDetailDialog)?.view != null }
        val detail = top(main, NotificationsFragment::class.java)!!.requireView()
        waitUntil(what = "the notification's properties") { SocialScreens.texts(detail).contains("Every day, 10:00 to 21:00") }
        assertEquals(listOf("The Winter Market is open",
            "Visit the Winter Market in Parque de los Olmos every day until 6 January.",
            "Opening hours", "Every day, 10:00 to 21:00", "Phone", "+34 900 000 000"), SocialScreens.texts(detail))
        assertEquals(true, dbValue("users/demo-user/notifications/notif-market/isSeen"))
    }
}
