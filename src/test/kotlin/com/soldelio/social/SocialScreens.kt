/*
 * Helpers shared by the social tests. They open a bottom tab, read a RecyclerView's rows after
 * forcing a layout, and find the single accessible place once its category text is bound. They
 * also write the last region and city into the app preferences before the app is launched.
 */
package com.soldelio.social

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.R
import com.soldelio.TestKit.idle
import com.soldelio.TestKit.layOut
import com.soldelio.TestKit.openCategory
import com.soldelio.TestKit.waitFor
import org.robolectric.RuntimeEnvironment

/** Small drivers for the social screens: tabs, lists, the accessible places and the town of an earlier session. */
object SocialScreens {

    /** Taps the bottom-bar item [itemId]. */
    fun openTab(activity: Activity, itemId: Int) {
        activity.findViewById<View>(itemId).performClick()
        // Runs the work the click posted, so the caller finds the new tab's views in place.
        idle(0)
    }

    /** Lays out [list] and returns the item views it shows. */
    fun rows(list: RecyclerView): List<View> {
        // The list is given a 1080 by 4000 size before its children are read. Rows that fall past
        // that height are not bound, so they are not returned.
        layOut(list, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The row of the one institution the accessible places list, once it shows its category. */
    fun accessiblePlace(main: Activity): View {
        val list = openCategory(main, main.getString(R.string.accessible_locations), R.id.institutions_recycler)
        // single fails unless exactly one row is shown, and takeIf keeps the wait going until that
        // row's text2 is filled.
        return waitFor("the category name") { rows(list).single().takeIf { it.findViewById<TextView>(R.id.text2).text.isNotEmpty() } }
    }

    /** The town the app last placed the user in (kept in its preferences), as after an earlier session there. */
    fun lastSessionIn(region: String, city: String) {
        val prefs = com.soldelio.lib.LzPreferences(RuntimeEnvironment.getApplication())
        prefs.setCurrentRegion(region)
        prefs.setCurrentCity(city)
    }
}
