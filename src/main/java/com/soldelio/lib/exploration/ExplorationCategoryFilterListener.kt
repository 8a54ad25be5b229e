/*
 * Callback interface for objects that receive a chosen category voice-announcement filter.
 */
package com.soldelio.lib.exploration

import com.soldelio.lib.exploration.announce.filter.CategoryVoiceAnnouncementsFilter

interface ExplorationCategoryFilterListener {
    fun onExplorationCategoryFilter(filter: CategoryVoiceAnnouncementsFilter)
}
