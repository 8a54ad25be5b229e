/*
 * On each country update, stores the country on the activity, applies the measure preference using
 * the value captured at init, and only then signals the emitter.
 */
package com.soldelio.ui

import androidx.lifecycle.Observer
import com.soldelio.ui.MainActivity.CurrentCountry
import io.reactivex.rxjava3.core.ObservableEmitter

private class CurrentCountryObserver(
        private val activity: MainActivity,
        private val preferenceOnInit: String?,
        private val subscriber: ObservableEmitter<Unit>
) : Observer<CurrentCountry> {

    override fun onChanged(country: CurrentCountry) {
        activity.country = country
        activity.setMeasurePreferenceIfInUSA(country, preferenceOnInit)
        subscriber.onNext(Unit)
    }
}
