package com.soldelio.shell

import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager.widget.ViewPager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.stubserver.ApiServer
import com.soldelio.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainShellTest {

    @Before
    fun startBackends() {
        Starter.startBackends()
        FirebaseAuth.signIn("demo-user", "Demo User", "demo@example.org", true)
    }

    @After
    fun stopBackends() {
        ApiServer.stop()
    }

    private fun launchMain(): MainActivity {
        val main = Starter.launch() as MainActivity
        Screens.idle(500)
        return main
    }

    @Test
    fun theBottomBarSwitchesBetweenTheTabs() {
        val main = launchMain()
        val pager = main.findViewById<ViewPager>(R.id.viewpager)

        main.findViewById<View>(R.id.bottom_fav).performClick()
        Screens.idle(300)
        assertEquals(1, pager.currentItem)

        main.findViewById<View>(R.id.bottom_settings).performClick()
        Screens.idle(300)
        assertEquals("settings is the fourth page while the country is unknown", 3, pager.currentItem)
        assertEquals(R.id.bottom_settings, main.bottomNavigation!!.selectedItemId)

        // Located in Puerto Alba, Spain, which offers video assistance: the bar gains the video-call tab.
        Screens.locate(39.47010, -0.37786)
        Screens.waitFor("the video-call tab") { main.bottomNavigation!!.menu.findItem(R.id.bottom_videocalls).isVisible }
        main.findViewById<View>(R.id.bottom_videocalls).performClick()
        Screens.idle(300)
        assertEquals(3, pager.currentItem)
        main.findViewById<View>(R.id.bottom_settings).performClick()
        Screens.idle(300)
        assertEquals("settings is the fifth page with the video-call tab", 4, pager.currentItem)
    }

    @Test
    fun theNotificationsTabBadgeCountsTheUnseenNotifications() {
        val main = launchMain()
        val badge = main.bottomNavigation!!.getBadge(R.id.bottom_news)
        assertTrue("no badge on the notifications tab", badge != null && badge.isVisible)
        assertEquals(2, badge!!.number)

        FirebaseDatabase.getInstance().getReference("users/demo-user/notifications/notif-market/isSeen").setValue(true)
        Screens.waitFor("the badge to count one unseen notification") {
            main.bottomNavigation!!.getBadge(R.id.bottom_news)?.number == 1
        }
    }

    @Test
    fun aSectionPendingIntentOpensThatSection() {
        val main = launchMain()
        MainActivity.makePendingIntentFor(main, MainActivity.SECTION_NOTIFICATIONS).send()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component?.className)

        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, intent)
        Screens.idle(300)
        assertEquals(2, main.findViewById<ViewPager>(R.id.viewpager).currentItem)
        assertEquals(R.id.bottom_news, main.bottomNavigation!!.selectedItemId)
    }
}
