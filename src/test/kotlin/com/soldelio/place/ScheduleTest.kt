/*
 * Walks from the events category to one event and then to its schedule. It checks that the
 * schedule has one tab per day, that each day's page lists that day's activities, and that an
 * activity's place opens its information. Each step polls the main activity's top fragment with
 * waitFor until the expected view is there. The current page's activities are read through the
 * pager's adapter, because the neighbouring pages are laid out too and would mix into a search
 * over the whole pager.
 */
package com.soldelio.place

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.soldelio.AppTest
import com.soldelio.R
import com.soldelio.TestKit.categoryRow
import com.soldelio.TestKit.rowOf
import com.soldelio.TestKit.launchSignedIn
import com.soldelio.TestKit.top
import com.soldelio.TestKit.views
import com.soldelio.TestKit.waitFor
import com.soldelio.TestKit.withText
import com.soldelio.ui.EventInfoFragment
import com.soldelio.ui.PlaceInfoFragment
import com.soldelio.ui.ScheduleByDayFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ScheduleTest : AppTest() {

    @Test
    fun anEventsScheduleHasATabPerDayListingThatDaysActivities() {
        val main = launchSignedIn()
        categoryRow(main, main.getString(R.string.events)).performClick()
        // The events list's row (a popup about a nearby event may show the same name).
        val row: View = waitFor("the market in the events") {
            // Starts at the view holding the name and climbs through its parents to the one whose
            // parent is a RecyclerView, which is the list row itself; while the top fragment has
            // no view the lambda returns null.
            generateSequence<View>(withText(top(main)?.view ?: return@waitFor null, "Puerto Alba Winter Market")) { it.parent as? View }
                .firstOrNull { it.parent is RecyclerView }
        }
        row.performClick()
        val event = waitFor("the event's information") { (top(main) as? EventInfoFragment)?.view?.findViewById<View>(R.id.see_schedule)?.takeIf { it.isShown && it.hasOnClickListeners() } }

        event.performClick()

        // The pager's adapter is filled once the days are known, so an adapter with no pages means
        // the schedule is not ready yet.
        val schedule = waitFor("the schedule") { (top(main) as? ScheduleByDayFragment)?.view?.takeIf { it.findViewById<ViewPager>(R.id.viewpager).adapter!!.count > 0 } }
        val tabs = schedule.findViewById<TabLayout>(R.id.tabs)
        assertEquals(3, tabs.tabCount)
        val pager = schedule.findViewById<ViewPager>(R.id.viewpager)
        // The day shown: the pager keeps the days beside it laid out too.
        fun activities() = (pager.adapter!!.instantiateItem(pager, pager.currentItem) as Fragment).view
            ?.let { views(it) }.orEmpty().filterIsInstance<TextView>()
            .filter { it.id == R.id.activity_title }.map { it.text.toString() }
        waitFor("the first day's activities") { activities().isNotEmpty() }
        assertEquals(listOf("Carol choir"), activities())

        // Index 1 is the second tab, the second day; the page switch is awaited by comparing the
        // whole list of titles.
        tabs.getTabAt(1)!!.select()
        waitFor("the second day's activities") { activities() == listOf("Puppet show for children") }

        // The puppet show's hall is looked up by no screen before: its name comes after the day pages exist.
        val place = waitFor("the activity's place") { (pager.adapter!!.instantiateItem(pager, pager.currentItem) as Fragment).view?.let { withText(it, "Sala de los barcos") } }
        rowOf(place).performClick()
        waitFor("the place's information") { top(main) is PlaceInfoFragment }
    }
}
