/*
 * Maps the current country to a live stream of the Firebase path context/customGeneralCategory/
 * followed by that country's iso2Code.
 */
package com.soldelio.ui

import com.google.firebase.database.FirebaseDatabase
import durdinapps.rxfirebase2.RxFirebaseDatabase
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher

internal object CustomCategoryRefMapper : Function<MainActivity.CurrentCountry, Publisher<*>> {
    override fun apply(it: MainActivity.CurrentCountry) =
        RxFirebaseDatabase.observeValueEvent(FirebaseDatabase.getInstance().getReference("context/customGeneralCategory/${it.iso2Code}"))
}
