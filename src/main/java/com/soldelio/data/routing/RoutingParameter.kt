package com.soldelio.data.routing

/**
 * Represents a request parameter
 */
interface RoutingParameter {
    /**
     * Returns this parameter as the string placed in a routing request.
     */
    fun toStringParameter(): String
}
