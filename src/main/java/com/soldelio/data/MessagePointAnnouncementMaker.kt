/*
 * Builds announcement text from a message point's default message, returning an empty string when
 * it is null.
 */
package com.soldelio.data

import com.soldelio.data.web.MessagePoint

class MessagePointAnnouncementMaker {
    fun makeAnnouncement(messagePoint: MessagePoint): String {
        return messagePoint.defaultMessage?.toString() ?: ""
    }
}
