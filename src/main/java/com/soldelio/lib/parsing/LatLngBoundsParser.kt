/*
 * Jackson deserializer that reads map bounds from either of two JSON shapes. deserialize reads the
 * token as a tree and first tries numeric latmin, latmax, lngmin and lngmax fields. Failing that,
 * it tries northeast and southwest objects, each read by parseLocation. Any other shape yields
 * null rather than an error.
 */
package com.soldelio.lib.parsing

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.TreeNode
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

class LatLngBoundsParser @JvmOverloads constructor(vc: Class<*>? = null) : StdDeserializer<LatLngBounds>(vc) {

    private fun parseLocation(jsonNode: JsonNode?): LatLng? {
        if (jsonNode == null) {
            return null
        }
        // Both lat and lng must be present and numeric; a string value such as "1.5" is rejected
        // and gives null.
        return if (jsonNode["lat"] != null && jsonNode["lat"].isNumber &&
            jsonNode["lng"] != null && jsonNode["lng"].isNumber
        ) {
            LatLng(jsonNode["lat"].asDouble(), jsonNode["lng"].asDouble())
        } else {
            null
        }
    }

    override fun deserialize(jp: JsonParser, ctxt: DeserializationContext): LatLngBounds? {
        val node: JsonNode = jp.codec.readTree<TreeNode>(jp) as JsonNode
        return if (node.has("latmin") && node["latmin"].isNumber &&
            node.has("latmax") && node["latmax"].isNumber &&
            node.has("lngmin") && node["lngmin"].isNumber &&
            node.has("lngmax") && node["lngmax"].isNumber
        ) {
            val latMin = node["latmin"].asDouble()
            val latMax = node["latmax"].asDouble()
            val lngMin = node["lngmin"].asDouble()
            val lngMax = node["lngmax"].asDouble()
            // The Builder computes the latitude range from the included points, so swapped latmin
            // and latmax still produce a valid box.
            LatLngBounds.Builder().include(LatLng(latMin, lngMin)).include(LatLng(latMax, lngMax)).build()
        } else if (node.has("northeast") && node["northeast"].isObject &&
            node.has("southwest") && node["southwest"].isObject
        ) {
            // A missing or non-numeric corner makes the whole result null.
            val northeast = parseLocation(node["northeast"]) ?: return null
            val southwest = parseLocation(node["southwest"]) ?: return null
            var bounds: LatLngBounds? = null
            try {
                // The constructor throws when southwest latitude exceeds northeast latitude; that
                // case falls through and returns null.
                bounds = LatLngBounds(southwest, northeast)
            } catch (iae: IllegalArgumentException) {
                // do nothing
            }
            bounds
        } else {
            null
        }
    }
}
