package com.soldelio.lib.exploration.mode

import android.location.Location
import android.os.Handler
import android.os.Looper

/**
 * Creates a state machine that models how the app will handle different kinds of exploration modes,
 * such as walking or driving in a vehicle.
 *
 * The state machine is events driven - the [android.location.Location] object provides the events.
 * Currently, the state machine just uses speed as the state.
 */
class ExplorationModeManager @JvmOverloads constructor(
    explorationMode: ExplorationMode?, private val listener: ExplorationModeListener,
    looper: Looper? = Looper.myLooper()) {

    /**
     * Starts as the constructor value and is later replaced only by transitions; it must be
     * non-null before the first location arrives.
     */
    private var explorationMode = explorationMode
    private var location: Location? = null
    private // Used to detect duplicate state transitions.
    var lastFrom: com.soldelio.lib.exploration.mode.ExplorationMode? = null

    private // Used to detect duplicate state transitions.
    var lastTo: com.soldelio.lib.exploration.mode.ExplorationMode? = null
    private val handler: android.os.Handler

    /**
     * Used by transitions to allow state changes.
     */
    private val mStateChangeInterface: ExplorationModeStateChangeInterface = ExplorationModeStateChangeInterface(this)

    /**
     * Determines the exploration mode for the last known location, falling back to [StaticMode]
     * when no location is known.
     */
    private val computedExplorationMode: com.soldelio.lib.exploration.mode.ExplorationMode
        /**
         * A mock-provider location is classified by speed alone, and because
         * explorationModeByLocation never returns null, the StaticMode fallback below is only
         * reached when no location is known.
         */
        private get() {
            // Mock provider overrides everything.
            if (location != null && location!!.isFromMockProvider) {
                return explorationModeByLocation
            }
            var explorationMode: com.soldelio.lib.exploration.mode.ExplorationMode? = null
            if (location != null) {
                explorationMode = explorationModeByLocation
            }
            if (explorationMode == null) {
                explorationMode = StaticMode.getInstance()
            }
            return explorationMode
        }

    /**
     * Speed is compared strictly against both thresholds, high first, so a speed equal to a
     * threshold falls into the slower mode. For example, with thresholds 10 and 1 m/s, 10 gives
     * low speed and 1 gives static. Without a speed reading the result is always StaticMode.
     * Requires location to be set.
     */
    private val explorationModeByLocation: com.soldelio.lib.exploration.mode.ExplorationMode
        get() {
            val remoteConfig: com.google.firebase.remoteconfig.FirebaseRemoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance()
            val highSpeed: Double = remoteConfig.getDouble("high_speed_m_per_s")
            val lowSpeed: Double = remoteConfig.getDouble("low_speed_m_per_s")
            if (location!!.hasSpeed()
                && location!!.getSpeed() > highSpeed) {
                return HighSpeedMode.getInstance()
            }
            return if (location!!.hasSpeed()
                && location!!.getSpeed() > lowSpeed) {
                LowSpeedMode.getInstance()
            } else StaticMode.getInstance()
        }

    /**
     * Handles a new exploration mode. This method is the workhorse of this class.
     *
     * @param to the new exploration mode.
     */
    private fun onNewExplorationMode(to: com.soldelio.lib.exploration.mode.ExplorationMode) {
        // Given the current explorationMode mode and a new mode, determine how to make the
        // transition.
        val transition: com.soldelio.lib.exploration.mode.ExplorationModeTransition? = explorationMode!!.getTransition(to)

        // No transition applies between these modes.
        if (transition == null) {
            // The current mode and the target already share a state, or no path between them is
            // defined.
            // Back at the current mode after a transition: its queued switch, if any, is dropped.
            if (to === explorationMode && lastTo != null) {
                cancelPendingModeTransitions()
            }
            return
        }

        // Prevent starting a transition if we are already transitioning from the outgoing to the
        // incoming explorationMode mode, so previously queued transitions don't interfere with each
        // other.
        if (explorationMode !== lastFrom || to !== lastTo) {
            // Any delayed switch still queued from an earlier transition is dropped before the new
            // one runs, so an old timer cannot overwrite the newer decision.
            cancelPendingModeTransitions()

            // Set the new state immediately.
            transition!!.execute(handler, mStateChangeInterface)
            // Recorded so that repeated locations asking for the same move do not restart its
            // delay timer.
            lastFrom = explorationMode
            lastTo = to
        }
    }

    /**
     * Removes every callback and message on this handler, not only transition ones, and clears the
     * duplicate guard so the next transition always runs.
     */
    fun cancelPendingModeTransitions() {
        handler.removeCallbacksAndMessages(null)
        lastFrom = null
        lastTo = null
    }

    /**
     * The [android.location.Location] provides the trigger that changes the state of this
     * state machine.
     *
     * @param location The new location.
     */
    fun onNewLocation(location: android.location.Location) {
        // The location must be stored before computedExplorationMode is read, because the getter
        // reads this field.
        this.location = location
        val to: com.soldelio.lib.exploration.mode.ExplorationMode = computedExplorationMode
        onNewExplorationMode(to)
    }

    /**
     * Used by the manager to report a new exploration mode.
     */
    interface ExplorationModeListener {
        /**
         * Notifies the object of a new exploration mode.
         */
        fun notifyNewExplorationMode(explorationMode: com.soldelio.lib.exploration.mode.ExplorationMode)
    }

    /**
     * Gives transitions, including delayed runnables, write access to the manager's private mode
     * and listener.
     */
    internal class ExplorationModeStateChangeInterface constructor(var manager: ExplorationModeManager) {
        fun changeExplorationMode(newExplorationMode: com.soldelio.lib.exploration.mode.ExplorationMode) {
            manager.explorationMode = newExplorationMode
            manager.listener.notifyNewExplorationMode(newExplorationMode)
        }
    }

    init {
        // Fails when constructed on a thread with no looper unless one is passed explicitly;
        // delayed switches run on this looper.
        handler = Handler(looper!!)
    }
}
