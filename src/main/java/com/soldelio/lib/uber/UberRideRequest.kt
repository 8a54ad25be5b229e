/*
 * The builder collects optional fields and build() copies them into an immutable request.
 * doRequest turns them into an uber: deep link and opens it with a view intent. A coordinate pair
 * that is missing either half leaves that part out of the link, with the pickup falling back to
 * the user's location. When no activity can open the link, the store page of UBER_PACKAGE opens
 * instead.
 */
package com.soldelio.lib.uber

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * A ride request handed to the Uber app through its deep link; without the app installed, its
 * store page is opened instead.
 */
class UberRideRequest private constructor(
    val productId: String?,
    val pickupLatitude: Double?,
    val pickupLongitude: Double?,
    val dropoffLatitude: Double?,
    val dropoffLongitude: Double?,
    val dropoffName: String?
) {

    private fun toUri(): Uri {
        // Every link carries action=setPickup, and the parameters below are appended after it.
        val builder = Uri.Builder().scheme("uber").authority("").appendQueryParameter("action", "setPickup")
        // Both coordinates are needed. With only pickupLatitude set, the link asks for
        // pickup=my_location and the latitude is dropped.
        if (pickupLatitude != null && pickupLongitude != null) {
            builder.appendQueryParameter("pickup[latitude]", pickupLatitude.toString())
                .appendQueryParameter("pickup[longitude]", pickupLongitude.toString())
        } else {
            builder.appendQueryParameter("pickup", "my_location")
        }
        // An incomplete dropoff pair adds no dropoff coordinates, though a nickname or product id
        // may still follow.
        if (dropoffLatitude != null && dropoffLongitude != null) {
            builder.appendQueryParameter("dropoff[latitude]", dropoffLatitude.toString())
                .appendQueryParameter("dropoff[longitude]", dropoffLongitude.toString())
        }
        dropoffName?.let { builder.appendQueryParameter("dropoff[nickname]", it) }
        productId?.let { builder.appendQueryParameter("product_id", it) }
        return builder.build()
    }

    fun doRequest(context: Context) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that isn't an activity.
        val intent = Intent(Intent.ACTION_VIEW, toUri()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$UBER_PACKAGE"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    class Builder {
        private var productId: String? = null
        private var pickupLatitude: Double? = null
        private var pickupLongitude: Double? = null
        private var dropoffLatitude: Double? = null
        private var dropoffLongitude: Double? = null
        private var dropoffName: String? = null

        /**
         * Each setter returns the builder for chaining. Calling build() with nothing set gives a
         * link with only the action and pickup=my_location.
         */
        fun setProductId(productId: String) = apply { this.productId = productId }
        fun setPickupLatitude(latitude: Double) = apply { pickupLatitude = latitude }
        fun setPickupLongitude(longitude: Double) = apply { pickupLongitude = longitude }
        fun setDropoffLatitude(latitude: Double) = apply { dropoffLatitude = latitude }
        fun setDropoffLongitude(longitude: Double) = apply { dropoffLongitude = longitude }
        fun setDropoffName(name: String?) = apply { dropoffName = name }

        fun build() = UberRideRequest(productId, pickupLatitude, pickupLongitude, dropoffLatitude, dropoffLongitude, dropoffName)
    }

    companion object {
        const val UBER_PACKAGE = "com.ubercab"
    }
}
