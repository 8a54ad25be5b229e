/*
 * Holds one product's low-to-high fare range; the nested named list and wrapper give the prices
 * response a concrete element type.
 */
package com.soldelio.data.uber

import java.util.ArrayList

/**
 * A price estimate for a particular product.
 */
class UberPriceEstimate(
        val productId: String,
        val highEstimate: Int,
        val lowEstimate: Int,
        val displayName: String,
        val localizedDisplayName: String,
        val currencyCode: String?
) {

    class List : ArrayList<UberPriceEstimate>()


    class ListApiResult(val prices: List)
}
