package com.soldelio.lib.exploration.mode

/**
 * A new instance is made for each getTransition call, so transition starts null and stays null
 * unless a visit method sets it.
 */
internal abstract class TransitionBuilderExplorationModeVisitor : ExplorationModeVisitor {

    /**
     * Stores the transition built by this class.
     */
    var transition: ExplorationModeTransition? = null
        protected set
}
