/*
 * Opens places through PlaceTestKit.openPlace and checks rows of their information screen. These
 * are the opening hours row and its week list, the phone and website rows firing dial and view
 * intents, and a service row listing the places that offer it. row() waits for a view with the
 * given text and takes its row through rowOf, so clicks reach the row itself.
 */
package com.soldelio.place

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.AppTest
import com.soldelio.R
import com.soldelio.TestKit.idle
import com.soldelio.TestKit.rowOf
import com.soldelio.TestKit.top
import com.soldelio.TestKit.waitFor
import com.soldelio.TestKit.withText
import com.soldelio.ui.OpeningHoursFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import java.util.Calendar

@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PlaceDetailsTest : AppTest() {

    /** The row of a list on screen that shows [text]. */
    private fun row(screen: Activity, text: String): View = rowOf(waitFor("the row $text") { withText(screen.window.decorView, text) })

    @Test
    fun theHoursRowOpensTheWeek() {
        val screen = PlaceTestKit.openPlace("ayuntamiento")
        val hours = screen.findViewById<View>(R.id.opening_hours)
        // Open Monday to Friday: today's hours, or closed at the weekend.
        val weekend = Calendar.getInstance()[Calendar.DAY_OF_WEEK] in listOf(Calendar.SATURDAY, Calendar.SUNDAY)
        assertEquals(if (weekend) "Closed" else "09:00-14:00", hours.findViewById<TextView>(R.id.text2).text.toString())

        hours.performClick()

        val week = waitFor("the week's hours") {
            (top(screen) as? OpeningHoursFragment)?.view?.findViewById<RecyclerView>(R.id.list_items)?.takeIf { it.isShown && it.childCount > 0 }
        }
        // The rows on screen, then those after scrolling to the end of the week.
        fun rows() = (0 until week.childCount).map { week.getChildAt(it) }
            .map { it.findViewById<TextView>(R.id.text1).text.toString() to it.findViewById<TextView>(R.id.text2).text.toString() }
        // LinkedHashSet keeps first-seen order and drops rows shown both before and after
        // scrolling, so overlap between the two views does not repeat a day.
        val shown = LinkedHashSet(rows())
        week.scrollToPosition(week.adapter!!.itemCount - 1)
        idle()
        shown += rows()
        // Only the five weekdays with their hours are expected as rows.
        assertEquals(listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday").map { it to "09:00-14:00" }, shown.toList())
    }

    @Test
    fun thePhoneRowDialsAndTheWebsiteRowOpensTheBrowser() {
        // Registers a handler before launch so an activity answers ACTION_DIAL for tel links.
        PlaceTestKit.installAppFor(Intent.ACTION_DIAL, "tel")
        val screen = PlaceTestKit.openPlace("ayuntamiento")
        val app = shadowOf(RuntimeEnvironment.getApplication())

        row(screen, "Phone").performClick()
        // nextStartedActivity hands out started intents in order, so each click is checked against
        // the intent it fired.
        val dial = app.nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+34 900 000 000", dial.dataString)

        row(screen, "Website").performClick()
        val browse = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browse.action)
        assertEquals("https://puertoalba.example", browse.dataString)
    }

    @Test
    fun aServiceListsThePlacesOfferingIt() {
        val screen = PlaceTestKit.openPlace("museo-mar")

        row(screen, "Information desk").performClick()

        waitFor("the shop in the list") { withText(screen.window.decorView, "Tienda del museo") }
    }
}
