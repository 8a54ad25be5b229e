package com.soldelio.lib.exploration

import com.soldelio.data.routing.LzLocation
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

/**
 * Identity mapping that only widens the stream type from Observable to ObservableSource.
 */
object LocationStreamMapper : Function<Observable<LzLocation>, ObservableSource<LzLocation>> {

    override fun apply(it: Observable<LzLocation>): ObservableSource<LzLocation> {
        return it
    }

}
