/*
 * Scores exactly like LowSpeedModePrioritizer, with no overrides of its own.
 */
package com.soldelio.lib.exploration.announce.prioritize

class LowSpeedStationaryModePrioritizer : LowSpeedModePrioritizer()
