/*
 * Pairs an elevator flag with a map from String keys to Doubles.
 */
package com.soldelio.data

import java.util.HashMap

data class SingleMessagePointSet constructor(
        val isElevator: Boolean,
        val destinations: HashMap<String, Double>)
