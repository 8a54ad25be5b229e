/*
 * Maps an exploration mode to a new prioritizer of the matching class on every build call. The
 * is-checks run in the order listed, so a mode object matching more than one type gets the first
 * branch. Any other mode throws AssertionError carrying that mode.
 */
package com.soldelio.lib.exploration.announce.prioritize

import com.soldelio.lib.exploration.mode.ExplorationMode
import com.soldelio.lib.exploration.mode.HighSpeedMode
import com.soldelio.lib.exploration.mode.HighSpeedStationaryMode
import com.soldelio.lib.exploration.mode.LowSpeedMode
import com.soldelio.lib.exploration.mode.LowSpeedStationaryMode
import com.soldelio.lib.exploration.mode.StaticMode

class PrioritizerFactory {

    fun build(explorationMode: ExplorationMode): VoiceAnnouncementPrioritizer {
        return when (explorationMode) {
            is HighSpeedMode -> HighSpeedModePrioritizer()
            is HighSpeedStationaryMode -> HighSpeedStationaryModePrioritizer()
            is LowSpeedMode -> LowSpeedModePrioritizer()
            is LowSpeedStationaryMode -> LowSpeedStationaryModePrioritizer()
            is StaticMode -> StaticModePrioritizer()
            else -> throw AssertionError(explorationMode)
        }
    }
}
