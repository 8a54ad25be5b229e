/*
 * Checks that turning Food off on the filter screen's first page is saved for slow movement only.
 * Afterward, the exploration service's filter must hold back a cafe when standing still, yet let
 * it through at high speed, and always let the pharmacy through. The places are fetched straight
 * from the API server so the filter judges the same data the app uses.
 */
package com.soldelio.nearby

import android.location.Location
import android.view.View
import android.widget.CheckedTextView
import com.soldelio.AppTest
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.TestKit.top
import com.soldelio.TestKit.waitFor
import com.soldelio.TestKit.withText
import com.soldelio.data.place.PlaceCategory
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.SoldelioApp
import com.soldelio.lib.exploration.announce.AnnouncementContext
import com.soldelio.lib.exploration.announce.PlaceVoiceAnnouncement
import com.soldelio.lib.exploration.announce.filter.CategoryVoiceAnnouncementsFilter.PolicyType
import com.soldelio.lib.exploration.mode.HighSpeedMode
import com.soldelio.lib.exploration.mode.StaticMode
import com.soldelio.ui.BaseLzActivity
import com.soldelio.ui.CategoryFilterFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
class CategoryFilterTest : AppTest() {

    @Test
    fun switchingFoodOffWhileWalkingSilencesCafesOnlyAtSlowSpeed() {
        val main = Starter.launch()
        waitFor("the filter button") { main.findViewById<View>(R.id.menu_action_filter_button) }.performClick()
        val screen = waitFor("the filter screen") { top(main) as? CategoryFilterFragment }
        val food = waitFor("the slow tab's Food row") {
            // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
            // this is the page at position 0.
            screen.childFragmentManager.findFragmentByTag("android:switcher:${R.id.pager}:0")?.view
                ?.let { withText(it, main.getString(R.string.lz_food)) as? CheckedTextView }
        }
        // Food starts switched on, so the click must turn it off.
        assertTrue(food.isChecked)
        food.performClick()
        assertFalse(food.isChecked)

        val filter = (main as BaseLzActivity).expService!!.getCategoryFilter()
        // execute() runs the request on this thread and waits for the answer.
        val places = (main.application as SoldelioApp).api.places(39.4700, -0.3778).execute().body()!!.result
        val cafe = PlaceVoiceAnnouncement(null, places.first { it.id == "cafe-aurora" })
        val pharmacy = PlaceVoiceAnnouncement(null, places.first { it.id == "farmacia-central" })
        val here = Location("gps").apply { latitude = 39.4700; longitude = -0.3778 }
        // The same cafe is judged standing still and at high speed. Only the slow policy was
        // changed, so it is held back in the first case and passes in the second.
        assertFalse(filter.passes(cafe, AnnouncementContext(here, StaticMode.getInstance())))
        assertTrue(filter.passes(pharmacy, AnnouncementContext(here, StaticMode.getInstance())))
        assertTrue(filter.passes(cafe, AnnouncementContext(here, HighSpeedMode.getInstance())))
        // The change is saved in the preferences under the slow policy.
        assertFalse(LzPreferences(main).getExplorationCategoryFilter(PolicyType.SLOW, PlaceCategory.Food))
    }
}
