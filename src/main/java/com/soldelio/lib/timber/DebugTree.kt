/*
 * Timber debug tree that lets every priority through and appends the calling source line number to
 * each tag.
 */
package com.soldelio.lib.timber

import timber.log.Timber

open class DebugTree : Timber.DebugTree() {
    override fun isLoggable(tag: String?, priority: Int): Boolean {
        return true
    }

    override fun createStackElementTag(element: StackTraceElement): String? {
        return super.createStackElementTag(element) + ":" + element.lineNumber
    }
}
