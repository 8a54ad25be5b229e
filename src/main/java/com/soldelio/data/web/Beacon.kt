/*
 * Holds one beacon's identifiers, position and transmit power, mapped from JSON through the
 * Jackson property names, plus mutable reading state that callers update after construction. That
 * state covers the signal strength, the reading timestamps, the estimated distance and an attached
 * message point. The id stays mutable and nullable.
 */
package com.soldelio.data.web

import com.fasterxml.jackson.annotation.JsonProperty
import com.soldelio.data.BeaconProvider
import org.joda.time.DateTime

data class Beacon(
    var id: String? = null,
    @JsonProperty("parentPlace")
    val parentPlace: String,
    @JsonProperty("parentInstitution")
    val parentInstitution: String,
    @JsonProperty("beacon_instance")
    val beaconInstance: String,
    @JsonProperty("beacon_major")
    val beaconMajor: String,
    @JsonProperty("beacon_minor")
    val beaconMinor: String,
    @JsonProperty("beacon_namespace")
    val beaconNamespace: String,
    @JsonProperty("lat")
    val lat: Double,
    @JsonProperty("lng")
    val lng: Double,
    @JsonProperty("floor")
    val floor: String? = null,
    @JsonProperty("txPower")
    val txPower: Int,
    @JsonProperty("provider")
    val provider: BeaconProvider? = null
) {
    var messagePoint: MessagePoint? = null
    var rssi: Int = 0
    /**
     * Callers move this forward on each accepted reading, while firstValidReadingTime stays fixed
     * at construction time.
     */
    var lastValidReadingTime: DateTime = DateTime.now()
    val firstValidReadingTime: DateTime = DateTime.now()
    /**
     * Starts at Double.MAX_VALUE so a beacon with no measurement compares as the farthest.
     */
    var distance: Double = Double.MAX_VALUE
}
