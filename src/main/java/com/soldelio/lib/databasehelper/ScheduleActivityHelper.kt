/*
 * Loads an event's entries from lzEvents/<eventId>/line_up as ScheduleBlock objects, optionally
 * limited to entries whose associated_lzPoint equals a filter id. The filter changes only the
 * query. processDataSnapshot then converts every map child, adds its key as id, and delivers the
 * whole list in one callback.
 */
package com.soldelio.lib.databasehelper

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.soldelio.data.web.ScheduleBlock
import com.soldelio.lib.parsing.LzObjectMapper

class ScheduleActivityHelper(private val firebaseDatabaseHelper: FirebaseDatabaseHelper) {

    interface ScheduleActivityListener : ObjectListListener<ScheduleBlock>

    class ScheduleActivityLoader @JvmOverloads constructor(reference: DatabaseReference, internal var filterId: String? = null) :
            FirebaseDatabaseHelper.ItemListLoader<ScheduleBlock>(reference) {

        override fun customizeQuery(ref: DatabaseReference): Query {
            if (filterId == null) {
                return super.customizeQuery(ref)
            }
            // Matches the child associated_lzPoint against filterId exactly, so other children are
            // not fetched.
            return ref.orderByChild("associated_lzPoint").equalTo(filterId)
        }

        override fun processDataSnapshot(dataSnapshot: DataSnapshot) {
            // Builds a fresh list for each snapshot, so each delivery is a complete list of the
            // current children.
            val objectList = ArrayList<ScheduleBlock>()
            val objectMapper = LzObjectMapper.getInstance()
            for (snapshot in dataSnapshot.children) {
                snapshot.value.also {
                    if (it !is Map<*, *>) {
                        // A non-map child is skipped; the remaining children are still loaded.
                        return@also
                    }
                    val newMap = it.toMutableMap()
                    newMap.put("id", snapshot.key)

                    // Converts newMap, so the injected id is part of the result.
                    objectList.add(objectMapper.convertValue(newMap, ScheduleBlock::class.java))
                }
            }
            // Called once per snapshot, with an empty list when no child is a map.
            listener.onObjectLoaded(objectList)
        }
    }

    fun loader(eventId: String): ScheduleActivityLoader {
        val path = "lzEvents/$eventId/line_up"
        val reference = firebaseDatabaseHelper.db.getReference(path)
        return ScheduleActivityLoader(reference)
    }

    fun loader(eventId: String, filterId: String): ScheduleActivityLoader {
        val path = "lzEvents/$eventId/line_up"
        val reference = firebaseDatabaseHelper.db.getReference(path)
        return ScheduleActivityLoader(reference, filterId)
    }
}
