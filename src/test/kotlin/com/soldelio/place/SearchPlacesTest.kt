package com.soldelio.place

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.arlib.floatingsearchview.FloatingSearchView
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.place.PlaceTestKit.top
import com.soldelio.place.PlaceTestKit.waitFor
import com.soldelio.stubserver.ApiServer
import com.soldelio.ui.PlaceInfoFragment
import com.soldelio.ui.SearchPlacesFragment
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
class SearchPlacesTest {

    @Before
    fun startBackends() {
        Starter.startBackends()
    }

    @After
    fun stopBackends() {
        ApiServer.stop()
    }

    private fun searchInTheMuseum(text: String): Activity {
        PlaceTestKit.launchSignedIn()
        val museum = PlaceTestKit.openPlace("museo-mar")
        waitFor("the venue's search button") { museum.findViewById<View>(R.id.place_info_searcher_button)?.takeIf { it.isShown } }
            .performClick()
        val query = waitFor("the venue's search bar") {
            (top(museum) as? SearchPlacesFragment)?.view?.findViewById<FloatingSearchView>(R.id.floating_search_places_view)
        }.let { bar -> PlaceTestKit.views(bar).filterIsInstance<EditText>().first() }
        query.setText(text)
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        return museum
    }

    @Test
    fun theOnlyRoomMatchingOpensAtOnce() {
        val museum = searchInTheMuseum("barcos")

        val name = waitFor("the room's information") {
            (top(museum) as? PlaceInfoFragment)?.view?.findViewById<TextView>(R.id.txt_place_name)?.text?.toString()?.ifEmpty { null }
        }
        assertEquals("Sala de los barcos", name)
    }

    @Test
    fun nothingMatchingSaysSo() {
        val museum = searchInTheMuseum("cafetería")

        val search = top(museum) as SearchPlacesFragment
        val notFound = waitFor("the not-found text") { search.view?.findViewById<View>(R.id.search_places_result_text)?.takeIf { it.isShown } }
        assertEquals(listOf("No results found."), PlaceTestKit.texts(notFound))
    }
}
