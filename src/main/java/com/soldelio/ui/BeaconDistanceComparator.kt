/*
 * Orders beacons by ascending distance, so the nearest sorts first.
 */
package com.soldelio.ui

import com.soldelio.data.web.Beacon

class BeaconDistanceComparator : Comparator<Beacon> {
    override fun compare(a: Beacon, b: Beacon): Int {
        return compareValues(a.distance, b.distance)
    }
}
