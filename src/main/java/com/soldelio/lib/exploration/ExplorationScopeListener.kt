/*
 * Callback interface that is handed an exploration scope.
 */
package com.soldelio.lib.exploration

import com.soldelio.lib.exploration.scope.ExplorationScope

interface ExplorationScopeListener {
    fun onExplorationScope(explorationScope: ExplorationScope)
}
