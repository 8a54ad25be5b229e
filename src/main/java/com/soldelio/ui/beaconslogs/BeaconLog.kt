/*
 * Holds one beacon log entry as display-ready strings.
 */
package com.soldelio.ui.beaconslogs

data class BeaconLog(
  val id: String,
  val message: String,
  val distance: String,
  val txPower: String,
  val radius: String
)
