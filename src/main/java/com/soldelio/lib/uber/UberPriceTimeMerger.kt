/*
 * Both setters store their list and call merge(), which returns quietly until both lists are
 * present. From then on every set call fires the listener with a freshly joined list, even when
 * the new list equals the old one.
 */
package com.soldelio.lib.uber

import com.soldelio.data.uber.UberPriceEstimate
import com.soldelio.data.uber.UberRideEstimate
import com.soldelio.data.uber.UberTimeEstimate

/**
 * Joins price and time estimates by product once both lists have arrived; products missing from
 * either list are left out. The listener hears again whenever either list is replaced.
 */
class UberPriceTimeMerger(private val listener: UberRideEstimatesListener) {

    interface UberRideEstimatesListener {
        fun onNewRideEstimates(uberRideEstimates: List<UberRideEstimate>)
    }

    private var priceEstimates: List<UberPriceEstimate>? = null
    private var timeEstimates: List<UberTimeEstimate>? = null

    fun setPriceEstimates(priceEstimates: List<UberPriceEstimate>) {
        this.priceEstimates = priceEstimates
        merge()
    }

    fun setTimeEstimates(timeEstimates: List<UberTimeEstimate>) {
        this.timeEstimates = timeEstimates
        merge()
    }

    private fun merge() {
        // With only prices received so far, for example, merge stops here and the listener is not
        // called.
        val prices = priceEstimates ?: return
        val times = timeEstimates ?: return
        // If a product id repeats in the time list, the last entry's eta wins.
        val etaByProduct = times.associate { it.productId to it.eta }
        // Kept in the order of the price list.
        val rides = prices.mapNotNull { price ->
            etaByProduct[price.productId]?.let { eta ->
                UberRideEstimate(
                    price.productId,
                    price.highEstimate,
                    price.lowEstimate,
                    price.displayName,
                    price.localizedDisplayName,
                    eta,
                    price.currencyCode
                )
            }
        }
        // Example: prices for A, B and C with times for B, C and D give rides B and C, in that
        // order. The list may be empty.
        listener.onNewRideEstimates(rides)
    }
}
