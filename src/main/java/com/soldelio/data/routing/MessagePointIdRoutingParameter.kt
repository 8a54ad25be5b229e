/*
 * Routing parameter that passes the message point id through unchanged.
 */
package com.soldelio.data.routing

class MessagePointIdRoutingParameter(
    private val messagePointId: String
) : RoutingParameter {

    override fun toStringParameter(): String {
        return messagePointId
    }
}
