package com.soldelio.lib.exploration.mode

/**
 * Stationary state following high speed movement, typically a vehicle (bus, car, train, etc.)
 * that has stopped. This mode is used to transition between moving states.
 *
 * For some vehicles (such as bus and train), the stationary state occurs fairly often and
 * doesn't necessarily represent the end of a "trip". This class therefore delays the switch
 * to a slower mode by a fixed amount of time.
 */
internal class HighSpeedStationaryMode private constructor() : ExplorationMode() {

    override fun accept(visitor: ExplorationModeVisitor) {
        visitor.visitHighSpeedStationary(this)
    }

    override fun getTransition(explorationMode: ExplorationMode): ExplorationModeTransition? {
        val visitor = object : TransitionBuilderExplorationModeVisitor() {

            // Moving fast again leaves the stationary state at once, with no delay.
            override fun visitHighSpeed(explorationMode: ExplorationMode) {
                transition = ExplorationModeTransition(HighSpeedMode.getInstance())
            }

            // Every mode with no assigned transition leaves the transition null, and the manager
            // then ignores the update.
            override fun visitHighSpeedStationary(explorationMode: ExplorationMode) {}

            override fun visitLowSpeed(explorationMode: ExplorationMode) {
                // Fixed 30 second wait, unlike the remotely configured delays of the other modes,
                // so short stops such as bus stops do not end high speed mode.
                transition = ExplorationModeTransition(LowSpeedMode.getInstance(), 30000L)
            }

            override fun visitLowSpeedStationary(explorationMode: ExplorationMode) {}

            override fun visitStatic(explorationMode: ExplorationMode) {
                transition = ExplorationModeTransition(StaticMode.getInstance(), 30000L)
            }
        }
        explorationMode.accept(visitor)
        return visitor.transition
    }

    companion object {
        private var instance: HighSpeedStationaryMode? = null

        /**
         * Same unsynchronized lazy singleton; identity comparison in the manager depends on it.
         */
        fun getInstance(): HighSpeedStationaryMode {
            if (instance == null) {
                instance = HighSpeedStationaryMode()
            }
            return instance!!
        }
    }
}
