/*
 * Maps a message-point id to its node messagePoints/<id>, the query getter for
 * MessagePointCacheFactory.
 */
package com.soldelio.lib.cache

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query

internal object MessagePointReferenceFactory : (String) -> Query {
    override fun invoke(id: String): Query {
        return FirebaseDatabase.getInstance().getReference("messagePoints/$id")
    }
}
