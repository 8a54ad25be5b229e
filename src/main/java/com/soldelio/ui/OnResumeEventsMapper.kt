/*
 * Turns a Firebase snapshot holding a map of event entries into a list of Event objects that are
 * published and not yet ended. Entries that are not maps are skipped. Entries that fail Jackson
 * conversion are logged and dropped, so the stream does not fail.
 */
package com.soldelio.ui

import com.fasterxml.jackson.module.kotlin.convertValue
import com.google.firebase.database.DataSnapshot
import com.soldelio.data.web.Event
import com.soldelio.lib.parsing.LzObjectMapper
import io.reactivex.rxjava3.functions.Function
import timber.log.Timber

object OnResumeEventsMapper: Function<DataSnapshot, List<Event>> {
    override fun apply(dataSnapshot: DataSnapshot): List<Event> {
        // A missing or non-map value, such as an absent node, yields an empty list.
        val map = dataSnapshot.value as? MutableMap<*, *>
        return if (map == null) {
            listOf()
        } else {
            val mapper = LzObjectMapper.getInstance()
            map.values.mapNotNull { value ->
                (value as? MutableMap<*, *>)?.let { eventMap ->
                    try {
                        mapper.convertValue<Event>(eventMap)
                    } catch (e: IllegalArgumentException) {
                        Timber.e(e)
                        // Returning null lets mapNotNull skip this entry.
                        null
                    }
                }
            }
                // Keep published events that have not ended yet; endDate is in seconds
                .filter { ev -> ev.published && ev.endDate * 1000 >= System.currentTimeMillis() }
        }
    }
}
