/*
 * Shows a contact screen whose phone number, email address and chat link are read from Firebase
 * Remote Config in onCreate, before the layout is inflated. Tapping the phone text opens the chat
 * link when the package in WHATS_APP_PACKAGE has a launch intent, and otherwise opens the dialer
 * with the number. Tapping the email text starts the intent built by ContactEmail, and a toast is
 * shown if no activity can handle it. Between onStart and onStop the activity is registered with
 * the BusSingleton instance.
 */
package com.soldelio.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.soldelio.R
import com.soldelio.lib.BusSingleton
import com.soldelio.lib.ContactEmail
import com.soldelio.lib.StyleUtils

class ContactActivity : BaseLzActivity() {

    /**
     * Set in onCreate from the contact_number key and used both as the shown text and inside the
     * tel: URI.
     */
    private var LZ_CONTACT_PHONE = ""

    private var LZ_CONTACT_EMAIL = ""

    private var WHATSAPP_URL = ""

    private fun openWhatsAppOrDial() {
        // The branch depends only on whether WHATS_APP_PACKAGE can be launched, not on whether
        // WHATSAPP_URL resolves to any handler.
        if (packageManager.getLaunchIntentForPackage(WHATS_APP_PACKAGE) != null) {
            // Intent to send a message to specific Whatsapp user.
            val intent = Intent(Intent.ACTION_VIEW)

            // WhatsApp contact.
            intent.data = Uri.parse(WHATSAPP_URL)
            startActivity(intent)
        } else {
            // If no WhatsApp installed. Intent to dial phone number.
            // On click text-view will fire an intent to start dialer with the support number.
            val uri = "tel:$LZ_CONTACT_PHONE"
            val dialIntent = Intent(Intent.ACTION_DIAL).apply {
                data = Uri.parse(uri)
            }
            startActivity(dialIntent)
        }
    }

    private fun setAppTheme() {
        // onCreate calls this before super.onCreate and setContentView, so the chosen theme
        // applies to the inflated layout.
        setTheme(StyleUtils(this).getAppTheme())
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        setAppTheme()
        // Registers the XML defaults for the keys read just below.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults)

        // Each pair of backticks in the stored value becomes a double quote, so a``b turns into
        // a"b; the chat URL below is used as stored.
        LZ_CONTACT_PHONE = FirebaseRemoteConfig.getInstance().getString("contact_number").replace("``", "\"")
        LZ_CONTACT_EMAIL = FirebaseRemoteConfig.getInstance().getString("contact_email").replace("``", "\"")
        WHATSAPP_URL = FirebaseRemoteConfig.getInstance().getString("whatsapp_url")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)
        val toolbar = findViewById<Toolbar>(R.id.my_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val sendMessageLayout = findViewById<TextView>(R.id.send_whatsapp_message)
        sendMessageLayout.text = LZ_CONTACT_PHONE
        // The spoken label is the send_whatsapp_message format string with the phone number filled
        // in as its argument.
        sendMessageLayout.contentDescription =
            String.format(getString(R.string.send_whatsapp_message), LZ_CONTACT_PHONE)
        sendMessageLayout.setOnClickListener {
            openWhatsAppOrDial()
        }

        // Email handling.
        val email = findViewById<TextView>(R.id.contact_email)
        email.text = LZ_CONTACT_EMAIL
        email.contentDescription =
                String.format(getString(R.string.contact_send_email), LZ_CONTACT_EMAIL)
        email.setOnClickListener {
            // If no installed app can handle the intent from ContactEmail.getIntent, startActivity
            // throws ActivityNotFoundException and a short toast is shown instead.
            try {
                startActivity(ContactEmail.getIntent(this, LZ_CONTACT_EMAIL))
            } catch (exception: ActivityNotFoundException) {
                Toast.makeText(this@ContactActivity, R.string.error_no_email_clients, Toast.LENGTH_SHORT)
                        .show()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        setExplorationFeatures(1, false)
        // Registering here and unregistering in onStop means the activity receives bus events only
        // while it is started.
        BusSingleton.getInstance().register(this)
    }

    override fun onStop() {
        super.onStop()
        BusSingleton.getInstance().unregister(this)
    }

    companion object {
        private const val WHATS_APP_PACKAGE: String = "com.whatsapp"

        val EXTRA_SHOW_HELP_TEXT = "show_help_text"
    }
}
