/*
 * Lets a mode's transition code branch on the concrete type of a target mode: each mode's accept
 * calls exactly one of these methods and passes itself, so no type checks are needed.
 */
package com.soldelio.lib.exploration.mode

/**
 * Applies the visitor pattern to [ExplorationMode].
 */
interface ExplorationModeVisitor {
    fun visitHighSpeed(explorationMode: com.soldelio.lib.exploration.mode.ExplorationMode)
    fun visitHighSpeedStationary(explorationMode: com.soldelio.lib.exploration.mode.ExplorationMode)
    fun visitLowSpeed(explorationMode: com.soldelio.lib.exploration.mode.ExplorationMode)
    fun visitLowSpeedStationary(explorationMode: com.soldelio.lib.exploration.mode.ExplorationMode)
    fun visitStatic(explorationMode: com.soldelio.lib.exploration.mode.ExplorationMode)
}
