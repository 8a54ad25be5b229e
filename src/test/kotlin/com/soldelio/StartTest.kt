/*
 * Two start-up checks through Starter: a signed-in launch that ends on the main screen, and a
 * launch with location denied whose explanation dialog must survive a recreation and lead to a
 * permission request.
 */
package com.soldelio

import android.Manifest
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.soldelio.LaunchApp.Starter
import com.soldelio.TestKit.dialogShowing
import com.soldelio.TestKit.idle
import com.soldelio.TestKit.recreate
import com.soldelio.TestKit.waitFor
import com.soldelio.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The splash leads signed out to Welcome (shell.SignInTest follows it), signed in to Main. */
class StartTest : AppTest() {

    @Test
    fun signedInTheSplashLeadsToMainOnTheExplorationTab() {
        // AppTest signs the demo user in by default, so the splash should hand over to
        // MainActivity.
        val screen = Starter.launch()
        assertTrue("ended on ${screen.javaClass.name}", screen is MainActivity)
        assertEquals(0, screen.findViewById<ViewPager>(R.id.viewpager).currentItem)
        val categories = screen.findViewById<RecyclerView>(R.id.exploration_categories_recycler_view)
        assertTrue(categories.adapter!!.itemCount > 0)
    }

    @Test
    fun withoutLocationPermissionTheSplashExplainsItAlsoAfterARotationAndAsksForIt() {
        val app = RuntimeEnvironment.getApplication()
        // prepareDevice grants all of PERMISSIONS, so only the two location permissions denied
        // next are missing; follow is used instead of launch because launch would grant them
        // again.
        Starter.prepareDevice()
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val splash = Starter.follow(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val why = app.getString(R.string.info_location_permissions)
        waitFor("the explanation") { dialogShowing(why) }

        // Works only on an activity started by follow, which registered its controller in
        // Starter.controllers.
        val rotated = recreate(splash)
        val explanation = waitFor("the explanation after a rotation") { dialogShowing(why) } as AlertDialog
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The request is checked on the recreated activity, since the dialog that was clicked
        // belongs to it.
        assertTrue(shadowOf(rotated).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
    }
}
