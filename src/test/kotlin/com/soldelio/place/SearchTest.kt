package com.soldelio.place

import com.soldelio.AppRule
import com.soldelio.TestKit.launchSignedIn
import com.soldelio.TestKit.top
import com.soldelio.TestKit.waitFor
import com.soldelio.TestKit.withText
import com.soldelio.ui.PlaceInfoFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SearchTest {

    @get:Rule val app = AppRule()

    @Test
    fun typingSuggestsNearbyPlacesAndTheChosenOneOpens() {
        val main = launchSignedIn()
        PlaceTestKit.openSearch(main).setText("Farm")

        waitFor("the suggestion") { withText(main.window.decorView, "Farmacia Central") }.performClick()

        assertEquals("Farmacia Central", PlaceTestKit.shownPlace(main))
    }

    @Test
    fun anAddressThatNoPlaceIsNamedAfterOpensAsAPlaceOfItsOwn() {
        val main = launchSignedIn()
        PlaceTestKit.search(main, "Avenida del Puerto 30")

        assertEquals("Avenida del Puerto 30", PlaceTestKit.shownPlace(main))
        val place = (top(main) as PlaceInfoFragment).place!!
        assertEquals(39.4712, place.latitude, 1e-4)
        assertEquals(-0.37695, place.longitude, 1e-4)
    }
}
