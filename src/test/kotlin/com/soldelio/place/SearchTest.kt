/*
 * Covers the main search. Typed letters bring suggestions that open the chosen place, and a
 * searched address that no place is named after opens as a place of its own at that address's
 * coordinates.
 */
package com.soldelio.place

import com.soldelio.AppTest
import com.soldelio.TestKit.launchSignedIn
import com.soldelio.TestKit.top
import com.soldelio.TestKit.waitFor
import com.soldelio.TestKit.withText
import com.soldelio.ui.PlaceInfoFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SearchTest : AppTest() {

    @Test
    fun typingSuggestsNearbyPlacesAndTheChosenOneOpens() {
        val main = launchSignedIn()
        PlaceTestKit.openSearch(main).setText("Farm")

        // The suggestion is looked up by its text anywhere in the window's views.
        waitFor("the suggestion") { withText(main.window.decorView, "Farmacia Central") }.performClick()

        assertEquals("Farmacia Central", PlaceTestKit.shownPlace(main))
    }

    @Test
    fun anAddressThatNoPlaceIsNamedAfterOpensAsAPlaceOfItsOwn() {
        val main = launchSignedIn()
        PlaceTestKit.search(main, "Avenida del Puerto 30")

        assertEquals("Avenida del Puerto 30", PlaceTestKit.shownPlace(main))
        val place = (top(main) as PlaceInfoFragment).place!!
        // A tolerance of 1e-4 degrees is about 11 metres of latitude, so the looked-up point must
        // land near the expected coordinates, not exactly on them.
        assertEquals(39.4712, place.latitude, 1e-4)
        assertEquals(-0.37695, place.longitude, 1e-4)
    }
}
