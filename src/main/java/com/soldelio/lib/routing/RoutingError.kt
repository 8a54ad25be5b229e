/*
 * Abstract Throwable carrying integer ids for a message and an icon.
 */
package com.soldelio.lib.routing

abstract class RoutingError (val messageId: Int,
                             val iconId: Int) : Throwable()
