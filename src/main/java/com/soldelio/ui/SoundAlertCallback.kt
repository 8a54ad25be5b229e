/*
 * Handles the reverse-geocode result. It reads a country-to-cities map from remote config and,
 * when the first address's city is listed and vehicle security is enabled, flags the feature and
 * shows the security dialog.
 */
package com.soldelio.ui

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.soldelio.data.routing.LzAddress
import com.soldelio.data.routing.LzLocation
import com.soldelio.lib.MyConnectionCallback
import com.soldelio.lib.parsing.LzObjectMapper
import io.reactivex.rxjava3.core.Observable
import retrofit2.Call
import retrofit2.Response

internal class SoundAlertCallback(
        private val stream: Observable<LzLocation>,
        private val activity: MainActivity
) : MyConnectionCallback<List<LzAddress?>?>() {

    override fun onSuccess(call: Call<List<LzAddress?>?>, response: Response<List<LzAddress?>?>) {
        super.onSuccess(call, response)
        // A null or empty body gives a null address.
        val address = (response.body() as List<LzAddress>?)?.getOrNull(0)
        val configJSON = FirebaseRemoteConfig.getInstance().getString("sound_alert_locations")
        val locationsMap: Map<String, List<String>> = LzObjectMapper.getInstance().readValue(configJSON, SoundAlertLocationsType())
        // Countries missing from the config leave the preference untouched, while a listed country
        // with an unlisted city sets it to false.
        locationsMap[address?.countryCode] ?.let {
            // The dialog is created for any listed country, but it is shown only on a city match.
            val dialog = NewSecurityFeatureDialogFragment(stream, activity.lzApplication)
            if (it.contains(address?.city) && FirebaseRemoteConfig.getInstance().getBoolean("vehicle_security_enabled")) {
                activity.showScooterFeature = true
                activity.lzPreferences.showSecurityFeatureAlert = true
                // Location updates start before the dialog is shown.
                dialog.startSendingLocationUpdates(activity.applicationContext)
                dialog.show(activity.supportFragmentManager)
            }else {
                activity.lzPreferences.showSecurityFeatureAlert = false
            }
        }
    }

}
