package com.soldelio.lib

import android.content.Context
import android.location.Location
import android.telephony.TelephonyManager
import com.soldelio.lib.databasehelper.ObjectListListener
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Finds the ISO 3166 code of the country the user is in: it asks the app's reverse geocoding for
 * the user's location, again whenever the user has moved far, and falls back to the country of the
 * mobile network. Listeners get a one-element list with the lowercase code, on the main thread.
 *
 * @param singleUpdate stop looking once a country has been found
 */
class SmartCurrentCountryFinder(
    private val locationStream: Observable<*>,
    private val singleUpdate: Boolean
) : CurrentCountryFinder {
    private val listeners = CopyOnWriteArrayList<ObjectListListener<String>>()
    private var subscription: Disposable? = null
    private var lastCountry: String? = null

    override fun registerListener(listener: ObjectListListener<String>) {
        listeners.add(listener)
        lastCountry?.let { listener.onObjectLoaded(listOf(it)) }
        if (subscription == null) start()
    }

    override fun unregisterListener(listener: ObjectListListener<String>) {
        listeners.remove(listener)
        if (listeners.isEmpty()) {
            subscription?.dispose()
            subscription = null
        }
    }

    private fun start() {
        var lastGeocoded: Location? = null
        val countries = locationStream
            .ofType(Location::class.java)
            .filter { location ->
                val previous = lastGeocoded
                (previous == null || previous.distanceTo(location) > REGEOCODE_DISTANCE_M).also { far ->
                    if (far) lastGeocoded = location
                }
            }
            .observeOn(Schedulers.io())
            .map { location -> listOfNotNull(countryAt(location) ?: networkCountry()) }
            .filter { it.isNotEmpty() }
            .map { it.first().lowercase(Locale.US) }
            .distinctUntilChanged()
        subscription = (if (singleUpdate) countries.take(1) else countries)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ country ->
                lastCountry = country
                listeners.forEach { it.onObjectLoaded(listOf(country)) }
            }, { LzCountlyAnalytics.getInstance().recordThrowable(it) })
    }

    private fun countryAt(location: Location): String? {
        val app = SoldelioApp.appContext as? SoldelioApp ?: return null
        return try {
            app.api.reverseGeocode(location.latitude, location.longitude)?.execute()?.body()
                ?.firstNotNullOfOrNull { it?.countryCode?.takeIf { code -> code.isNotBlank() } }
        } catch (e: Exception) {
            null
        }
    }

    private fun networkCountry(): String? {
        val telephony = SoldelioApp.appContext?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return telephony?.networkCountryIso?.takeIf { it.isNotBlank() } ?: telephony?.simCountryIso?.takeIf { it.isNotBlank() }
    }

    companion object {
        private const val REGEOCODE_DISTANCE_M = 10_000f
    }
}
