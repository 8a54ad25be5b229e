package com.soldelio.social

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.social.SocialScreens.locate
import com.soldelio.social.SocialScreens.openCategory
import com.soldelio.social.SocialScreens.shownList
import com.soldelio.social.SocialScreens.rows
import com.soldelio.social.SocialScreens.top
import com.soldelio.social.SocialScreens.waitUntil
import com.soldelio.stubserver.ApiServer
import com.soldelio.ui.ExplorationFragment
import com.soldelio.ui.InstitutionProfileFragment
import com.soldelio.ui.InstitutionsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InstitutionsTest {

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
    fun theAccessiblePlacesCategoryListsTheVerifiedInstitutionsOfTheTown() {
        val main = Starter.launch()
        locate(39.4700, -0.3772)
        openCategory(main, main.getString(R.string.accessible_locations))
        val list = shownList(main, R.id.institutions_recycler, "institutions")
        waitUntil(what = "the category name") { rows(list).first().findViewById<TextView>(R.id.text2).text.isNotEmpty() }
        val row = rows(list).single()
        assertEquals("Ayuntamiento de Puerto Alba", row.findViewById<TextView>(R.id.text1).text.toString())
        assertEquals("Public services", row.findViewById<TextView>(R.id.text2).text.toString())

        row.performClick()
        waitUntil(what = "institution profile") { top(main, ExplorationFragment::class.java) is InstitutionProfileFragment }
    }
}
