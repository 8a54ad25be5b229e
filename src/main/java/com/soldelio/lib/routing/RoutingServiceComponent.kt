/*
 * Declares a single method that injects dependencies into a RoutingService.
 */
package com.soldelio.lib.routing

interface RoutingServiceComponent {
    fun inject (service: RoutingService)
}
