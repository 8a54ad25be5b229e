package com.soldelio.lib.exploration.mode

/**
 * Defines the various kinds of exploration modes.
 */
abstract class ExplorationMode {

    /**
     * Double dispatch: each mode calls the one visitor method for its own kind, so transitions are
     * chosen without type checks.
     */
    abstract fun accept(visitor: ExplorationModeVisitor)

    /**
     * Returns a transition that will cause the manager to change the exploration mode, or `null`
     * if no transition applies.
     */
    abstract fun getTransition(explorationMode: ExplorationMode): ExplorationModeTransition?
}
