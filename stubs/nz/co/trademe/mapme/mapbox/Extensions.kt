// Stand-in for mapme (nz.co.trademe.mapme), which no registry here serves: turns mapme's points into Mapbox points.
@file:JvmName("MapBoxUtils")

package nz.co.trademe.mapme.mapbox

import nz.co.trademe.mapme.LatLng

fun LatLng.toMapBoxLatLng(): com.mapbox.mapboxsdk.geometry.LatLng =
    com.mapbox.mapboxsdk.geometry.LatLng(latitude, longitude)
