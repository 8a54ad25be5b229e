package com.soldelio.lib.databasehelper

import com.fasterxml.jackson.module.kotlin.convertValue
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.soldelio.data.web.Event
import com.soldelio.lib.parsing.LzObjectMapper

/**
 * Loads the events from Firebase.
 */
class EventsHelper(private val firebaseDatabaseHelper: FirebaseDatabaseHelper) {

    companion object {
        private const val PATH_EVENTS = "events"
    }

    fun loader(): EventsLoader = EventsLoader(firebaseDatabaseHelper.db.getReference(PATH_EVENTS))
    fun loaderById(id: String): EventLoaderById = EventLoaderById(firebaseDatabaseHelper.db.getReference(PATH_EVENTS), id)

    class EventsLoader(pointers: DatabaseReference) : FirebaseDatabaseHelper.ItemListLoader<Event>(pointers) {
        // Events arrive sorted by the "startDate" child, and the children are walked in that
        // order, so the list keeps it.
        override fun customizeQuery(ref: DatabaseReference): Query {
            return ref.orderByChild("startDate")
        }

        override fun processDataSnapshot(dataSnapshot: DataSnapshot) {
            val items: MutableList<Event> = mutableListOf()
            val mapper = LzObjectMapper.instance
            // Entries whose value is not a map are skipped, and ones that fail conversion become
            // null and are dropped, so the list may be shorter than the snapshot.
            dataSnapshot.children.mapNotNull {
                // Copy the raw values to a map in order to manipulate it and transform
                // it into the correct object structure, and then create the correct object
                val map = (it.value as? Map<String, Any?>)?.toMutableMap() ?: return@mapNotNull null
                // Set the id for the Event here
                map["id"] = it.key
                // The id comes from the snapshot key, not the stored fields, so it overrides any
                // "id" value stored in the event.
                try {
                    mapper.convertValue<Event>(map)
                } catch (ex: IllegalArgumentException) {
                    // Ignore any exceptions
                    null
                }
            }.also {
                items.addAll(it)
            }
            listener.onObjectLoaded(items)
        }
    }

    class EventLoaderById(pointers: DatabaseReference, id: String) : FirebaseDatabaseHelper.ItemLoader<Event>(pointers.child(id)) {
        override fun processDataSnapshot(dataSnapshot: DataSnapshot) {
            val mapper = LzObjectMapper.instance
            // Copy the raw values to a map in order to manipulate it and transform
            // it into the correct object structure, and then create the correct object
            val map = (dataSnapshot.value as? Map<String, Any?>)?.toMutableMap()
            // A missing or non-map node reports null instead of an error, so callers see "not
            // found" and "unreadable" the same way.
            if (map == null) {
                listener.onObjectLoaded(null)
                return
            }
            // Set the id for the Event here
            map["id"] = dataSnapshot.key
            try {
                val event = mapper.convertValue<Event>(map)
                listener.onObjectLoaded(event)
            } catch (ex: IllegalArgumentException) {
                // A conversion failure also reports null, so the listener is always called exactly
                // once per snapshot.
                listener.onObjectLoaded(null)
            }
        }
    }

    interface EventListener : ObjectListener<Event>
    interface EventsListListener : ObjectListListener<Event>

}
