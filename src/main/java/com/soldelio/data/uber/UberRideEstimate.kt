/*
 * Combines one product's fare range with its arrival time in a single value, with an optional
 * currency.
 */
package com.soldelio.data.uber

class UberRideEstimate(
        val productId: String,
        val highPriceEstimate: Int,
        val lowPriceEstimate: Int,
        val displayName: String,
        val localizedDisplayName: String,
        val eta: Int,
        val currencyCode: String?
)
