/*
 * Holds the pause after low-speed movement that LowSpeedMode enters on its way to static. A
 * high-speed target switches at once, and the manager cancels any queued static switch because the
 * mode pair changes; a static target queues static after 30000 ms.
 */
package com.soldelio.lib.exploration.mode

internal class LowSpeedStationaryMode private constructor() : ExplorationMode() {

    override fun accept(visitor: ExplorationModeVisitor) {
        visitor.visitLowSpeedStationary(this)
    }

    override fun getTransition(explorationMode: ExplorationMode): ExplorationModeTransition? {
        val visitor = object : TransitionBuilderExplorationModeVisitor() {

            override fun visitHighSpeed(explorationMode: ExplorationMode) {
                transition = ExplorationModeTransition(HighSpeedMode.getInstance())
            }

            override fun visitHighSpeedStationary(explorationMode: ExplorationMode) {}

            // A low-speed fix gives no transition and differs from the current mode, so the
            // manager keeps any queued switch to static.
            override fun visitLowSpeed(explorationMode: ExplorationMode) {}

            override fun visitLowSpeedStationary(explorationMode: ExplorationMode) {}

            override fun visitStatic(explorationMode: ExplorationMode) {
                transition = ExplorationModeTransition(StaticMode.getInstance(), 30000L)
            }
        }
        explorationMode.accept(visitor)
        return visitor.transition
    }

    companion object {
        fun getInstance(): LowSpeedStationaryMode {
            if (instance == null) {
                instance = LowSpeedStationaryMode()
            }
            return instance!!
        }

        private var instance: LowSpeedStationaryMode? = null
    }
}
