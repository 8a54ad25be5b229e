package com.soldelio.ui

import android.annotation.SuppressLint
import com.soldelio.data.routing.LzLocation
import ge.q_2
import ie.g_2

@SuppressLint("CheckResult")
private class LocationReverseGeocoder(
        private val activity: MainActivity,
        private val stream: q_2<*>
) : g_2<LzLocation> {
    /**
     * Each location starts a reverse geocode; the result is handled by SoundAlertCallback, and
     * nothing is sent while connectionsManager is null.
     */
    override fun accept(it: LzLocation) {
        val call = activity.lzApplication.api.reverseGeocode(it.latitude, it.longitude)
        activity.connectionsManager?.enqueue(call, SoundAlertCallback(stream, activity))
    }
}
