/*
 * Callback that receives a stream of locations once one is available.
 */
package com.soldelio.lib

import com.soldelio.data.routing.LzLocation
import io.reactivex.rxjava3.core.Observable

interface LocationStreamListener {
    fun onLocationStreamObtained(stream: Observable<LzLocation>)
}
