/*
 * Opens an institution profile from the accessible places list. The profile must show the
 * institution's name, category, description and contacts, and must hide the video controls when
 * there is no video. The offices entry must then open InstitutionPlacesFragment, listing the
 * offices nearest first.
 */
package com.soldelio.social

import android.view.View
import android.widget.TextView
import com.soldelio.AppTest
import com.soldelio.R
import com.soldelio.TestKit.idle
import com.soldelio.TestKit.launchSignedIn
import com.soldelio.TestKit.layOut
import com.soldelio.TestKit.texts
import com.soldelio.TestKit.top
import com.soldelio.TestKit.waitFor
import com.soldelio.social.SocialScreens.accessiblePlace
import com.soldelio.ui.InstitutionPlacesFragment
import com.soldelio.ui.InstitutionProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class InstitutionProfileTest : AppTest() {

    @Test
    fun theProfileShowsTheInstitutionItsContactsAndItsOffices() {
        val main = launchSignedIn()
        accessiblePlace(main).performClick()
        waitFor("institution profile") { (top(main) as? InstitutionProfileFragment)?.view != null }

        val profile = top(main)!!.requireView()
        idle(100)
        assertEquals("Ayuntamiento de Puerto Alba", profile.findViewById<TextView>(R.id.institution_name).text.toString())
        assertEquals("Public services", profile.findViewById<TextView>(R.id.institution_category).text.toString())
        assertEquals("Municipal services", profile.findViewById<TextView>(R.id.institution_description).text.toString())
        val contacts = texts(layOut(profile.findViewById(R.id.institution_contact)))
        assertTrue(contacts.toString(), contacts.containsAll(listOf("+34 900 000 000", "info@puertoalba.example", "https://puertoalba.example")))
        // isShown is false when the video view or any of its ancestors is not visible.
        assertFalse("video controls without a video", profile.findViewById<View>(R.id.institution_video).isShown)

        val offices = profile.findViewById<View>(R.id.locations)
        assertEquals("Municipal buildings", offices.findViewById<TextView>(R.id.text1).text.toString())
        offices.performClick()
        waitFor("the offices") { top(main) is InstitutionPlacesFragment }
        // This is a lambda, so every call reads the texts of whichever fragment is on top at that
        // moment.
        val officeTexts = { texts(layOut(top(main)!!.requireView())) }
        waitFor("the office list") { officeTexts().contains("Museo del Mar") }
        val names = listOf("Ayuntamiento de Puerto Alba", "Museo del Mar", "Tienda del museo", "Sala de los barcos")
        // Filtering to the expected names keeps their on-screen order and drops headings and other
        // labels, so the equality checks the nearest-first order.
        assertEquals("offices nearest first", names, officeTexts().filter { it in names })
    }
}
