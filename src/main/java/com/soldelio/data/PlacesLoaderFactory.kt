/*
 * Builds the PlaceLoader collections for place lists: by institution, by an ID list, by category
 * around a location, recently announced places, or a list already in memory. One LoaderResources,
 * made from the context, connections manager and API, is passed to every loader. Each call returns
 * a new set holding exactly one loader.
 */
package com.soldelio.data

import android.content.Context
import android.location.Location
import com.soldelio.data.place.Place
import com.soldelio.lib.CategorySearch
import com.soldelio.lib.FoursquarePlaceLoader
import com.soldelio.lib.InstitutionPlacesLoader
import com.soldelio.lib.PlaceListListener
import com.soldelio.lib.PlaceListLoader
import com.soldelio.lib.PlaceLoader
import com.soldelio.lib.RecentlyAnnouncedPlacesLoader
import com.soldelio.network.ConnectionsManager
import com.soldelio.network.LzFirebaseApi
import com.soldelio.ui.BaseLzActivity
import java.util.HashSet

class PlacesLoaderFactory(
    private val context: Context, connectionsManager: ConnectionsManager,
    lzApi: LzFirebaseApi,
    private val baseLzActivity: BaseLzActivity
) {
    private val resources: LoaderResources =
        LoaderResources(context, connectionsManager, lzApi)

    fun getPlaceLoadersForInstitution(
        institutionID: String,
        mLastLocation: Location
    ): Collection<PlaceLoader> = setOf(
            InstitutionPlacesLoader(
                resources,
                institutionID,
                mLastLocation
            )
        )


    fun getPlaceLoadersForList(placeIDs: List<String>): Collection<PlaceLoader> {
        val loader = PlaceListLoader(resources)
        // setIDs is called here, so the returned loader already holds its IDs.
        loader.setIDs(placeIDs)
        return setOf(loader)
    }

    fun getPlaceLoadersForLzCategory(
        generalCategory: String,
        mLastLocation: Location,
        radius: Double
    ): Collection<PlaceLoader> {
        val search =
            CategorySearch(
                resources.connectionsManager,
                resources.lzApi,
                generalCategory,
                context
            )
        val set: MutableSet<PlaceLoader> = HashSet()
        val loader = FoursquarePlaceLoader(
            resources,
            search
        )
        // Location and radius are set after construction, before the loader is returned.
        loader.setLocation(mLastLocation)
        loader.setRadius(radius.toDouble())
        set.add(loader)
        return set
    }

    /**
     * A getter, so every read builds a new loader; the set's type allows null, though it only ever
     * holds that one loader.
     */
    val recentlyAnnouncedPlaceLoader: Collection<PlaceLoader?>
        get() = setOf(
            RecentlyAnnouncedPlacesLoader(resources, baseLzActivity)
        )

    fun getWrapperPlaceLoader(places: List<Place>): Collection<PlaceLoader> {
        return setOf(
            object :
                PlaceLoader(resources) {
                // Hands back the given list right away on the caller's thread, so the listener
                // fires before load returns.
                public override fun load(placeListListener: PlaceListListener) {
                    placeListListener.onPlaceListObtained(places)
                }

                override fun stopLoad() {
                    // It's not loading asynchronously
                }
            }
        )
    }
}
