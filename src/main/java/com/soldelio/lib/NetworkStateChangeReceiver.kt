package com.soldelio.lib

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/**
 * Receives connectivity changes and tells the listener whether the network is usable now.
 */
class NetworkStateChangeReceiver : BroadcastReceiver() {
    private var listener: NetworkAvailabilityListener? = null

    class NetworkAvailability(val isAvailable: Boolean)

    interface NetworkAvailabilityListener {
        fun onNetworkAvailability(availability: NetworkAvailability)
    }

    fun setNetworkAvailabilityListener(listener: NetworkAvailabilityListener) {
        this.listener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ConnectivityManager.CONNECTIVITY_ACTION) return
        val noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
        val available = !noConnectivity && SoldelioUtils(context).isConnectedToInternet()
        listener?.onNetworkAvailability(NetworkAvailability(available))
    }
}
