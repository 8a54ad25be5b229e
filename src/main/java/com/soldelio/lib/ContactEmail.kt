/*
 * Builds a send-to email intent for a given address. The intent carries a localized subject and a
 * body that starts with a header string followed by device and app details.
 */
package com.soldelio.lib

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.soldelio.R

object ContactEmail {
    /**
     * The body lists the OS version with the build incremental, the API level, the device, the
     * model and product, and the app version name. These are framed by separator lines, and the
     * body ends with two newlines.
     */
    private fun generateMessage( context: Context) : String {
        val mailMessage = StringBuilder()
        mailMessage.append(context.getString(R.string.email_message_info_header))
        mailMessage.append("\n====================")
            .append("\n OS Version: ").append(System.getProperty("os.version")).append(
                "("
            ).append(Build.VERSION.INCREMENTAL).append(")")
            .append("\n OS API Level: ").append(Build.VERSION.SDK_INT)
            .append("\n Device: ").append(Build.DEVICE)
            .append("\n Model (and Product): ").append(Build.MODEL).append(" ("
            ).append(Build.PRODUCT).append(")")
        val pm = context.packageManager
        try {
            val pInfo = pm.getPackageInfo(context.packageName, 0)
            mailMessage.append("\n App version: ").append(pInfo.versionName)
        } catch (e: Exception) {
            mailMessage.append("\n App version: Not found")
        }
        mailMessage.append("\n====================\n\n")

        return mailMessage.toString()
    }

    fun getIntent(context: Context, email: String) : Intent {
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data = Uri.parse("mailto:$email")
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_subject))
        emailIntent.putExtra(Intent.EXTRA_TEXT, generateMessage(context))
        return emailIntent
    }
}
