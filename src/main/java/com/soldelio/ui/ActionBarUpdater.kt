package com.soldelio.ui

import androidx.appcompat.app.ActionBar

/**
 * A small interface to expose some action bar customization to fragments.
 */
interface ActionBarUpdater {
    /**
     * Called with the host's action bar so a fragment can adjust title or buttons.
     */
    fun updateActionBar(actionBar: ActionBar)
}
