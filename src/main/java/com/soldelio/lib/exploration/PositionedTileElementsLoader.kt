/*
 * Keeps elements near the user loaded by tying each server request to a geofence. Location updates
 * go to the current fence. When the user leaves its inner bounds, loadElements enqueues the
 * subclass's call and parks a never-triggering fence, so no second request starts while one is
 * pending. A successful response replaces the fence with one built from the returned bounds and
 * passes the result to onLoadedElements, while a failed response from the latest request restores
 * the last good fence. The first update always triggers a load, because construction starts with
 * an always-triggering fence.
 */
package com.soldelio.lib.exploration

import android.location.Location
import android.os.SystemClock

import com.soldelio.data.GeoQueryResult
import com.soldelio.lib.IGeoFence
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.MyConnectionCallback
import com.soldelio.lib.RectangularRegionGeoFenceBuilder
import com.soldelio.network.ConnectionsManager

import retrofit2.Response
import retrofit2.Call

import timber.log.Timber

/**
 * A class to load tile elements of any given type (i.e. MessagePoint), and loads them while
 * monitoring the state. Currently listens for errors and retries connections in the case of error or out of bounds.
 */
abstract class PositionedTileElementsLoader<T>(triggerRadiusProportion: Double,
                                               private val connectionsManager: ConnectionsManager) {

    /**
     * Time of the previous enqueue in elapsedRealtime milliseconds; throttleCount counts
     * consecutive enqueues that came less than 3000 ms apart.
     */
    private var lastEnqueue: Long = 0
    private var throttleCount = 0
    protected abstract fun onLoadedElements(elements: T, bounds: IGeoFence);

    private var lastSuccessfulBounds: IGeoFence? = null
    private var currentBounds: IGeoFence? = null

    protected abstract fun getCall() : Call<GeoQueryResult<T>>;

    private fun loadElements(location: Location) {
        // emergency throttle
        if(SystemClock.elapsedRealtime() - lastEnqueue < 3000){
            // Throttle and record
            throttleCount++;
            // This only reports and does not block: on the 11th quick enqueue in a row the
            // throwable is recorded and counting starts again, and the request below still goes
            // out. location.speed is in m/s, so 10 m/s is logged as 10/1000*3600 = 36 km/h.
            if (throttleCount > 10) {
                LzCountlyAnalytics.getInstance().recordThrowable(
                        RuntimeException("Throttle in PositionedTileElementsLoader. User speed is " +
                                (location.speed/1000*3600) +
                                "km/h")
                );
                throttleCount = 0
            }
        } else {
            throttleCount = 0
        }
        lastEnqueue = SystemClock.elapsedRealtime()
        Timber.d("requesting places")
        // The newest listener is remembered so that only its failure can roll back the fence;
        // failures of superseded requests leave the fence alone.
        val listener = PlacesConnectionListener()
        mPlacesConnectionListener = listener
        currentBounds = IGeoFence.getNeverTriggeringInstance();
        lastConnection = getCall()
        connectionsManager.enqueue(lastConnection!!, listener)
    }

    /**
     * Declared before the init block that reads it, because Kotlin runs property initializers and
     * init blocks in source order.
     */
    private val mOnOutOfBoundsListener = object : IGeoFence.Listener {
        override fun onOutOfInternalBounds(bounds: IGeoFence, location: Location) {
            Timber.d("Out of bounds. Generating new bounds")
            loadElements(location)
        }
    }

    private val placesBoundsBuilder: RectangularRegionGeoFenceBuilder
    private var mPlacesConnectionListener: PlacesConnectionListener? = null
    private var lastConnection: Call<GeoQueryResult<T>>? = null

    init {
        currentBounds = IGeoFence.getAlwaysTriggeringInstance(mOnOutOfBoundsListener)
        lastSuccessfulBounds = currentBounds
        this.placesBoundsBuilder = RectangularRegionGeoFenceBuilder()
                .setListener(mOnOutOfBoundsListener)
                .setInnerRadiusProportion(triggerRadiusProportion)
    }

    /**
     * Cancels the pending request, if there is one, and swallows any exception the cancel throws.
     */
    fun stop() {
        try {
            if (lastConnection != null) {
                connectionsManager.cancelConnection(lastConnection!!)
            }
        } catch (ignored: Exception) {
        }
    }

    open fun updateLocation(location: Location) {
        // Never null here, since init assigns it and every later assignment uses a non-null fence.
        currentBounds!!.notifyLocationUpdate(location)
    }

    inner class PlacesConnectionListener : MyConnectionCallback<GeoQueryResult<T>>() {
        override fun onFailure(call: Call<GeoQueryResult<T>>, t: Throwable) {
            super.onFailure(call, t)
            if (!call.isCanceled) {
                t.printStackTrace()
            }
        }

        override fun onNotSuccess(call: Call<GeoQueryResult<T>>) {
            super.onNotSuccess(call)
            lastConnection = null
            if (this == mPlacesConnectionListener) {
                currentBounds = lastSuccessfulBounds
            }
            if (call.isCanceled) {
                Timber.e("Elements load cancelled.")
            }
        }

        override fun onSuccess(call: Call<GeoQueryResult<T>>, response: Response<GeoQueryResult<T>>) {
            super.onSuccess(call, response)
            lastConnection = null

            // The previous good fence is switched off; its replacement is built from the bounds
            // the server returned, using the inner radius proportion given at construction.
            lastSuccessfulBounds?.isActive = false
            val elementsResponse = response.body();
            elementsResponse?.let {
                lastSuccessfulBounds = placesBoundsBuilder.setOuterBounds(it.bounds).build()
                val result = it.result
                currentBounds = lastSuccessfulBounds
                onLoadedElements(result, lastSuccessfulBounds!!)
            }
        }
    }
}
