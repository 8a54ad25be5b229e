/*
 * A contact row that shows an email address and opens an email client addressed to it.
 */
package com.soldelio.ui.infocomponent

import android.content.Intent
import android.net.Uri
import com.soldelio.R

data class EmailContactItem(private val email: String) : ContactItem {
    override val title: Int = R.string.email
    override val drawable: Int = R.drawable.ic_email_black_48dp
    override val info: String = email
    override val actionStr: String = "send_email"
    /**
     * Built fresh on each read; ACTION_SENDTO with a mailto URI lets only apps that send messages
     * handle it.
     */
    override val intent: Intent
        get() = Intent(Intent.ACTION_SENDTO).apply { data = Uri.parse("mailto:$email") }
}
