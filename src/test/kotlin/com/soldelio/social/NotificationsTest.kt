/*
 * Checks the news tab's inbox for a user whose last session was in Puerto Alba. The test waits for
 * all seven rows, then checks their order and seen state in one list comparison. It opens a town
 * news item and then a notification, each in a NotificationDetailDialog. After each one, it reads
 * the database to confirm that opening the item recorded it as seen. The second dialog is told
 * apart from the first by its view, so the test never reads the news dialog a second time.
 */
package com.soldelio.social

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.AppTest
import com.soldelio.R
import com.soldelio.TestKit.dbValue
import com.soldelio.TestKit.launchSignedIn
import com.soldelio.TestKit.texts
import com.soldelio.TestKit.top
import com.soldelio.TestKit.waitFor
import com.soldelio.social.SocialScreens.lastSessionIn
import com.soldelio.social.SocialScreens.openTab
import com.soldelio.social.SocialScreens.rows
import com.soldelio.ui.NotificationDetailDialog
import org.junit.Assert.assertEquals
import org.junit.Test

class NotificationsTest : AppTest() {

    @Test
    fun theInboxListsNotificationsAndTheTownsNewsNewestFirstAndReadingOneMarksItSeen() {
        // The town is written to the preferences before launchSignedIn, so the app starts in
        // Puerto Alba, the town whose news the list below expects.
        lastSessionIn("Costa Clara", "Puerto Alba")
        val main = launchSignedIn()
        openTab(main, R.id.bottom_news)
        val list = main.findViewById<RecyclerView>(R.id.recycler_view)
        // The wait ends only when both sources have loaded: the user's notifications and the
        // town's news make seven rows in all.
        waitFor("notifications and news", 30) { list.adapter?.itemCount == 7 }

        val read = main.getString(R.string.notification_seen)
        val new = main.getString(R.string.notification_not_seen)
        // Each row's content description is the seen or unseen label, a dot, then the title. This
        // one comparison therefore checks order, state and text together: the four unseen items
        // come first, ahead of the three seen ones.
        assertEquals(listOf(
            "$new.Remote assistance credit added",
            "$new.Bus 3 runs until 22:30 on weekdays",
            "$new.The Winter Market is open",
            "$new.The Winter Market opens in Parque de los Olmos",
            "$read.Welcome to Puerto Alba",
            "$read.Sea Museum adds audio descriptions",
            "$read.New tactile paving on Calle Mayor"),
            rows(list).map { it.findViewById<TextView>(R.id.text1).contentDescription.toString() })

        // Row 1 is the bus news, which is still unseen before this click.
        rows(list)[1].performClick()
        waitFor("the news") { (top(main) as? NotificationDetailDialog)?.view != null }
        val detail = top(main)!!.requireView()
        // The dialog can be on top before its text is bound, so the test waits for a non-empty
        // title before reading it.
        waitFor("the news text") { detail.findViewById<TextView>(R.id.title).text.isNotEmpty() }
        assertEquals("Bus 3 runs until 22:30 on weekdays", detail.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("Bus line 3 between the bus station and Calle del Olmo now runs every 15 minutes until 22:30 from Monday to Friday.",
            detail.findViewById<TextView>(R.id.body).text.toString())
        // Opening news stores true under the user's news node, keyed by the news id. A
        // notification instead sets isSeen under its own node, as the last check shows.
        assertEquals(true, dbValue("users/demo-user/news/news-bus-line-3"))

        // Back in the inbox, a notification opens with its text and properties and is marked seen.
        main.onBackPressed()
        // The list is looked up again rather than reusing list. It must be shown and hold its
        // seven rows before the next row is clicked.
        val inbox = waitFor("the inbox") { main.findViewById<RecyclerView>(R.id.recycler_view)?.takeIf { it.isShown && it.adapter?.itemCount == 7 } }
        rows(inbox).first { it.findViewById<TextView>(R.id.text1).text == "The Winter Market is open" }.performClick()
        // The news dialog's view can still be on top, so the wait accepts only a view other than
        // detail.
        waitFor("the notification") { (top(main) as? NotificationDetailDialog)?.view?.takeIf { it !== detail } }
        val notification = top(main)!!.requireView()
        // The property rows are part of the expected texts, so the test waits until one of their
        // values is present.
        waitFor("the notification's properties") { texts(notification).contains("Every day, 10:00 to 21:00") }
        // The texts come out as title and body, followed by each property's label and value in
        // pairs.
        assertEquals(listOf("The Winter Market is open",
            "Visit the Winter Market in Parque de los Olmos every day until 6 January.",
            "Opening hours", "Every day, 10:00 to 21:00", "Phone", "+34 900 000 000"), texts(notification))
        assertEquals(true, dbValue("users/demo-user/notifications/notif-market/isSeen"))
    }
}
