package com.soldelio.social

import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.social.SocialScreens.locate
import com.soldelio.social.SocialScreens.openCategory
import com.soldelio.social.SocialScreens.rows
import com.soldelio.social.SocialScreens.shownList
import com.soldelio.social.SocialScreens.top
import com.soldelio.social.SocialScreens.waitUntil
import com.soldelio.stubserver.ApiServer
import com.soldelio.ui.CategoryInstitutionsFragment
import com.soldelio.ui.ExplorationFragment
import com.soldelio.ui.InstitutionProfileFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CategoryInstitutionsTest {

    @Before
    fun startBackends() {
        Starter.startBackends()
        FirebaseAuth.signIn("demo-user", "Demo User", "demo@example.org", true)
    }

    @After
    fun stopBackends() {
        ApiServer.stop()
    }

    @Test
    fun anInstitutionCategoryListsTheInstitutionsOfThatCategoryNearTheUser() {
        val main = Starter.launch()
        locate(39.4700, -0.3772)
        openCategory(main, "Public services")
        val list = shownList(main, R.id.institutions_recycler, "institutions of the category")
        assertTrue(top(main, ExplorationFragment::class.java) is CategoryInstitutionsFragment)

        val row = rows(list).single()
        assertEquals("Ayuntamiento de Puerto Alba", row.findViewById<TextView>(R.id.text1).text.toString())
        row.performClick()
        waitUntil(what = "institution profile") { top(main, ExplorationFragment::class.java) is InstitutionProfileFragment }
    }
}
