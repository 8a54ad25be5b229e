/*
 * Declares one method that returns the text used for an announcement.
 */
package com.soldelio.lib.exploration

interface Announceable {
    fun getAnnouncementString(): String
}
