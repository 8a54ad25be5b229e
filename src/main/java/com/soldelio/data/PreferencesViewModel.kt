/*
 * ViewModel with one MutableLiveData<Unit>; a posted value carries no data, only the event.
 */
package com.soldelio.data

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class PreferencesViewModel constructor() : ViewModel() {
    val refreshMeasureToImperial: MutableLiveData<Unit> = MutableLiveData<Unit>()
}
