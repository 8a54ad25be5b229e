/*
 * On every exploration status update, asks the fragment to refresh the pause menu item; the status
 * value itself is unused.
 */
package com.soldelio.ui

import android.view.MenuItem
import com.soldelio.lib.exploration.ExplorationStatus
import io.reactivex.rxjava3.functions.Consumer

internal class PauseMenuItemUpdater(
    private val fragment: ExplorationFragment, private val menuItem: MenuItem?
) : Consumer<ExplorationStatus> {
    override fun accept(it: ExplorationStatus) {
        // menuItem must be set before the first emission, or this throws.
        fragment.updatePauseMenuItem(menuItem!!)
    }
}
