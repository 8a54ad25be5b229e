package com.soldelio.lib.exploration.mode

/**
 * Contains the detail needed to transition between one exploration mode and another.
 *
 *
 * Use [ExplorationMode.getTransition] to get a transition, if one is available.
 *
 *
 * After retrieving a transition, call [execute] to perform the transition.
 */
class ExplorationModeTransition {

    /**
     * At least one of these is set by every constructor; the immediate mode is applied before the
     * delayed one is scheduled.
     */
    internal var newExplorationMode: com.soldelio.lib.exploration.mode.ExplorationMode? = null
    internal var delayedNewExplorationMode: com.soldelio.lib.exploration.mode.ExplorationMode? = null
    /**
     * Delay in milliseconds before the delayed mode is applied; it stays 0 when only an immediate
     * mode is given.
     */
    internal var millis: Long = 0

    constructor(newExplorationMode: com.soldelio.lib.exploration.mode.ExplorationMode, delayedNewExplorationMode: com.soldelio.lib.exploration.mode.ExplorationMode, millis: Long) {
        this.newExplorationMode = newExplorationMode
        this.delayedNewExplorationMode = delayedNewExplorationMode
        this.millis = millis
    }

    constructor(delayedNewExplorationMode: com.soldelio.lib.exploration.mode.ExplorationMode, millis: Long) {
        this.delayedNewExplorationMode = delayedNewExplorationMode
        this.millis = millis
    }

    constructor(newExplorationMode: com.soldelio.lib.exploration.mode.ExplorationMode) {
        this.newExplorationMode = newExplorationMode
    }

    /**
     * Executes the transition: switches to the immediate mode, if any, and schedules the switch to
     * the delayed mode, if any, after [millis].
     *
     * @param handler              The handler to be used for executing any delays.
     * @param stateChangeInterface The interface to the state that can be modified.
     */
    internal fun execute(handler: android.os.Handler, stateChangeInterface: ExplorationModeManager.ExplorationModeStateChangeInterface) {
        // Applies synchronously, so the listener is notified before execute returns.
        if (newExplorationMode != null) {
            stateChangeInterface.changeExplorationMode(newExplorationMode!!)
        }
        if (delayedNewExplorationMode != null) {
            // The delayed switch always happens unless the handler's callbacks are removed first,
            // which the manager does on the next differing transition.
            handler.postDelayed(
                Runnable { stateChangeInterface.changeExplorationMode(delayedNewExplorationMode!!) }, millis)
        }
    }
}
