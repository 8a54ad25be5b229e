/*
 * Timber tree for release builds that drops debug and verbose entries, copies each remaining entry
 * into the Crashlytics log, and writes it to logcat, splitting long messages into pieces under
 * 4000 characters.
 */
package com.soldelio.lib.timber

import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics

import timber.log.Timber

class ReleaseTree : Timber.Tree() {
    override fun isLoggable(tag: String?, priority: Int): Boolean {
        return priority != Log.DEBUG && priority != Log.VERBOSE
    }

    private val MAX_LOG_LENGTH = 4000

    override fun log(
        priority: Int,
        tag: String?,
        message: String,
        t: Throwable?
    ) {
        if (isLoggable(tag, priority)) {
            // The Crashlytics copy is written once and unsplit, before any chunking for logcat.
            FirebaseCrashlytics.getInstance().log("$tag$message${t?.message}")
            // Short messages need no splitting and go out in one call.
            if (message.length < MAX_LOG_LENGTH) {
                if (priority == Log.ASSERT) {
                    Log.wtf(tag, message)
                } else {
                    Log.println(priority, tag, message)
                }
                return
            }

            // Split by line, then ensure each line can fit into Log's maximum length.
            var i = 0
            val length = message.length
            while (i < length) {
                var newlineIndex = message.indexOf('\n', i)
                // A line with no newline runs to the end of the message, so a 9000-character
                // single line goes out as pieces of 4000, 4000 and 1000.
                newlineIndex = if (newlineIndex != -1) newlineIndex else length
                do {
                    val end = Math.min(newlineIndex, i + MAX_LOG_LENGTH)
                    val part = message.substring(i, end)
                    if (priority == Log.ASSERT) {
                        Log.wtf(tag, part)
                    } else {
                        Log.println(priority, tag, part)
                    }
                    i = end
                } while (i < newlineIndex)
                // Step past the newline so it never starts the next piece.
                i++
            }
        }
    }
}
