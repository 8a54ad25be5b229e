/*
 * Walks through a venue's tour on a fixed phone-sized configuration. From the museum's place
 * screen, the tour button opens the tour's info, whose texts and two listed places are checked.
 * Tapping a place starts TourHolderActivity, which the test builds itself from the started Intent.
 * There, the next control opens a NextStepDialogFragment with the way to the next stop, which is
 * also spoken. Confirming that dialog moves the tour to the second place.
 */
package com.soldelio.tour

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.AppTest
import com.soldelio.R
import com.soldelio.TestKit.fragment
import com.soldelio.TestKit.rowOf
import com.soldelio.TestKit.seed
import com.soldelio.TestKit.spoken
import com.soldelio.TestKit.top
import com.soldelio.TestKit.waitFor
import com.soldelio.TestKit.withText
import com.soldelio.place.PlaceTestKit
import com.soldelio.ui.NextStepDialogFragment
import com.soldelio.ui.PlaceInfoFragment
import com.soldelio.ui.TourContainerFragment
import com.soldelio.ui.TourHolderActivity
import com.soldelio.ui.TourInfoFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class TourTest : AppTest() {

    @Test
    fun aVenuesTourShowsItsInfoAndAManualTourStepsToTheNextPlace() {
        // The button opens the venue's first tour; the museum keeps one so the tour opened is known.
        seed("tours/tour-museo-barcos", null)
        val screen = PlaceTestKit.openPlace("museo-mar")
        // The button must be both shown and wired to a click listener, so the click below is not
        // lost.
        val button = waitFor("the tour button") {
            (top(screen) as? PlaceInfoFragment)?.view?.findViewById<View>(R.id.tour_button)?.takeIf { it.isShown && it.hasOnClickListeners() }
        }

        button.performClick()

        val info = waitFor("the tour's places") {
            (top(screen) as? TourInfoFragment)?.view?.takeIf { it.findViewById<TextView>(R.id.tour_n_places).text.isNotEmpty() }
        }
        // A local helper that reads a TextView in the info view as a plain string.
        fun text(id: Int) = info.findViewById<TextView>(id).text.toString()
        assertEquals("Full visit of the Sea Museum", text(R.id.tour_name))
        assertEquals("From the entrance through the shop and up to the boats room, with audio at every stop.", text(R.id.tour_description))
        // The duration shows the bare number after its label, with no unit.
        assertEquals("Duration: 45", text(R.id.tour_duration))
        assertEquals("2 places", text(R.id.tour_n_places))
        val list = info.findViewById<RecyclerView>(R.id.places_recycler_view)
        val shop = waitFor("the listed places") { withText(list, "Tienda del museo") }
        // The first place was already waited for, so the list is bound; !! fails the test if the
        // second place is missing.
        withText(list, "Sala de los barcos")!!

        // rowOf gives the row that holds the text, and that row's click starts the tour.
        rowOf(shop).performClick()

        // Robolectric only records the start of the new activity, so the test takes its Intent and
        // builds TourHolderActivity from it.
        val started = waitFor("the tour screen to start") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        assertEquals(TourHolderActivity::class.java.name, started.component?.className)
        val tourScreen = Robolectric.buildActivity(TourHolderActivity::class.java, started).setup().get()
        val container = waitFor("the tour") { fragment<TourContainerFragment>(tourScreen) }
        // Reads the place name from the fragment the container shows now; the result is null while
        // that fragment has no view.
        fun stepName() = container.currentPlaceFragment?.view?.findViewById<TextView>(R.id.txt_place_name)?.text?.toString()
        waitFor("the first stop") { stepName() == "Tienda del museo" }
        val next = waitFor("the next control") {
            container.currentPlaceFragment?.view?.findViewById<View>(R.id.next_tour_item)?.takeIf { it.isShown && it.hasOnClickListeners() }
        }

        next.performClick()

        // In this manual tour the next control does not advance at once. It opens a dialog with
        // the way to the next stop.
        val dialog = waitFor("the way to the next stop") { (container.nextInstructionDialog as? NextStepDialogFragment)?.dialog as? AlertDialog }
        val instruction = "Walk to Sala de los barcos."
        // The same instruction must also be among the texts that were spoken.
        waitFor("the spoken way") { spoken().contains(instruction) }
        // Confirming the dialog moves the tour on to the second stop.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the second stop") { stepName() == "Sala de los barcos" }
    }
}
