/*
 * Decides when a stationary user counts as moving again. Both ways out only queue the move after a
 * delay from remote config, so the current mode stays static until the handler runs it.
 */
package com.soldelio.lib.exploration.mode

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * This exploration mode applies when the user is stationary at a particular location.
 *
 * The focus of this class then is to determine when the user will start moving again.
 */
internal class StaticMode private constructor() : ExplorationMode() {

    override fun accept(visitor: ExplorationModeVisitor) {
        visitor.visitStatic(this)
    }

    override fun getTransition(explorationMode: ExplorationMode): ExplorationModeTransition? {
        val visitor = object : TransitionBuilderExplorationModeVisitor() {

            // No transition here lets the manager cancel a pending move: a low-speed fix posts the
            // switch, and a static fix before the delay ends drops it, so short bursts of speed
            // are ignored.
            override fun visitStatic(explorationMode: ExplorationMode) {}

            override fun visitHighSpeed(explorationMode: ExplorationMode) {
                val millis = FirebaseRemoteConfig.getInstance().getLong(
                    "exploration_mode_static_to_high_speed_millis").toInt()
                transition = ExplorationModeTransition(HighSpeedMode.getInstance(), millis.toLong())
            }

            // The manager's speed check yields only high, low or static targets, so it never asks
            // for this case or the low-speed stationary one.
            override fun visitHighSpeedStationary(explorationMode: ExplorationMode) {}

            override fun visitLowSpeed(explorationMode: ExplorationMode) {
                val millis = FirebaseRemoteConfig.getInstance().getLong(
                    "exploration_mode_static_to_low_speed_millis").toInt()
                transition = ExplorationModeTransition(LowSpeedMode.getInstance(), millis.toLong())
            }

            override fun visitLowSpeedStationary(explorationMode: ExplorationMode) {}
        }
        explorationMode.accept(visitor)
        return visitor.transition
    }

    companion object {
        fun getInstance(): StaticMode {
            if (instance == null) {
                instance = StaticMode()
            }
            return instance!!
        }

        private var instance: StaticMode? = null
    }
}
