/*
 * Checks the Contact screen reached from Settings. The support number and email come from config
 * values set as system properties. The number dials, or opens a WhatsApp chat when WhatsApp is
 * installed. The email starts a mail intent, or shows an error when nothing can take it. The
 * properties are set before each test and cleared after it, so other tests see no contact config.
 */
package com.soldelio.settings

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.widget.TextView
import com.soldelio.AppTest
import com.soldelio.R
import com.soldelio.TestKit.idle
import com.soldelio.ui.ContactActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ContactTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        System.setProperty("soldelio.config.contact_number", "+34600111222")
        System.setProperty("soldelio.config.contact_email", "ayuda@example.org")
        System.setProperty("soldelio.config.whatsapp_url", "https://wa.me/34600111222")
    }

    @After
    fun stop() {
        listOf("contact_number", "contact_email", "whatsapp_url").forEach { System.clearProperty("soldelio.config.$it") }
    }

    /** Opens Contact from its row in Settings. */
    private fun openContact(): ContactActivity {
        val settings = Screens.openSettings()
        // The record is cleared so that the intent read next is the one the Contact row started.
        shadowOf(app).clearNextStartedActivities()
        Screens.tapPreference(settings, "contact")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ContactActivity::class.java.name, intent.component?.className)
        // Robolectric only records the started intent, so the activity is built and set up from it
        // here.
        val contact = Robolectric.buildActivity(ContactActivity::class.java, intent).setup().get()
        idle()
        return contact
    }

    @Test
    fun theSupportNumberFromTheConfigIsShownAndDialledWithoutWhatsApp() {
        val contact = openContact()
        val number = contact.findViewById<TextView>(R.id.send_whatsapp_message)
        assertEquals("+34600111222", number.text.toString())
        assertEquals("ayuda@example.org", contact.findViewById<TextView>(R.id.contact_email).text.toString())

        number.performClick()
        // With no WhatsApp package installed, the number goes to the dialer with a tel: URI.
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+34600111222", dial.dataString)

        // With WhatsApp installed the number opens the chat.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.whatsapp"
            applicationInfo = ApplicationInfo().apply { packageName = "com.whatsapp" }
        })
        // WhatsApp is registered both as a package and as a launchable main activity, the way an
        // installed app appears to the package manager.
        shadowOf(app.packageManager).addActivityIfNotPresent(android.content.ComponentName("com.whatsapp", "com.whatsapp.Main"))
        shadowOf(app.packageManager).addIntentFilterForActivity(android.content.ComponentName("com.whatsapp", "com.whatsapp.Main"),
            android.content.IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        number.performClick()
        val chat = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, chat.action)
        assertEquals("https://wa.me/34600111222", chat.dataString)
    }

    @Test
    fun theEmailOpensAMailToSupportOrSaysThereIsNoMailApp() {
        val contact = openContact()
        val email = contact.findViewById<TextView>(R.id.contact_email)

        email.performClick()
        val mail = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:ayuda@example.org", mail.dataString)
        assertEquals(app.getString(R.string.email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT))

        // With activity checking on, Robolectric throws ActivityNotFoundException for intents that
        // no installed activity handles, as on a device without a mail app.
        shadowOf(app).checkActivities(true)
        email.performClick()
        assertEquals(app.getString(R.string.error_no_email_clients), ShadowToast.getTextOfLatestToast())
    }
}
