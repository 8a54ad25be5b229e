/*
 * For each location, builds a reverse-geocode call and queues it with a SoundAlertCallback that
 * also holds the location stream.
 */
package com.soldelio.ui

import android.annotation.SuppressLint
import com.soldelio.data.routing.LzLocation
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer

@SuppressLint("CheckResult")
private class LocationReverseGeocoder(
        private val activity: MainActivity,
        private val stream: Observable<LzLocation>
) : Consumer<LzLocation> {
    override fun accept(it: LzLocation) {
        val call = activity.lzApplication.api.reverseGeocode(it.latitude, it.longitude)
        // When connectionsManager is null, the safe call skips queuing and the location is
        // dropped.
        activity.connectionsManager?.enqueue(call, SoundAlertCallback(stream, activity))
    }
}
