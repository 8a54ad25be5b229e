/*
 * Announcement with the isotipo drawable whose title is the message point's default message as
 * text, or empty when that message is null.
 */
package com.soldelio.lib.exploration

import android.content.Context
import com.soldelio.R
import com.soldelio.data.web.MessagePoint

class MessagePointAnnouncement (
    val messagePoint: MessagePoint
) : Announcement(R.drawable.isotipo) {

    override fun getTitle(context: Context): String {
        return messagePoint.defaultMessage?.toString() ?: ""
    }
}
