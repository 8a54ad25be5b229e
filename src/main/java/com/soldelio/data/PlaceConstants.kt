/*
 * Holds the property keys for a place's exact and approximate address.
 */
package com.soldelio.data

object PlaceConstants {

    val PROP_ADDRESS = "address"
    val PROP_APPROXIMATE_ADDRESS = "approximate_address"
}
