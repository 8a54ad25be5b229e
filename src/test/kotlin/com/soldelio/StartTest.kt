package com.soldelio

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.soldelio.LaunchApp.Starter
import com.soldelio.stubserver.ApiServer
import com.soldelio.ui.MainActivity
import com.soldelio.ui.WelcomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun startBackends() {
        FirebaseAuth.reset()
        FirebaseDatabase.reset()
        Starter.startBackends()
    }

    @After
    fun stopBackends() {
        ApiServer.stop()
    }

    @Test
    fun signedOutTheSplashLeadsToWelcome() {
        val screen = Starter.launch()
        assertTrue("ended on ${screen.javaClass.name}", screen is WelcomeActivity)
        assertEquals("com.firebase.ui.auth.action.SIGN_IN", Starter.lastOutsideIntent?.action)
    }

    @Test
    fun signedInTheSplashLeadsToMainOnTheExplorationTab() {
        FirebaseAuth.signIn("demo-user", "Demo User", "demo@example.org", true)
        val screen = Starter.launch()
        assertTrue("ended on ${screen.javaClass.name}", screen is MainActivity)
        assertEquals(0, screen.findViewById<ViewPager>(R.id.viewpager).currentItem)
        val categories = screen.findViewById<RecyclerView>(R.id.exploration_categories_recycler_view)
        assertTrue(categories.adapter!!.itemCount > 0)
    }
}
