/*
 * Adds JSON-mapped start date, end date and optional price to WebPlaceItem, with the dates
 * defaulting to 0.
 */
package com.soldelio.data.web

import com.fasterxml.jackson.annotation.JsonProperty

abstract class WebActivity : WebPlaceItem() {

    @JsonProperty("sdate")
    val initialDate: Long = 0

    @JsonProperty("fdate")
    val finalDate: Long = 0

    @JsonProperty("price")
    val price: String? = null

}
