/*
 * Answers which transition leaves fast travel for a target mode picked from speed. getTransition
 * hands a new builder visitor to the target's accept, the target calls back its own visit method,
 * and that method may set the transition read afterwards; an unset one means stay. Leaving for low
 * speed or static switches at once to the high-speed stationary mode and queues the target after a
 * delay from remote config.
 */
package com.soldelio.lib.exploration.mode

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

internal class HighSpeedMode private constructor() : ExplorationMode() {

    override fun accept(visitor: ExplorationModeVisitor) {
        visitor.visitHighSpeed(this)
    }

    override fun getTransition(explorationMode: ExplorationMode): ExplorationModeTransition? {
        val visitor = object : TransitionBuilderExplorationModeVisitor() {

            override fun visitHighSpeed(explorationMode: ExplorationMode) {}

            override fun visitHighSpeedStationary(explorationMode: ExplorationMode) {}

            override fun visitLowSpeed(explorationMode: ExplorationMode) {
                val millis = FirebaseRemoteConfig.getInstance().getLong(
                    "exploration_mode_high_speed_to_low_speed_millis").toInt()
                // Once the immediate switch lands, repeated low-speed fixes find the same mode
                // pair recorded in the manager and leave the queued switch alone.
                transition = ExplorationModeTransition(HighSpeedStationaryMode.getInstance(), LowSpeedMode.getInstance(), millis.toLong())
            }

            override fun visitLowSpeedStationary(explorationMode: ExplorationMode) {}

            override fun visitStatic(explorationMode: ExplorationMode) {
                val millis = FirebaseRemoteConfig.getInstance().getLong(
                    "exploration_mode_high_speed_to_static_millis").toInt()
                transition = ExplorationModeTransition(HighSpeedStationaryMode.getInstance(), StaticMode.getInstance(), millis.toLong())
            }
        }
        explorationMode.accept(visitor)
        return visitor.transition
    }

    companion object {
        fun getInstance(): HighSpeedMode {
            if (instance == null) {
                instance = HighSpeedMode()
            }
            return instance!!
        }

        private var instance: HighSpeedMode? = null
    }
}
