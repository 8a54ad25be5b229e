/*
 * RoutingError pairing the no-route message with a frown icon.
 */
package com.soldelio.lib.routing

import com.soldelio.R

class NoRouteFoundError : RoutingError(
    R.string.routing_error_no_route,
    R.drawable.ic_frown_open
)
