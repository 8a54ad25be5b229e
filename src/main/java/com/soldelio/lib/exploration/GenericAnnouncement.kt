/*
 * Announcement that always shows a fixed title, ignoring the context, with the drawable it is
 * given.
 */
package com.soldelio.lib.exploration

import android.content.Context

class GenericAnnouncement (
        private val title: String,
        drawable: Int
) : Announcement(drawable) {

    override fun getTitle(context: Context): String = title
}
