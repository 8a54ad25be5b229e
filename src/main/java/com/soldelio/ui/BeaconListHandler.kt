/*
 * Forwards each received beacon list unchanged to the fragment's onBeaconList.
 */
package com.soldelio.ui

import com.soldelio.data.web.Beacon

class BeaconListHandler(private val fragment: ExplorationFragment): (List<Beacon>) -> Unit {
    override fun invoke(beacons: List<Beacon>) {
        fragment.onBeaconList(beacons)
    }
}
