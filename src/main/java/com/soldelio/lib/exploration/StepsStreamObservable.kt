/*
 * Property delegate that pushes each newly assigned step count stream into the service's
 * stepsStreamSubject, rather than individual counts.
 */
package com.soldelio.lib.exploration

import io.reactivex.rxjava3.core.Observable
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class StepsStreamObservable(
    initialValue: Observable<Int>?,
    private val service: ExplorationService
) : ObservableProperty<Observable<Int>?>(initialValue) {

    override fun afterChange(
        property: KProperty<*>,
        oldValue: Observable<Int>?,
        newValue: Observable<Int>?
    ) {
        // Assigning null changes the property but is not forwarded.
        if (newValue != null) {
            service.stepsStreamSubject.onNext(newValue)
        }
    }

}
