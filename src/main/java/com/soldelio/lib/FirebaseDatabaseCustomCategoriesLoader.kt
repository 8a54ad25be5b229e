/*
 * Keeps one realtime listener on the custom category tree and rebuilds the whole flat list of
 * CustomCategory on every change under it, publishing each list through a BehaviorSubject.
 * Subscribers to categoriesObs receive nothing until the first snapshot or failure arrives; after
 * that, a new subscriber gets the latest list at once.
 */
package com.soldelio.lib

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.soldelio.data.place.CustomCategory
import com.soldelio.lib.parsing.LzObjectMapper
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * Loads the custom categories of every country ("context/customGeneralCategory/{country}/{id}")
 * and publishes the list again on every change. A failed load publishes an empty list, so users of
 * the list never wait forever.
 */
class FirebaseDatabaseCustomCategoriesLoader(context: Context, private val database: FirebaseDatabase) {
    private val categoriesSubject = BehaviorSubject.create<List<CustomCategory>>()
    private var listener: ValueEventListener? = null

    val categoriesObs: Observable<List<CustomCategory>>
        get() = categoriesSubject

    fun loadCategories() {
        // Only the first call registers a listener; later calls return here, so repeated calls
        // never stack listeners or duplicate emissions.
        if (listener != null) return
        val newListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val mapper = LzObjectMapper.instance
                val categories = dataSnapshot.children.flatMap { country ->
                    country.children.mapNotNull { entry ->
                        val map = HashMap<String, Any?>()
                        // Keys are written in this order, so a field named country in the entry
                        // replaces the country key, while id always comes from the entry key:
                        // CL/abc holding {name: Parks} becomes {country: CL, name: Parks, id:
                        // abc}.
                        map["country"] = country.key
                        (entry.value as? Map<*, *>)?.forEach { (key, value) -> map[key.toString()] = value }
                        map["id"] = entry.key
                        try {
                            // An entry the mapper rejects with IllegalArgumentException is
                            // recorded and dropped, so the rest of the list is still published.
                            mapper.convertValue(map, CustomCategory::class.java)
                        } catch (e: IllegalArgumentException) {
                            LzCountlyAnalytics.getInstance().recordThrowable(e)
                            null
                        }
                    }
                }
                categoriesSubject.onNext(categories)
            }

            override fun onCancelled(error: DatabaseError) {
                LzCountlyAnalytics.getInstance().recordThrowable(error.toException())
                categoriesSubject.onNext(emptyList())
            }
        }
        listener = newListener
        database.getReference(PATH).addValueEventListener(newListener)
    }

    companion object {
        private const val PATH = "context/customGeneralCategory"
    }
}
