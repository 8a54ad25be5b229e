/*
 * Selects the children of the geoPoints node whose associatedMessagePoint field equals the given
 * id.
 */
package com.soldelio.lib.cache

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query

object GeoPointQueryFactory: (String) -> Query {
    override fun invoke(id: String) = FirebaseDatabase
        .getInstance()
        .getReference("geoPoints")
        .orderByChild("associatedMessagePoint")
        .equalTo(id)
}
