/*
 * Exposes the allowed video-call countries stored in the Firebase Realtime Database as a lazily
 * built LiveData map. The database listener is attached in onActive and removed in onInactive,
 * with the listener field shared between them. Each snapshot becomes AssistanceConfigCountry
 * entries, and cancellations are reported to Crashlytics.
 */
package com.soldelio.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.soldelio.lib.SoldelioUtils

class AllowedCountriesVideoCallViewModel: ViewModel()
{
    /**
     * Built on first access, so every observer of this ViewModel shares one LiveData.
     */
    val countriesAssistanceConfig: LiveData<Map<String, AssistanceConfigCountry>> by lazy {
        object : LiveData<Map<String, AssistanceConfigCountry>>()
        {
            private val videoCountriesPath = "context/videocall_allowed_countries"
            private val firebaseRef = FirebaseDatabase.getInstance()
            private var videocallCountriesListener: ValueEventListener? = null

            override fun onActive()
            {
                super.onActive()

                videocallCountriesListener = object : ValueEventListener
                {
                    override fun onDataChange(dataSnapshot: DataSnapshot)
                    {
                        // Entries that cannot be converted are skipped and reported
                        val value: Map<String, AssistanceConfigCountry> = (dataSnapshot.value as? Map<*, *>)?.let {
                            // A null or non-map snapshot value yields an empty map instead.
                            SoldelioUtils.convertMapToObject<AssistanceConfigCountry>(it)
                        } ?: emptyMap()

                        setValue(value)
                        postValue(value)
                    }

                    override fun onCancelled(error: DatabaseError)
                    {
                        FirebaseCrashlytics.getInstance().recordException(error.toException())
                    }
                }.also {
                    // Keeps this path cached locally even between listener registrations.
                    firebaseRef.getReference(videoCountriesPath).keepSynced(true)
                    firebaseRef.getReference(videoCountriesPath).addValueEventListener(it)
                }
            }

            override fun onInactive()
            {
                super.onInactive()

                // The null check makes a repeated onInactive a no-op, and clearing the field lets
                // the next onActive attach a fresh listener.
                videocallCountriesListener?.let {
                    firebaseRef.getReference(videoCountriesPath).removeEventListener(it)
                    videocallCountriesListener = null
                }
            }
        }
    }
}
