package com.soldelio.lib.databasehelper

import com.fasterxml.jackson.module.kotlin.convertValue
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.soldelio.data.EventServiceCategory
import com.soldelio.lib.parsing.LzObjectMapper
import timber.log.Timber

/**
 * Loads the event and service categories from Firebase.
 */
class EventServiceCategoryHelper(private val firebaseDatabaseHelper: FirebaseDatabaseHelper) {

    companion object {
        private const val PATH_CATEGORIES = "context/general_category"
    }

    fun loader(): EventServiceCategoryLoader =
            EventServiceCategoryLoader(firebaseDatabaseHelper.db.getReference(PATH_CATEGORIES))

    interface EventServiceCategoryListener : ObjectListListener<EventServiceCategory>

    class EventServiceCategoryLoader(pointers: DatabaseReference) : FirebaseDatabaseHelper.ItemListLoader<EventServiceCategory>(
            pointers) {
        override fun processDataSnapshot(dataSnapshot: DataSnapshot) {
            val items: MutableList<EventServiceCategory> = mutableListOf()
            val mapper = LzObjectMapper.instance

            dataSnapshot.children.forEach {
                // Each General Category value has items, so we need to unfurl those
                val generalCategory = it
                // Only the children under each general category's "category" node become items, so
                // a general category without that node contributes nothing.
                it.child("category/").children.mapNotNullTo(items) {
                    // Each General Category may have many sub-items, so we need to unfurl those,
                    // while retaining the parent value, too.
                    // Cast the raw values to a map in order to manipulate it and transform
                    // it into the correct object structure; entries that are no map are skipped
                    val map = it.value as? MutableMap<String, Any?> ?: return@mapNotNullTo null
                    // Set the id for the category here
                    map["id"] = it.key
                    // AND associate it with its parent category
                    map["generalCategory"] = generalCategory.key
                    // A map that cannot be converted is logged and dropped, so one malformed
                    // sub-category does not stop the rest of the list from loading.
                    try {
                        mapper.convertValue<EventServiceCategory>(map)
                    } catch (ex: IllegalArgumentException) {
                        Timber.d(ex.message ?: ex.toString())
                        null
                    }
                }
            }
            // The listener is always called once per snapshot, with an empty list when nothing
            // converts.
            listener.onObjectLoaded(items)
        }
    }

}
