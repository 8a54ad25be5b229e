/*
 * Reacts to each new global assistance config map by looking up the current country's entry and
 * emitting whether assistance is enabled.
 */
package com.soldelio.ui

import androidx.lifecycle.Observer
import com.soldelio.data.AssistanceConfigCountry
import io.reactivex.rxjava3.core.ObservableEmitter
import java.util.Locale

private class AssistanceConfigObserver(
        private val activity: MainActivity,
        private val subscriber: ObservableEmitter<Boolean>
) : Observer<Map<String, AssistanceConfigCountry>> {
    override fun onChanged(assistanceConfigGlobal: Map<String, AssistanceConfigCountry>) {
        val key = activity.country.iso2Code.lowercase(Locale.US)
        val config = assistanceConfigGlobal[key]
        // A country with no entry in the map emits false.
        val enabled = config?.enabled ?: false
        subscriber.onNext(enabled)
    }
}
