/*
 * Gives published web items a shared optional id, read from the JSON field "id".
 */
package com.soldelio.data.web

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * Base of the items published on the web side (jobs, activities).
 */
open class WebPlaceItem : Serializable {
    @JsonProperty("id")
    var id: String? = null
}
