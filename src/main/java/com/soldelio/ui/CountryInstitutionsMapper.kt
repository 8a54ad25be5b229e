/*
 * Maps the current country to a Firebase query on the institutions node, keeping children whose
 * country field equals the country's ISO2 code.
 */
package com.soldelio.ui

import com.google.firebase.database.FirebaseDatabase
import io.reactivex.rxjava3.functions.Function
import com.google.firebase.database.DataSnapshot
import durdinapps.rxfirebase2.RxFirebaseDatabase
import io.reactivex.rxjava3.core.Flowable

object CountryInstitutionsMapper: Function<MainActivity.CurrentCountry, Flowable<DataSnapshot>> {
    override fun apply(it: MainActivity.CurrentCountry): Flowable<DataSnapshot> {
        // observeValueEvent emits a new snapshot on each value change of the query, so downstream
        // sees later updates and not just one read.
        return RxFirebaseDatabase.observeValueEvent(
            FirebaseDatabase.getInstance().getReference("institutions")
                .orderByChild("country")
                .equalTo(it.iso2Code)
        )
    }
}
