/*
 * Loads one place from lzPlace/<id> and reports the result of PlaceItem.fromMap. It reports null
 * when the node is missing or its value is not a map.
 */
package com.soldelio.lib.databasehelper

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.soldelio.data.place.Place
import com.soldelio.data.place.PlaceItem

class PlacesHelper constructor(private val firebaseDatabaseHelper: FirebaseDatabaseHelper) {

    fun loaderById(id: String): PlaceLoaderById {
        val reference = firebaseDatabaseHelper.db.getReference(PATH_PLACES)
        return PlaceLoaderById(reference, id)
    }

    class PlaceLoaderById internal constructor(pointers: DatabaseReference, id: String) :
            FirebaseDatabaseHelper.ItemLoader<Place>(pointers.child(id)) {

        override fun processDataSnapshot(dataSnapshot: DataSnapshot) {
            // A snapshot without a key reports nothing at all.
            val snapshotId: String = dataSnapshot.key ?: return
            // A null value skips the block, and the trailing elvis reports null. A non-null value
            // is returned by also, so the elvis is not taken.
            dataSnapshot.value?.also {
                if (it !is Map<*, *>) {
                    listener.onObjectLoaded(null)
                    return
                }
                // Null is reported when PlaceItem.fromMap returns null.
                listener.onObjectLoaded(PlaceItem.fromMap(snapshotId, it as Map<String, Any>?))
            } ?: listener.onObjectLoaded(null)
        }
    }

    companion object {
        private const val PATH_PLACES = "lzPlace"
    }
}
