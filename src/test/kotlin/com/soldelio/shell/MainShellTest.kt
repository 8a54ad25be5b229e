/*
 * Exercises MainActivity's bottom bar and its ViewPager. Tapping a bar item must move the pager to
 * the matching page. The page indexes shift once a located country offers video calls. The
 * notifications tab carries a badge that counts unseen notifications. A section PendingIntent,
 * delivered as a new intent, selects that tab. launchMain idles after launch so the pager and bar
 * are populated before any tap.
 */
package com.soldelio.shell

import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager.widget.ViewPager
import com.soldelio.AppTest
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.TestKit.idle
import com.soldelio.TestKit.locate
import com.soldelio.TestKit.seed
import com.soldelio.TestKit.waitFor
import com.soldelio.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MainShellTest : AppTest() {

    private fun launchMain(): MainActivity {
        val main = Starter.launch() as MainActivity
        idle(500)
        return main
    }

    @Test
    fun theBottomBarSwitchesBetweenTheTabs() {
        val main = launchMain()
        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        // Local helper that clicks a bar item, idles, and then checks the pager index. The why
        // text becomes the assertion message.
        fun tap(item: Int, page: Int, why: String = "") {
            main.findViewById<View>(item).performClick()
            idle(300)
            assertEquals(why, page, pager.currentItem)
        }

        tap(R.id.bottom_fav, 1)
        // Settings sits at index 3 here and moves to index 4 once the video-call tab takes index
        // 3, so an item's page position is not fixed.
        tap(R.id.bottom_settings, 3, "settings is the fourth page while the country is unknown")
        assertEquals(R.id.bottom_settings, main.bottomNavigation!!.selectedItemId)

        // Located in Puerto Alba, Spain, which offers video assistance: the bar gains the video-call tab.
        locate(39.47010, -0.37786)
        // The tab's visibility changes after the location is processed, so the test waits for it
        // instead of checking straight away.
        waitFor("the video-call tab") { main.bottomNavigation!!.menu.findItem(R.id.bottom_videocalls).isVisible }
        tap(R.id.bottom_videocalls, 3)
        tap(R.id.bottom_settings, 4, "settings is the fifth page with the video-call tab")
    }

    @Test
    fun theNotificationsTabBadgeCountsTheUnseenNotifications() {
        val main = launchMain()
        val badge = main.bottomNavigation!!.getBadge(R.id.bottom_news)
        assertTrue("no badge on the notifications tab", badge != null && badge.isVisible)
        // The seeded user starts with two unseen notifications, so the badge must show 2.
        assertEquals(2, badge!!.number)

        // Marking one seeded notification as seen should drop the count to 1. The wait covers the
        // time the database change takes to reach the badge.
        seed("users/demo-user/notifications/notif-market/isSeen", true)
        waitFor("the badge to count one unseen notification") {
            main.bottomNavigation!!.getBadge(R.id.bottom_news)?.number == 1
        }
    }

    @Test
    fun aSectionPendingIntentOpensThatSection() {
        val main = launchMain()
        // send() fires the PendingIntent, and Robolectric records the started activity instead of
        // delivering it. The test therefore hands that intent to the running main screen itself
        // through callActivityOnNewIntent.
        MainActivity.makePendingIntentFor(main, MainActivity.SECTION_NOTIFICATIONS).send()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component?.className)

        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, intent)
        idle(300)
        // SECTION_NOTIFICATIONS must map to pager index 2 and to the news item in the bar.
        assertEquals(2, main.findViewById<ViewPager>(R.id.viewpager).currentItem)
        assertEquals(R.id.bottom_news, main.bottomNavigation!!.selectedItemId)
    }
}
