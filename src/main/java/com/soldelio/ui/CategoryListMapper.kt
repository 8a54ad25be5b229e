/*
 * Turns a Firebase snapshot of categories keyed by id into a list with one element per child
 * entry.
 */
package com.soldelio.ui

import com.fasterxml.jackson.core.type.TypeReference
import com.google.firebase.database.DataSnapshot
import com.soldelio.data.place.CustomCategory
import com.soldelio.lib.parsing.LzObjectMapper
import io.reactivex.rxjava3.functions.Function
import timber.log.Timber

// Entries that fail to parse are logged and stay in the list as Unit.
internal object CategoryListMapper : Function<DataSnapshot, List<Any>> {
    override fun apply(dataSnapshot: DataSnapshot) = LzObjectMapper.instance.run {
        // A value that is not a map, including null, gives an empty list.
        dataSnapshot.value.let { it as? Map<String, Map<String, Any?>> }
            ?.map { m ->
                try {
                    // The entry key is added as the "id" field before conversion, so key "k1" with
                    // {name: x} is converted from {name: x, id: k1}.
                    convertValue(m.value.plus("id" to m.key),
                        object : TypeReference<CustomCategory>() {})
                } catch (e: Exception) {
                    Timber.d(e, "Wrong category id: " + m.key)
                }
            } ?: emptyList<CustomCategory>()
    }
}
