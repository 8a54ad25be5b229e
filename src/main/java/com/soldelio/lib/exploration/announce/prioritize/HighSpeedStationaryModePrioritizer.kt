/*
 * Uses HighSpeedModePrioritizer's scoring unchanged, with no overrides of its own.
 */
package com.soldelio.lib.exploration.announce.prioritize

class HighSpeedStationaryModePrioritizer : HighSpeedModePrioritizer()
