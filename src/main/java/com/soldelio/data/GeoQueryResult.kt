/*
 * Pairs a query result with the map bounds it covers, built by Jackson from "area" and "results".
 */
package com.soldelio.data

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.android.gms.maps.model.LatLngBounds

class GeoQueryResult<T>(@param:JsonProperty("area")
                        val bounds: LatLngBounds, @param:JsonProperty("results")
                        val result: T)
