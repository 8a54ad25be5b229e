/*
 * Opens the Public services category and checks that its institution list shows exactly one row,
 * with the town hall's name in text1. Tapping that row must open InstitutionProfileFragment.
 */
package com.soldelio.social

import android.widget.TextView
import com.soldelio.AppTest
import com.soldelio.R
import com.soldelio.TestKit.launchSignedIn
import com.soldelio.TestKit.openCategory
import com.soldelio.TestKit.top
import com.soldelio.TestKit.waitFor
import com.soldelio.social.SocialScreens.rows
import com.soldelio.ui.CategoryInstitutionsFragment
import com.soldelio.ui.InstitutionProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CategoryInstitutionsTest : AppTest() {

    @Test
    fun anInstitutionCategoryListsTheInstitutionsOfThatCategoryNearTheUser() {
        val main = launchSignedIn()
        val list = openCategory(main, "Public services", R.id.institutions_recycler)
        assertTrue(top(main) is CategoryInstitutionsFragment)

        // single() fails if the category lists no institution near the user, or more than one.
        val row = rows(list).single()
        assertEquals("Ayuntamiento de Puerto Alba", row.findViewById<TextView>(R.id.text1).text.toString())
        row.performClick()
        waitFor("institution profile") { top(main) is InstitutionProfileFragment }
    }
}
