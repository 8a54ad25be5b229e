/*
 * Base class for exploration states. Each subclass must build its main announcement from the
 * service, while the remove, apply, start, stop and connection change hooks do nothing unless
 * overridden.
 */
package com.soldelio.lib.exploration

import com.soldelio.network.ConnectionsManager

abstract class ExplorationStatus{

    abstract fun getMainAnnouncement(explorationService: ExplorationService): Announcement

    open fun onRemoveStatus(explorationService: ExplorationService) {
        // nothing to do, generic
    }

    /**
     * By default, returns true and leaves the service untouched.
     */
    open fun apply(explorationService: ExplorationService): Boolean {
        // nothing to do, generic
        return true
    }

    open fun doStart(explorationService: ExplorationService){}

    open fun doStop(explorationService: ExplorationService){}

    open fun onConnectionStatusChanged(explorationService: ExplorationService, connectionStatus: ConnectionsManager.ConnectionStatus) {
        // nothing to do, generic
    }
}
