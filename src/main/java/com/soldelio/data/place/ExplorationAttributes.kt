/*
 * Base priority weights for static, low-speed and high-speed cases, each defaulting to 0.0.
 */
package com.soldelio.data.place

import java.io.Serializable

class ExplorationAttributes(
        val basePriorityStatic: Double = 0.0,
        val basePriorityLowSpeed: Double = 0.0,
        val basePriorityHighSpeed: Double = 0.0
) : Serializable
