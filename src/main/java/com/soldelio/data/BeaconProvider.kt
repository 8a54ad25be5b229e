/*
 * Lists three beacon provider choices, one of them DEFAULT.
 */
package com.soldelio.data

enum class BeaconProvider {
	KONTAKT,
	ESTIMOTE,
	DEFAULT
}
