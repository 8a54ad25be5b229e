/*
 * Jackson deserializer that turns a JSON object with numeric lat and lng fields into a LatLng,
 * returning null when either field is missing or not numeric.
 */
package com.soldelio.lib.parsing

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.google.android.gms.maps.model.LatLng

class LatLngParser @JvmOverloads constructor(vc: Class<*>? = null) : StdDeserializer<LatLng>(vc) {
    override fun deserialize(jp: JsonParser, ctxt: DeserializationContext): LatLng? {
        // Reads the value as a tree so both fields can be checked in any order.
        val node: JsonNode = jp.codec.readTree(jp)
        return if (node["lat"] != null && node["lat"].isNumber
            && (node["lng"] != null && node["lng"].isNumber)
        ) LatLng(node["lat"].asDouble(), node["lng"].asDouble()) else null
    }
}
