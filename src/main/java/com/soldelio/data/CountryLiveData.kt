/*
 * Publishes the current country to observers: it registers a listener on a country finder fed by
 * the view model's location stream when it gains an active observer, and unregisters when it has
 * none, so results arrive only while something observes.
 */
package com.soldelio.data

import androidx.lifecycle.LiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.soldelio.lib.SmartCurrentCountryFinder
import com.soldelio.lib.databasehelper.ObjectListListener
import com.soldelio.ui.MainActivity
import java.util.Locale

class CountryLiveData(model : CurrentCountryViewModel) : LiveData<MainActivity.CurrentCountry>()
{
	private val countryFinder = SmartCurrentCountryFinder(model.locationStream, false)
	private val listener: ObjectListListener<String> = object : ObjectListListener<String> {
		// Null or empty lists keep the previous value. Otherwise only the first entry counts, and
		// it is uppercased with Locale.US so that locales such as Turkish don't alter its letters.
		override fun onObjectLoaded(loadedObject: List<String>?) {
			//If we have a result, set the current country object
			if (!loadedObject.isNullOrEmpty()) {
				val country = loadedObject[0].uppercase(Locale.US)
				val r =  MainActivity.CurrentCountry(country)
				//update country object
				value = r
				//Save in crashlytics
				FirebaseCrashlytics.getInstance().setCustomKey("country", r.iso2Code)
			}
		}
	}

	override fun onActive() {
		super.onActive()
		countryFinder.registerListener(listener)
	}

	override fun onInactive() {
		super.onInactive()
		countryFinder.unregisterListener(listener)
	}
}
