/*
 * Property delegate that pushes each newly assigned loaded places stream into the service's
 * subject, so the subject emits whole streams rather than place lists.
 */
package com.soldelio.lib.exploration

import com.soldelio.data.place.Place
import io.reactivex.rxjava3.core.Observable
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class LoadedPlacesStreamObservable(
    initialValue: Observable<List<Place>>?,
    private val service: ExplorationService
) : ObservableProperty<Observable<List<Place>>?>(initialValue) {

    override fun afterChange(
        property: KProperty<*>,
        oldValue: Observable<List<Place>>?,
        newValue: Observable<List<Place>>?
    ) {
        // Assigning null changes the property but is not forwarded.
        if (newValue != null) {
            service.loadedPlacesStreamSubject.onNext(newValue)
        }
    }

}
