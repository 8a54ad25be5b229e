/*
 * Queries lzPlace for all children whose parent_id equals the given id, feeding
 * PlacesFromParentCacheFactory; no limit is applied.
 */
package com.soldelio.lib.cache

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query

internal object PlacesFromParentQueryFactory : (String) -> Query {
    override fun invoke(id: String): Query {
        return FirebaseDatabase.getInstance().getReference("lzPlace/")
            .orderByChild("parent_id")
            .equalTo(id)
    }
}
