package com.soldelio.lib

import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.Looper
import com.soldelio.data.routing.LzLocation
import io.nlopez.smartlocation.OnLocationUpdatedListener
import io.nlopez.smartlocation.location.LocationProvider
import io.nlopez.smartlocation.location.config.LocationParams
import io.nlopez.smartlocation.utils.Logger

/**
 * Reports a location set by hand (e.g. a place being simulated) as if the device were there:
 * once on start, then again at the requested interval until stopped.
 */
class SimulatedLocationProvider private constructor() : LocationProvider {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: OnLocationUpdatedListener? = null
    private var simulatedLocation: LzLocation? = null
    private var lastLocation: Location? = null
    private var intervalMillis = DEFAULT_INTERVAL_MS

    private val updateRunnable = object : Runnable {
        override fun run() {
            report()
            handler.postDelayed(this, intervalMillis)
        }
    }

    fun setSimulatedLocation(location: LzLocation) {
        simulatedLocation = location
    }

    override fun init(context: Context?, logger: Logger?) {}

    override fun start(listener: OnLocationUpdatedListener?, params: LocationParams?, singleUpdate: Boolean) {
        this.listener = listener
        intervalMillis = params?.interval?.takeIf { it > 0 } ?: DEFAULT_INTERVAL_MS
        handler.removeCallbacks(updateRunnable)
        if (singleUpdate) handler.post { report() } else handler.post(updateRunnable)
    }

    override fun stop() {
        handler.removeCallbacks(updateRunnable)
        listener = null
    }

    override fun getLastLocation(): Location? = lastLocation

    private fun report() {
        val source = simulatedLocation ?: return
        val location = LzLocation(source.building, source.floor)
        location.set(source)
        location.provider = PROVIDER
        location.accuracy = 1f
        location.time = System.currentTimeMillis()
        lastLocation = location
        listener?.onLocationUpdated(location)
    }

    companion object {
        const val PROVIDER = "SimulatedLocationProvider"
        private const val DEFAULT_INTERVAL_MS = 1000L

        private val shared by lazy { SimulatedLocationProvider() }

        @JvmStatic
        fun getInstance(): SimulatedLocationProvider = shared
    }
}
