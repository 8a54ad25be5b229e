/*
 * Property delegate that pushes each newly assigned location stream into the service's
 * locationStreamSubject, so the subject emits whole streams rather than single locations.
 */
package com.soldelio.lib.exploration

import com.soldelio.data.routing.LzLocation
import io.reactivex.rxjava3.core.Observable
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class LocationStreamObservable(
    initialValue: Observable<LzLocation>?,
    private val service: ExplorationService
) : ObservableProperty<Observable<LzLocation>?>(initialValue) {

    override fun afterChange(
        property: KProperty<*>,
        oldValue: Observable<LzLocation>?,
        newValue: Observable<LzLocation>?
    ) {
        // Assigning null changes the property but is not forwarded.
        if (newValue != null) {
            service.locationStreamSubject.onNext(newValue)
        }
    }

}
