/*
 * Carries the user location and exploration mode for announcement makers; internal setters let
 * module code update them in place.
 */
package com.soldelio.lib.exploration.announce

import android.location.Location

import com.soldelio.lib.exploration.mode.ExplorationMode

class AnnouncementContext(location: Location, explorationMode: ExplorationMode) {
    var location: Location = location
        internal set

    var explorationMode: ExplorationMode = explorationMode
        internal set
}
