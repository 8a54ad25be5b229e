/*
 * Holds one drawn stretch of route with its step index, floors and optional map polyline.
 */
package com.soldelio.ui.routing

import com.google.android.gms.maps.model.LatLng
import com.mapbox.mapboxsdk.annotations.Polyline

data class PolylineSection(
        val points: List<LatLng>,
        val stepIndex: Int,
        val floors: Set<String>,
        var polyline: Polyline? = null
)
