/*
 * Finds message points whose associatedBeacon child equals the given id, capped at the first
 * match, so the snapshot is a map of at most one entry.
 */
package com.soldelio.lib.cache

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query

internal object MessagePointFromInstanceIdQueryFactory : (String) -> Query {
    override fun invoke(id: String): Query {
        return FirebaseDatabase.getInstance().getReference("messagePoints/")
            .orderByChild("associatedBeacon")
            .equalTo(id)
            .limitToFirst(1)
    }
}
