package com.soldelio.lib.exploration

import io.reactivex.rxjava3.core.Observable

/**
 * Classes use this listener to receive updates on the current AccessiblePlaces.
 *
 */
interface AccessiblePlacesStreamListener {

    /**
     * The future's type is left open, so implementations must check or cast its content.
     */
    fun onAccessiblePlacesStream(places : Observable<*>)
}
