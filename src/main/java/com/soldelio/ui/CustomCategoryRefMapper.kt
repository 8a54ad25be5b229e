package com.soldelio.ui

import com.google.firebase.database.FirebaseDatabase
import firebaserx.FirebaseRx
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher

internal object CustomCategoryRefMapper : Function<MainActivity.CurrentCountry, Publisher<*>> {
    /**
     * Re-emits the category node of the given country code whenever it changes.
     */
    override fun apply(it: MainActivity.CurrentCountry) =
        FirebaseRx.observe(FirebaseDatabase.c().g("context/customGeneralCategory/${it.iso2Code}"))
}
