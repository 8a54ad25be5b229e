/*
 * Fetches one institution's places near a fixed location through the API with retry, and forwards
 * the result list or an error to a stoppable wrapper around the caller's listener. A new wrapper
 * is made on each load call and is stored in myListener only after the request is enqueued. The
 * callbacks keep using the wrapper from their own call, and stopLoad does nothing here.
 */
package com.soldelio.lib

import android.location.Location

import com.soldelio.data.GeoQueryResult
import com.soldelio.data.LoaderResources
import com.soldelio.data.place.PlaceItem

import retrofit2.Call
import retrofit2.Response

import timber.log.Timber

class InstitutionPlacesLoader(resources:LoaderResources,
                              private val institutionID:String,
                              val location:Location): PlaceLoader(resources) {

    internal var myListener:StoppablePlaceListener? = null

    override fun load(listener: PlaceListListener) {
        // This local shadows the field, so the callbacks below capture this instance and not
        // whatever the field holds later.
        val myListener = StoppablePlaceListener(listener)

        connectionsManager.enqueueWithRetry(lzApi.institutionPlaces(institutionID,location.latitude,location.longitude),
            object : MyConnectionCallback<GeoQueryResult<PlaceItem.PlaceList>>() {
                // A transport failure is logged here; super.onFailure passes it to onNotSuccess,
                // which calls onError on the listener.
                override fun onFailure(call: Call<GeoQueryResult<PlaceItem.PlaceList>>, t: Throwable) {
                    super.onFailure(call, t)
                    Timber.e(t)
                }
                override fun onNotSuccess(call: Call<GeoQueryResult<PlaceItem.PlaceList>>) {
                    super.onNotSuccess(call)
                    myListener.onError()
                }

                override fun onSuccess(
                    call: Call<GeoQueryResult<PlaceItem.PlaceList>>,
                    response: Response<GeoQueryResult<PlaceItem.PlaceList>>
                ) {
                    super.onSuccess(call, response)
                    // A successful response with a null body throws here; the result is copied
                    // into a new ArrayList before delivery.
                    val result = response.body()!!.result
                    myListener.onPlaceListObtained(ArrayList<PlaceItem>(result))
                }
            }
        )
        this.myListener = myListener
    }

    override fun stopLoad() {
    }
}
