package com.soldelio.lib.exploration

import ge.q_2
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Delegate that pushes each new non-null loaded-places stream to the service's subject.
 */
class LoadedPlacesStreamObservable(
    initialValue: q_2?,
    private val service: ExplorationService
) : ObservableProperty<q_2?>(initialValue) {

    override fun afterChange(
        property: KProperty<*>,
        oldValue: q_2?,
        newValue: q_2?
    ) {
        // Null assignments are not published.
        if (newValue != null) {
            service.loadedPlacesStreamSubject.onNext(newValue)
        }
    }

}
