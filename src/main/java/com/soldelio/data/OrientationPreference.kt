/*
 * Declares an orientation text, three Int message getters and two moving-on texts.
 */
package com.soldelio.data

interface OrientationPreference {
  val orientation: String?
  fun distanceAndDirection(): Int
  fun nextCheckpoint(): Int
  fun routingFinished(): Int
  fun movingOn(): String
  fun movingOnStreet(street: String): String
}
