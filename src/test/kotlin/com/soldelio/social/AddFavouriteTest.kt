/*
 * Adds a favourite through the Favourites tab's list of add methods. Item 1 takes the current GPS
 * fix: it passes the accuracy dialog and then the place edition form, and saves. The saved record
 * is then read back from favourites/demo-user and checked for its category attribute, its
 * coordinates, and main being reopened on the favourites section. Item 2 opens a typed-coordinates
 * form, which must reject a latitude that is only a minus sign and accept the input once both
 * fields are numbers. top(main) is read as the fragment currently shown, and every step waits for
 * it to change.
 */
package com.soldelio.social

import android.content.DialogInterface
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import com.soldelio.AppTest
import com.soldelio.R
import com.soldelio.TestKit.dbValue
import com.soldelio.TestKit.dialogShowing
import com.soldelio.TestKit.idle
import com.soldelio.TestKit.launchSignedIn
import com.soldelio.TestKit.locate
import com.soldelio.TestKit.top
import com.soldelio.TestKit.waitFor
import com.soldelio.social.SocialScreens.openTab
import com.soldelio.ui.AddFavouriteLatLngFragment
import com.soldelio.ui.ChooseFavouriteAddMethodFragment
import com.soldelio.ui.MainActivity
import com.soldelio.ui.PlaceEditionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class AddFavouriteTest : AppTest() {

    @Test
    fun theCurrentGpsLocationIsSavedAsAWorkFavourite() {
        val main = launchSignedIn()
        val methods = addMethods(main)
        // The user has walked on from where the app started to the office door.
        idle(2000)
        locate(39.4705, -0.3768, accuracy = 8f)
        // As these tests use the list, position 1 is the current location and position 2 is typed
        // coordinates.
        shadowOf(methods).performItemClick(1)
        // The fix is repeated after the click, so the location request the click starts also
        // receives it.
        locate(39.4705, -0.3768, accuracy = 8f)
        val title = main.getString(R.string.accuracy_dialog_title)
        waitFor("accuracy dialog") { dialogShowing(title) != null }
        (dialogShowing(title) as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("place edition") { top(main)?.view != null && top(main) is PlaceEditionFragment }

        val edition = top(main)!!.requireView()
        edition.findViewById<EditText>(R.id.name).setText("Office door")
        // Category position 2 must be saved as user_attribute work, as the assertion below checks.
        edition.findViewById<Spinner>(R.id.category).setSelection(2)
        idle(100)
        edition.findViewById<android.view.View>(R.id.save).performClick()

        val saved = waitForFavourite("Office door")
        assertEquals("work", saved["user_attribute"])
        // The 1e-6 degree tolerance absorbs rounding of the stored coordinates.
        assertEquals(39.4705, (saved["lat"] as Number).toDouble(), 1e-6)
        assertEquals(-0.3768, (saved["lng"] as Number).toDouble(), 1e-6)
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals(MainActivity.SECTION_FAVOURITES, next.getStringExtra(MainActivity.INTENT_SECTION_OPEN))
    }

    @Test
    fun typedCoordinatesAreTakenOnceTheyAreNumbers() {
        val main = launchSignedIn()
        shadowOf(addMethods(main)).performItemClick(2)
        waitFor("coordinates form") { (top(main) as? AddFavouriteLatLngFragment)?.view }
        val form = top(main)!!.requireView()
        // Only the sign typed so far: nothing is taken yet.
        form.findViewById<EditText>(R.id.latitude).setText("-")
        form.findViewById<EditText>(R.id.longitude).setText("-0.3768")
        form.findViewById<android.view.View>(R.id.button).performClick()
        // The idle gives the form time to move on if it had accepted the input. Still being on the
        // form afterwards shows the lone sign was rejected.
        idle(2000)
        assertTrue(top(main) is AddFavouriteLatLngFragment)

        form.findViewById<EditText>(R.id.latitude).setText("39.4705")
        form.findViewById<android.view.View>(R.id.button).performClick()
        waitFor("place edition") { top(main)?.view != null && top(main) is PlaceEditionFragment }
    }

    /** Favourites tab ▸ create: the list of ways to add a favourite. */
    private fun addMethods(main: MainActivity): ListView {
        openTab(main, R.id.bottom_fav)
        main.findViewById<android.view.View>(R.id.create_favourite_place).performClick()
        waitFor("add methods") { top(main) is ChooseFavouriteAddMethodFragment }
        // The add-method list is read from the top fragment's own view, once that fragment is the
        // chooser.
        return top(main)!!.requireView().findViewById(R.id.list)
    }

    private fun waitForFavourite(name: String): Map<*, *> {
        var found: Map<*, *>? = null
        waitFor("saved favourite $name") {
            // The favourite's key is not known to the test, so every favourite under the user is
            // scanned. Each favourite's title is a map whose default entry holds the name.
            found = (dbValue("favourites/demo-user") as Map<*, *>).values.filterIsInstance<Map<*, *>>()
                .firstOrNull { (it["title"] as? Map<*, *>)?.get("default") == name }
            found != null
        }
        // found is set inside the wait's block, so the !! relies on the wait having ended only
        // after the block returned true.
        return found!!
    }
}
