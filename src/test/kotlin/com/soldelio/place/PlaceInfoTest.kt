/*
 * Searches a name with a single match and checks the information screen that opens. It reads the
 * name, category, distance and direction, description and address, and checks that the map and
 * walking directions are shown. The wait needs both the rating shown and the distance text filled,
 * so the fields filled later are in place before they are read.
 */
package com.soldelio.place

import android.location.Location
import android.view.View
import android.widget.TextView
import com.soldelio.AppTest
import com.soldelio.R
import com.soldelio.TestKit.launchSignedIn
import com.soldelio.TestKit.top
import com.soldelio.TestKit.waitFor
import com.soldelio.ui.PlaceInfoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import kotlin.math.roundToInt

@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PlaceInfoTest : AppTest() {

    @Test
    fun aSearchWithOneMatchOpensThePlaceWithItsNameCategoryDistanceAndSections() {
        val main = launchSignedIn()
        PlaceTestKit.search(main, "Café Aurora")

        val info = waitFor("the place's information") {
            (top(main) as? PlaceInfoFragment)?.view?.takeIf {
                it.findViewById<View>(R.id.rating).isShown && it.findViewById<TextView>(R.id.txt_place_distance).text.isNotEmpty()
            }
        }
        fun text(id: Int) = info.findViewById<TextView>(id).text.toString()
        assertEquals("Café Aurora", text(R.id.txt_place_name))
        assertEquals("Café", text(R.id.txt_category))
        // Straight-line metres from the GPS fix to the place's point. distanceBetween writes the
        // result into the array's first slot.
        val metres = FloatArray(1).also { Location.distanceBetween(39.4700, -0.3772, 39.47015, -0.37785, it) }[0]
        // Measured to the edge of the place (8 m around its point), in steps of 10 m, toward the place (west).
        val shown = Regex("(\\d+) m, west").matchEntire(text(R.id.txt_place_distance))
        // The shown value may be up to 20 m below the rounded distance: up to 8 m for the edge and
        // up to 10 m more for rounding to a step. Here the distance is about 58 m, so the range is
        // 38..58, and 58 - 8 = 50 falls on a step inside it.
        assertTrue(text(R.id.txt_place_distance), shown != null && shown.groupValues[1].toInt() in (metres.roundToInt() - 20)..metres.roundToInt())
        assertEquals("Café con terraza en la calle Mayor.", info.findViewById<View>(R.id.description).findViewById<TextView>(R.id.text).text.toString())
        assertEquals("Calle Mayor 3", info.findViewById<View>(R.id.address).findViewById<TextView>(R.id.text2).text.toString())
        assertTrue(info.findViewById<View>(R.id.map).isShown)
        assertTrue(info.findViewById<View>(R.id.directions_walk).isShown)
    }
}
