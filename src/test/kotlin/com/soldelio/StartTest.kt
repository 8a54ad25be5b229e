/*
 * Checks that a signed-in launch ends on MainActivity with the exploration tab selected. The
 * launch goes through Starter.launch, and the test requires the exploration categories list to
 * have at least one item.
 */
package com.soldelio

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.soldelio.LaunchApp.Starter
import com.soldelio.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The splash leads signed out to Welcome (shell.SignInTest follows it), signed in to Main. */
class StartTest : AppTest() {

    @Test
    fun signedInTheSplashLeadsToMainOnTheExplorationTab() {
        val screen = Starter.launch()
        assertTrue("ended on ${screen.javaClass.name}", screen is MainActivity)
        // Page 0 of the view pager is the exploration tab.
        assertEquals(0, screen.findViewById<ViewPager>(R.id.viewpager).currentItem)
        val categories = screen.findViewById<RecyclerView>(R.id.exploration_categories_recycler_view)
        assertTrue(categories.adapter!!.itemCount > 0)
    }
}
