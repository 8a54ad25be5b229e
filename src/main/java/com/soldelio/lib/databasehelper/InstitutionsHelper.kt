/*
 * Loads a single institution, or only its visibility value, from the /institutions node by id.
 * Each loader method builds an ItemLoader on the matching child path. That loader's
 * processDataSnapshot turns every snapshot into a result for its listener, and updates keep coming
 * until stopUpdates.
 */
package com.soldelio.lib.databasehelper

import com.fasterxml.jackson.core.type.TypeReference
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.soldelio.data.web.Institution
import com.soldelio.lib.parsing.LzObjectMapper
import timber.log.Timber

class InstitutionsHelper(private val firebaseDatabaseHelper: FirebaseDatabaseHelper) {

    /**
     * Built on each access from the database shared through FirebaseDatabaseHelper.
     */
    private val institutionRef: DatabaseReference
        get() = firebaseDatabaseHelper.db.getReference(PATH_INSTITUTION)


    fun loaderById(id: String): InstitutionsLoaderById {
        return InstitutionsLoaderById(institutionRef, id)
    }

    fun visibilityLoaderById(institutionId: String): InstitutionsVisibilityLoaderById {
        return InstitutionsVisibilityLoaderById(institutionRef, institutionId)
    }


    /**
     * Listens to /institutions/{id}/visibility, e.g. id 42 gives /institutions/42/visibility.
     */
    class InstitutionsVisibilityLoaderById(institutionRef: DatabaseReference, id: String) :
        FirebaseDatabaseHelper.ItemLoader<String>(institutionRef.child(id).child(VISIBILITY)) {
        override fun processDataSnapshot(dataSnapshot: DataSnapshot) {
            // A missing or non-string visibility node is reported as null.
            listener.onObjectLoaded(dataSnapshot.value as? String)
        }
    }

    interface InstitutionVisibilityListener: ObjectListener<String>

    class InstitutionsLoaderById(institutionRef: DatabaseReference, id: String) :
    FirebaseDatabaseHelper.ItemLoader<Institution>(institutionRef.child(id)) {

        /**
         * Holds the last institution converted successfully; a non-map snapshot or a failed
         * conversion reports null but leaves this value as it was.
         */
        var institution: Institution? = null

        override fun processDataSnapshot(dataSnapshot: DataSnapshot) {
            // Copies the stored map, sets id from the snapshot key, e.g. /institutions/42 gives id
            // 42, then converts it with Jackson; a value that is not a map reports null.
            val mapper = LzObjectMapper.instance

            (dataSnapshot.value as? Map<String?,Any?>)?.toMutableMap()?.let { infoMap ->
                infoMap["id"] = dataSnapshot.key
                try {
                    institution = mapper.convertValue<Institution>(infoMap,
                        object : TypeReference<Institution?>() {
                        })
                    // A conversion that yields null sends no callback, unlike the failure paths,
                    // which report null.
                    if (institution != null){
                        listener.onObjectLoaded(institution!!)
                    }
                } catch (linke: IllegalArgumentException) {
                    Timber.d(linke, "Couldn't transform to map")
                    listener.onObjectLoaded(null)
                }
            } ?: listener.onObjectLoaded(null)
        }

    }

    interface InstitutionListener : ObjectListener<Institution>

    companion object {

        private const val PATH_INSTITUTION = "/institutions"

        private const val PATH_CATEGORY =
            "context/general_category/institution/category/"

        private const val VISIBILITY = "visibility"
    }

}
