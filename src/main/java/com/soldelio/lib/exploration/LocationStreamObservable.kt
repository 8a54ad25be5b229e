package com.soldelio.lib.exploration

import ge.q_2
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Property delegate that republishes every new non-null stream to the service's location subject.
 */
class LocationStreamObservable(
    initialValue: q_2?,
    private val service: ExplorationService
) : ObservableProperty<q_2?>(initialValue) {

    override fun afterChange(
        property: KProperty<*>,
        oldValue: q_2?,
        newValue: q_2?
    ) {
        // Setting null keeps the property null but emits nothing.
        if (newValue != null) {
            service.locationStreamSubject.onNext(newValue)
        }
    }

}
