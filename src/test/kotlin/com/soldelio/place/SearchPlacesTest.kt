/*
 * Opens a venue's own room search from its information screen. It checks that a query matching
 * nothing shows the not-found text. It then checks that a query matching a single room opens that
 * room's information directly.
 */
package com.soldelio.place

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.arlib.floatingsearchview.FloatingSearchView
import com.soldelio.AppTest
import com.soldelio.R
import com.soldelio.TestKit.texts
import com.soldelio.TestKit.top
import com.soldelio.TestKit.views
import com.soldelio.TestKit.waitFor
import com.soldelio.ui.SearchPlacesFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SearchPlacesTest : AppTest() {

    /** Searches [text] in the venue's own search, opened from its information on [museum]. */
    private fun search(museum: Activity, text: String) {
        // The search bar is a FloatingSearchView whose editable field is a descendant view; the
        // first EditText among its descendants is the one typed into.
        val query = waitFor("the venue's search bar") {
            (top(museum) as? SearchPlacesFragment)?.view?.findViewById<FloatingSearchView>(R.id.floating_search_places_view)
        }.let { bar -> views(bar).filterIsInstance<EditText>().first() }
        query.setText(text)
        // Sending the search editor action submits the query as the keyboard's search key would.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test
    fun theOnlyRoomMatchingOpensAtOnce() {
        val museum = PlaceTestKit.openPlace("museo-mar")
        waitFor("the venue's search button") { museum.findViewById<View>(R.id.place_info_searcher_button)?.takeIf { it.isShown } }
            .performClick()
        // Nothing matching says so.
        search(museum, "cafetería")
        val notFound = waitFor("the not-found text") { top(museum)?.view?.findViewById<View>(R.id.search_places_result_text)?.takeIf { it.isShown } }
        assertEquals(listOf("No results found."), texts(notFound))

        search(museum, "barcos")
        // A single match is expected to skip any results list and show the room at once.
        assertEquals("Sala de los barcos", PlaceTestKit.shownPlace(museum))
    }
}
