/*
 * Maps the current country to a live stream of the Firebase "events" node, filtered to children
 * whose country field equals its iso2Code.
 */
package com.soldelio.ui

import com.google.firebase.database.FirebaseDatabase
import durdinapps.rxfirebase2.RxFirebaseDatabase
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher

internal object CountryEventsRefMapper : Function<MainActivity.CurrentCountry, Publisher<*>> {
    /**
     * Each country emission builds a new query.
     */
    override fun apply(it: MainActivity.CurrentCountry) = RxFirebaseDatabase.observeValueEvent(
        FirebaseDatabase.getInstance()
            .getReference("events").orderByChild("country").equalTo(it.iso2Code)
    )
}
