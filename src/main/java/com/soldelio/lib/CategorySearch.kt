/*
 * Runs a category search around a point, then localizes each place's category from the Realtime
 * Database before delivering the list. categorySearch sends generalCategory through
 * connectionsManager.enqueueWithRetry. On success it stores the listener and places and starts one
 * single-value read per place under context/specific_category. databaseListener counts each
 * answer. Snapshots that have both a name and an icon add the category's localized name and icon
 * to localizedCategoriesMap. When the count reaches resultCount, updatePlaces fills
 * localizedCategory on every place and hands the list over. A failed request reaches
 * listener.onError instead.
 */
package com.soldelio.lib

import android.content.Context

import com.fasterxml.jackson.module.kotlin.convertValue
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.soldelio.data.GeoQueryResult
import com.soldelio.data.Multilanguage
import com.soldelio.data.place.Place
import com.soldelio.data.place.PlaceItem
import com.soldelio.lib.parsing.LzObjectMapper
import com.soldelio.network.ConnectionsManager
import com.soldelio.network.LzFirebaseApi

import retrofit2.Call
import retrofit2.Response

import timber.log.Timber

class CategorySearch(private val connectionsManager: ConnectionsManager,
private val lzApi: LzFirebaseApi, private val generalCategory: String, private val context: Context)
{
    private var listener: PlaceListListener? = null
    private var places: List<Place>? = null
    /**
     * progressCount counts database answers received and resultCount counts reads started; both
     * are reset for each successful search.
     */
    private var progressCount = 0
    private var resultCount = 0

    /**
     * Keyed by category key. Entries persist across searches on this instance, so later searches
     * can reuse them.
     */
    private val localizedCategoriesMap = mutableMapOf<String, Pair<Multilanguage, String>>()

    private fun updatePlaces() {
        places?.forEach {
            val languageWithLocalizedCategory = localizedCategoriesMap[it.category]
            // A category with no entry gets an empty string; otherwise the Multilanguage value's
            // toString() is stored.
            val localizedCategory = languageWithLocalizedCategory?.first ?: ""
            it.localizedCategory = localizedCategory.toString()
        }
        listener?.onPlaceListObtained(places!!)
    }

    val databaseListener = object : ValueEventListener {
        override fun onCancelled(error: DatabaseError) {
            // Cancelled reads are counted too, so one failed read still lets delivery happen; that
            // place simply finds no map entry.
            progressCount++
            if (progressCount == resultCount) {
                updatePlaces()
            }
            context.let {
                FirebaseLoggingHelper(it).logCategorySearchFailure(generalCategory)
            }
        }

        override fun onDataChange(snapshot: DataSnapshot) {
            progressCount++
            val mapper = LzObjectMapper.getInstance()

            // Snapshots missing name or icon are still counted but add nothing to the map.
            if (snapshot.exists() && snapshot.hasChild("name") && snapshot.hasChild("icon")) {
                var nameObj = snapshot.child("name").value
                var iconObj = snapshot.child("icon").value

                if (nameObj != null && iconObj != null) {
                    val localizedName = mapper.convertValue<Multilanguage>(nameObj as Any)

                    val languageWithLocalizedCategory = Pair(localizedName, iconObj as String)

                    // snapshot.key is the last path segment, which is the place's category,
                    // matching the lookup in updatePlaces.
                    val languageWithLocalizedCategoryList = mutableMapOf(snapshot.key!! to languageWithLocalizedCategory)

                    localizedCategoriesMap.putAll(languageWithLocalizedCategoryList)
                }
            }

            // Places are delivered once every category lookup has answered
            if (progressCount == resultCount) updatePlaces()
        }
    }

    @Throws(Exception::class)
    fun categorySearch(lat: Double, lng: Double, listener: PlaceListListener) {
        val mapper = LzObjectMapper.getInstance()
        // For example, a generalCategory of food is sent as the JSON array ["food"].
        val category = mapper.writeValueAsString(listOf(generalCategory))

        val call = lzApi.categorySearch(lat, lng, category)
        connectionsManager.enqueueWithRetry(call, object : MyConnectionCallback<GeoQueryResult<PlaceItem.PlaceList>>() {
            override fun onSuccess(call: Call<GeoQueryResult<PlaceItem.PlaceList>>,
                                   response: Response<GeoQueryResult<PlaceItem.PlaceList>>) {
                super.onSuccess(call, response)
                val places: ArrayList<Place> = ArrayList(response.body()!!.result)
                // The listener is only stored on success; the error paths below use the parameter
                // directly.
                this@CategorySearch.listener = listener
                this@CategorySearch.places = places

                // An empty list is delivered at once, because no database reads would run to reach
                // the count.
                if (places.isEmpty()) {
                    updatePlaces()

                    return
                }

                // For example, with three places resultCount is 3, and delivery happens on the
                // third answer, in whatever order the answers arrive.
                progressCount = 0
                resultCount = places.size

                val databaseReference = FirebaseDatabase.getInstance()

                // Places that share a category each start their own read; every read is counted,
                // and each one rewrites the same map key.
                for (place in places) {
                    val databaseQuery = databaseReference.getReference("context/specific_category/" + place.category)
                    databaseQuery.addListenerForSingleValueEvent(databaseListener)
                }

            }

            override fun onNotSuccess(call: Call<GeoQueryResult<PlaceItem.PlaceList>>) {
                super.onNotSuccess(call)
                listener.onError()
            }

            // Logs a transport failure; super.onFailure reports it to the listener through onNotSuccess.
            override fun onFailure(call: Call<GeoQueryResult<PlaceItem.PlaceList>>, t: Throwable) {
                super.onFailure(call, t)
                if (t.message != null) {
                    Timber.e(t.message!!)
                }
            }
        })
    }
}
