/*
 * Retrofit turns each method into a GET relative to the client's base URL, with the coordinates as
 * query parameters. The returned Call runs only when it is executed or enqueued, and its body is
 * decoded into the matching list result type.
 */
package com.soldelio.network

import com.soldelio.data.uber.UberPriceEstimate
import com.soldelio.data.uber.UberTimeEstimate
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface UberApi {

    /**
     * Price ranges of every product for a ride between the two points.
     */
    @GET("v1.2/estimates/price")
    fun priceEstimates(
        @Query("start_latitude") startLatitude: Double,
        @Query("start_longitude") startLongitude: Double,
        @Query("end_latitude") endLatitude: Double,
        @Query("end_longitude") endLongitude: Double
    ): Call<UberPriceEstimate.ListApiResult>

    /**
     * Seconds until a car of each product can reach the point.
     */
    @GET("v1.2/estimates/time")
    fun timeEstimates(
        @Query("start_latitude") latitude: Double,
        @Query("start_longitude") longitude: Double
    ): Call<UberTimeEstimate.ListApiResult>
}
