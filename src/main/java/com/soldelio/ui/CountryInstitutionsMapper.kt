package com.soldelio.ui

import com.google.firebase.database.FirebaseDatabase
import io.reactivex.rxjava3.functions.Function
import rxdatabase.QueryRx
import rxquery.ObservableQuery

object CountryInstitutionsMapper: Function<MainActivity.CurrentCountry, ObservableQuery> {
    override fun apply(it: MainActivity.CurrentCountry): ObservableQuery {
        // Emits institutions whose country child equals the given ISO2 code, re-querying per
        // country emitted.
        return QueryRx.observe(
            FirebaseDatabase.getInstance().getReference("institutions")
                .orderByChild("country")
                .equalTo(it.iso2Code)
        )
    }
}
