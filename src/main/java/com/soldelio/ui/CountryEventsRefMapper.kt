package com.soldelio.ui

import com.google.firebase.database.FirebaseDatabase
import firebaserx.FirebaseRx
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher

internal object CountryEventsRefMapper : Function<MainActivity.CurrentCountry, Publisher<*>> {
    /**
     * Observes the events whose country field equals the given country code.
     */
    override fun apply(it: MainActivity.CurrentCountry) = FirebaseRx.observe(
        FirebaseDatabase.c()
            .g("events").q("country").j(it.iso2Code)
    )
}
