package com.soldelio.social

import android.content.DialogInterface
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import com.google.firebase.auth.FirebaseAuth
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.social.SocialScreens.dbValue
import com.soldelio.social.SocialScreens.dialogShowing
import com.soldelio.social.SocialScreens.locate
import com.soldelio.social.SocialScreens.openTab
import com.soldelio.social.SocialScreens.top
import com.soldelio.social.SocialScreens.waitUntil
import com.soldelio.stubserver.ApiServer
import com.soldelio.ui.ChooseFavouriteAddMethodFragment
import com.soldelio.ui.FavouritesFragment
import com.soldelio.ui.MainActivity
import com.soldelio.ui.PlaceEditionFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddFavouriteTest {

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
    fun theCurrentGpsLocationIsSavedAsAWorkFavourite() {
        val main = Starter.launch()
        openTab(main, R.id.bottom_fav)
        main.findViewById<android.view.View>(R.id.create_favourite_place).performClick()
        waitUntil(what = "add methods") { top(main, FavouritesFragment::class.java) is ChooseFavouriteAddMethodFragment }
        val methods = top(main, FavouritesFragment::class.java)!!.requireView().findViewById<ListView>(R.id.list)
        shadowOf(methods).performItemClick(1)

        locate(39.4705, -0.3768, accuracy = 8f)
        val title = main.getString(R.string.accuracy_dialog_title)
        waitUntil(what = "accuracy dialog") { dialogShowing(title) != null }
        (dialogShowing(title) as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil(what = "place edition") { top(main, FavouritesFragment::class.java)?.view != null && top(main, FavouritesFragment::class.java) is PlaceEditionFragment }

        val edition = top(main, FavouritesFragment::class.java)!!.requireView()
        edition.findViewById<EditText>(R.id.name).setText("Office door")
        edition.findViewById<Spinner>(R.id.category).setSelection(2)
        waitUntil { true }
        edition.findViewById<android.view.View>(R.id.save).performClick()

        val saved = waitForFavourite("Office door")
        assertEquals("work", saved["user_attribute"])
        assertEquals(39.4705, (saved["lat"] as Number).toDouble(), 1e-6)
        assertEquals(-0.3768, (saved["lng"] as Number).toDouble(), 1e-6)
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals(MainActivity.SECTION_FAVOURITES, next.getStringExtra(MainActivity.INTENT_SECTION_OPEN))
    }

    private fun waitForFavourite(name: String): Map<*, *> {
        var found: Map<*, *>? = null
        waitUntil(what = "saved favourite $name") {
            found = (dbValue("favourites/demo-user") as Map<*, *>).values.filterIsInstance<Map<*, *>>()
                .firstOrNull { (it["title"] as? Map<*, *>)?.get("default") == name }
            found != null
        }
        return found!!
    }
}
