package com.soldelio.social

import android.view.View
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.social.SocialScreens.locate
import com.soldelio.social.SocialScreens.openCategory
import com.soldelio.social.SocialScreens.rows
import com.soldelio.social.SocialScreens.shownList
import com.soldelio.social.SocialScreens.texts
import com.soldelio.social.SocialScreens.top
import com.soldelio.social.SocialScreens.waitUntil
import com.soldelio.stubserver.ApiServer
import com.soldelio.ui.ExplorationFragment
import com.soldelio.ui.InstitutionPlacesFragment
import com.soldelio.ui.InstitutionProfileFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InstitutionProfileTest {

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
    fun theProfileShowsTheInstitutionItsContactsAndItsOffices() {
        val main = Starter.launch()
        locate(39.4700, -0.3772)
        openCategory(main, main.getString(R.string.accessible_locations))
        val institutions = shownList(main, R.id.institutions_recycler, "institutions")
        waitUntil(what = "the category name") { rows(institutions).single().findViewById<TextView>(R.id.text2).text.isNotEmpty() }
        rows(institutions).single().performClick()
        waitUntil(what = "institution profile") { (top(main, ExplorationFragment::class.java) as? InstitutionProfileFragment)?.view != null }

        val profile = top(main, ExplorationFragment::class.java)!!.requireView()
        SocialScreens.waitUntil { true }
        assertEquals("Ayuntamiento de Puerto Alba", profile.findViewById<TextView>(R.id.institution_name).text.toString())
        assertEquals("Public services", profile.findViewById<TextView>(R.id.institution_category).text.toString())
        assertEquals("Municipal services", profile.findViewById<TextView>(R.id.institution_description).text.toString())
        val contacts = texts(layOut(profile.findViewById(R.id.institution_contact)))
        assertTrue(contacts.toString(), contacts.containsAll(listOf("+34 900 000 000", "info@puertoalba.example", "https://puertoalba.example")))

        val offices = profile.findViewById<View>(R.id.locations)
        assertEquals("Municipal buildings", offices.findViewById<TextView>(R.id.text1).text.toString())
        offices.performClick()
        waitUntil(what = "the offices") { top(main, ExplorationFragment::class.java) is InstitutionPlacesFragment }
        val officeTexts = { texts(layOut(top(main, ExplorationFragment::class.java)!!.requireView())) }
        waitUntil(what = "the office list") { officeTexts().contains("Museo del Mar") }
        val names = listOf("Ayuntamiento de Puerto Alba", "Museo del Mar", "Tienda del museo", "Sala de los barcos")
        assertEquals("offices nearest first", names, officeTexts().filter { it in names })
    }

    private fun layOut(view: View): View {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, 1080, view.measuredHeight)
        return view
    }
}
