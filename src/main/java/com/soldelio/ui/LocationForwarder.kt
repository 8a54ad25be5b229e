/*
 * Rx consumer that republishes every received location into the activity's location subject.
 */
package com.soldelio.ui

import com.soldelio.data.routing.LzLocation
import io.reactivex.rxjava3.functions.Consumer

private class LocationForwarder(private val activity: MainActivity) : Consumer<LzLocation> {
    override fun accept(it: LzLocation) {
        activity.locationSubject.onNext(it)
    }
}
