/*
 * Checks that the accessible places category lists the town's verified institution, with its
 * category in text2. Tapping the row must open InstitutionProfileFragment.
 */
package com.soldelio.social

import android.widget.TextView
import com.soldelio.AppTest
import com.soldelio.R
import com.soldelio.TestKit.launchSignedIn
import com.soldelio.TestKit.top
import com.soldelio.TestKit.waitFor
import com.soldelio.social.SocialScreens.accessiblePlace
import com.soldelio.ui.InstitutionProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Test

class InstitutionsTest : AppTest() {

    @Test
    fun theAccessiblePlacesCategoryListsTheVerifiedInstitutionsOfTheTown() {
        val main = launchSignedIn()
        val row = accessiblePlace(main)
        assertEquals("Ayuntamiento de Puerto Alba", row.findViewById<TextView>(R.id.text1).text.toString())
        assertEquals("Public services", row.findViewById<TextView>(R.id.text2).text.toString())

        row.performClick()
        waitFor("institution profile") { top(main) is InstitutionProfileFragment }
    }
}
