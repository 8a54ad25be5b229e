/*
 * Queries messagePoints for every child whose parentPlace equals the given id, with no limit, so
 * the listener receives all matches.
 */
package com.soldelio.lib.cache

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query

internal object MessagePointFromParentPlaceQueryFactory : (String) -> Query {
    override fun invoke(id: String): Query {
        return FirebaseDatabase.getInstance().getReference("messagePoints/")
            .orderByChild("parentPlace")
            .equalTo(id)
    }
}
