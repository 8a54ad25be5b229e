/*
 * Holds the location stream that the country LiveData reads; that LiveData is built lazily on
 * first access and then reused for the view model's life, and the nested factory is how the stream
 * reaches the constructor.
 */
package com.soldelio.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.soldelio.ui.MainActivity
import io.reactivex.rxjava3.core.Observable

class CurrentCountryViewModel(val locationStream : Observable<*>) : ViewModel()
{
	val country : LiveData<MainActivity.CurrentCountry> by lazy { CountryLiveData(this) }

	class Factory(private val locationStream: Observable<*>) : ViewModelProvider.Factory {
		override fun <T : ViewModel> create(modelClass: Class<T>): T {
			// Matches CurrentCountryViewModel or any supertype of it; any other requested class
			// throws.
			if (modelClass.isAssignableFrom(CurrentCountryViewModel::class.java)) {
				@Suppress("UNCHECKED_CAST")
				return CurrentCountryViewModel(locationStream) as T
			}
			throw IllegalArgumentException("Unknown class name")
		}
	}

}
