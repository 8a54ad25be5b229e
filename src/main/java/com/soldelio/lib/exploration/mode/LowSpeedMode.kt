/*
 * Decides how walking-pace movement hands over to another mode. A high-speed target only queues a
 * delayed switch, so the mode stays low speed meanwhile; a static target switches at once to the
 * low-speed stationary mode and queues static after a delay, both delays read from remote config.
 */
package com.soldelio.lib.exploration.mode

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Walking / cycling mode.
 */
internal class LowSpeedMode private constructor() : ExplorationMode() {

    override fun accept(visitor: ExplorationModeVisitor) {
        visitor.visitLowSpeed(this)
    }

    override fun getTransition(explorationMode: ExplorationMode): ExplorationModeTransition? {
        val visitor = object : TransitionBuilderExplorationModeVisitor() {

            override fun visitHighSpeed(explorationMode: ExplorationMode) {
                val millis = FirebaseRemoteConfig.getInstance().getLong(
                    "exploration_mode_low_speed_to_high_speed_millis").toInt()
                transition = ExplorationModeTransition(HighSpeedMode.getInstance(), millis.toLong())
            }

            override fun visitHighSpeedStationary(explorationMode: ExplorationMode) {}

            // Same mode gives no transition, which makes the manager drop a queued switch: a
            // high-speed fix posts the delayed change, and a later low-speed fix cancels it before
            // it fires.
            override fun visitLowSpeed(explorationMode: ExplorationMode) {}

            override fun visitLowSpeedStationary(explorationMode: ExplorationMode) {}

            override fun visitStatic(explorationMode: ExplorationMode) {
                val millis = FirebaseRemoteConfig.getInstance().getLong(
                    "exploration_mode_low_speed_to_static_millis").toInt()
                transition = ExplorationModeTransition(LowSpeedStationaryMode.getInstance(), StaticMode.getInstance(), millis.toLong())
            }
        }
        explorationMode.accept(visitor)
        return visitor.transition
    }

    companion object {
        fun getInstance(): LowSpeedMode {
            if (instance == null) {
                instance = LowSpeedMode()
            }
            return instance!!
        }

        private var instance: LowSpeedMode? = null
    }
}
