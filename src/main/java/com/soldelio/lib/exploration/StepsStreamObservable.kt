package com.soldelio.lib.exploration

import ge.q_2
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Delegate that pushes each new non-null steps stream to the service's steps subject.
 */
class StepsStreamObservable(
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
            service.stepsStreamSubject.onNext(newValue)
        }
    }

}
