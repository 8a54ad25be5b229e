/*
 * Opens a place's screen, rates it through the rating dialog, then checks both the record written
 * to the database and the rating summary on the same screen. The dialog is taken as Robolectric's
 * latest dialog once its title has text. The fourth star and a comment are entered, and the
 * positive button saves them. The checks then read the stored map and the summary views.
 */
package com.soldelio.place

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.soldelio.AppTest
import com.soldelio.R
import com.soldelio.TestKit.dbValue
import com.soldelio.TestKit.idle
import com.soldelio.TestKit.texts
import com.soldelio.TestKit.waitFor
import com.soldelio.ui.CustomRatingBar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog

@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RatingTest : AppTest() {

    @Test
    fun theStarsAndCommentGivenAreSavedAndSummed() {
        val screen = PlaceTestKit.openPlace("ayuntamiento")
        val rating = screen.findViewById<View>(R.id.rating)
        assertEquals("No ratings yet", rating.findViewById<TextView>(R.id.no_rating).text.toString())

        rating.performClick()
        val dialog = waitFor("the rating dialog") {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.findViewById<TextView>(R.id.title)?.text?.isNotEmpty() == true }
        }
        assertEquals("Rate Ayuntamiento de Puerto Alba", dialog.findViewById<TextView>(R.id.title)!!.text.toString())
        // The rating bar's children are its stars from index 0, so child 3 is the fourth star; the
        // stored value of 4 and the "4 stars" description both depend on that.
        dialog.findViewById<CustomRatingBar>(R.id.rating_bar)!!.getChildAt(3).performClick()
        dialog.findViewById<EditText>(R.id.rating_comment)!!.setText("Quick service at the registry.")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(500)

        // The user's entry under the place holds one map per rating; single() fails unless exactly
        // one rating was saved, so a duplicate save would break this line.
        val saved = (dbValue("ratings/ayuntamiento/demo-user") as Map<*, *>).values.single() as Map<*, *>
        assertEquals(4L, (saved["stars"] as Number).toLong())
        assertEquals("place", saved["type"])
        assertEquals("Quick service at the registry.", saved["comment"])
        val summary = rating.findViewById<TextView>(R.id.place_rating)
        // The summary's parent holds the label and the score as separate texts, read in layout
        // order.
        assertEquals(listOf("Place", ": 4.0/5.0"), texts(summary.parent as View))
        assertEquals("4 stars", summary.contentDescription.toString())
        assertEquals(View.GONE, rating.findViewById<View>(R.id.no_rating).visibility)
    }
}
