/*
 * Maps an institution id to its Firebase node, institutions/<id>, as the query getter for the
 * institutions cache.
 */
package com.soldelio.lib.cache

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query

internal object InstitutionReferenceFactory : (String) -> Query {
    override fun invoke(id: String): Query {
        return FirebaseDatabase.getInstance().getReference("institutions/$id")
    }
}
