/*
 * Parses institutions from a Firebase snapshot and reduces them to one boolean.
 */
package com.soldelio.ui

import com.fasterxml.jackson.core.type.TypeReference
import com.google.firebase.database.DataSnapshot
import com.soldelio.data.web.Institution
import com.soldelio.lib.parsing.LzObjectMapper
import io.reactivex.rxjava3.functions.Function
import timber.log.Timber

// True when any institution in the snapshot is verified; entries that fail to parse are skipped.
internal object VerifiedInstitutionChecker : Function<DataSnapshot, Boolean> {
    /**
     * A null or non-map value gives false, and child values that are not maps are dropped before
     * parsing; verified must be exactly true, so null counts as unverified.
     */
    override fun apply(dataSnapshot: DataSnapshot) = dataSnapshot.value
        .let { it as? Map<*, *> }
        ?.mapNotNull { it.value as? Map<*, *> }
        ?.mapNotNull {
            // Only IllegalArgumentException, which convertValue throws when mapping fails, is
            // caught and logged; any other exception propagates to the stream.
            try {
                return@mapNotNull LzObjectMapper.instance
                    .convertValue(it, object : TypeReference<Institution>() {})
            } catch (e: IllegalArgumentException) {
                Timber.e(e)
                return@mapNotNull null
            }
        }
        ?.any { it.verified == true } ?: false
}
