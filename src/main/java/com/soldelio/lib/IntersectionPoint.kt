/*
 * Mutable latitude and longitude point holding the list of LocationResult entries linked to it.
 */
package com.soldelio.lib

class IntersectionPoint(lat:Double, longitude:Double, beacons:List<LocationResult>) {
    var latitude:Double = lat
    var longitude:Double = longitude
    var beaconsRelated:List<LocationResult> = beacons
}
