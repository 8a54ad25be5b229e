/*
 * Maps a place id to its node lzPlace/<id>, the query getter for PlaceCacheFactory.
 */
package com.soldelio.lib.cache

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query

internal object PlaceReferenceFactory : (String) -> Query {
    override fun invoke(id: String): Query {
        return FirebaseDatabase.getInstance().getReference("lzPlace/$id")
    }
}
