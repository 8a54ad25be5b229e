package com.soldelio.place

import android.app.Activity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.arlib.floatingsearchview.FloatingSearchView
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.place.PlaceTestKit.top
import com.soldelio.place.PlaceTestKit.waitFor
import com.soldelio.place.PlaceTestKit.withText
import com.soldelio.stubserver.ApiServer
import com.soldelio.ui.PlaceInfoFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SearchTest {

    @Before
    fun startBackends() {
        Starter.startBackends()
    }

    @After
    fun stopBackends() {
        ApiServer.stop()
    }

    private fun openSearch(main: Activity): EditText {
        main.findViewById<android.view.View>(R.id.menu_search_item_button).performClick()
        return waitFor("the search bar") { main.findViewById<FloatingSearchView>(R.id.floating_search_view) }
            .let { bar -> PlaceTestKit.views(bar).filterIsInstance<EditText>().first() }
    }

    private fun shownPlace(main: Activity): String = waitFor("the place's information") {
        (top(main) as? PlaceInfoFragment)?.view?.findViewById<TextView>(R.id.txt_place_name)?.text?.toString()?.ifEmpty { null }
    }

    @Test
    fun typingSuggestsNearbyPlacesAndTheChosenOneOpens() {
        val main = PlaceTestKit.launchSignedIn()
        openSearch(main).setText("Farm")

        waitFor("the suggestion") { withText(main.window.decorView, "Farmacia Central") }.performClick()

        assertEquals("Farmacia Central", shownPlace(main))
    }

    @Test
    fun anAddressThatNoPlaceIsNamedAfterOpensAsAPlaceOfItsOwn() {
        val main = PlaceTestKit.launchSignedIn()
        val query = openSearch(main)
        query.setText("Avenida del Puerto 30")
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)

        assertEquals("Avenida del Puerto 30", shownPlace(main))
        val place = (top(main) as PlaceInfoFragment).place!!
        assertEquals(39.4712, place.latitude, 1e-4)
        assertEquals(-0.37695, place.longitude, 1e-4)
    }
}
