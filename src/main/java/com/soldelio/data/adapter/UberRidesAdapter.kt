/*
 * Shows Uber ride estimates in a list, one list_item_uber_ride row per product with its name,
 * arrival time and price range. filterRides in the companion reorders the rides before they reach
 * the ArrayAdapter constructor, and getView fills each row from the estimate at its position.
 */
package com.soldelio.data.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.soldelio.R
import com.soldelio.data.uber.UberRideEstimate
import java.util.Locale

/**
 * filterRides runs while the superclass is being constructed, before any instance exists, which is
 * why it lives in the companion object.
 */
class UberRidesAdapter(
    context: Context,
    uberRideEstimates: List<UberRideEstimate>
) :
    ArrayAdapter<UberRideEstimate>(
        context, R.layout.list_item_uber_ride,
        filterRides(uberRideEstimates)
    ) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val uberRide = getItem(position)!!

        var view = convertView

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_uber_ride, parent, false)
        }

        view!!.findViewById<TextView>(R.id.uber_type).text = uberRide.localizedDisplayName
        // The arrival time uses Locale.US, so its digits stay ASCII on any device, while the
        // prices below follow the default locale.
        view.findViewById<TextView>(R.id.uber_time).text =
            String.format(Locale.US, context.getString(R.string.uber_time_estimate), uberRide.eta / 60)

        val priceEstimate: String
        val priceEstimateContentDescription: String

        // Without a currency code no range is shown, and both the text and its accessibility
        // description read as unavailable.
        if (uberRide.currencyCode != null) {
            priceEstimate = String.format(Locale.getDefault(), context.getString(R.string.uber_price_estimate),
                uberRide.lowPriceEstimate, uberRide.highPriceEstimate,
                uberRide.currencyCode)
            priceEstimateContentDescription = String.format(Locale.getDefault(),
                context.getString(R.string.uber_price_estimate_content_description),
                uberRide.lowPriceEstimate, uberRide.highPriceEstimate,
                uberRide.currencyCode)
        } else {
            priceEstimate = context.getString(R.string.unavailable_info)
            priceEstimateContentDescription = context.getString(R.string.unavailable_info)
        }

        view.findViewById<TextView>(R.id.uber_price).run {
            text = priceEstimate
            contentDescription = priceEstimateContentDescription
        }

        return view
    }

    companion object{
        private val uberPriorities: List<String> by lazy {
            listOf<String>()
        }

        // Rides listed in the priorities come first; the rest keep their original order after them
        private fun filterRides(uberRideEstimates: List<UberRideEstimate>): List<UberRideEstimate> {
            return uberRideEstimates
                .withIndex()
                .sortedBy {
                    // withIndex keeps each ride's input position, and unlisted rides sort by that
                    // position plus 1000. With the current empty priority list every ride takes
                    // that branch, and because sortedBy is stable the input order is kept: indexes
                    // 0, 1, 2 become keys 1000, 1001, 1002.
                    uberPriorities.indexOf(it.value.productId).takeUnless { it < 0 } ?: (it.index + 1000)
                }.map {
                    it.value
                }
        }
    }
}
