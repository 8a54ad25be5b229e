/*
 * Lists the places of one general category near the user, with sections, on top of
 * PlaceListFragment. onCreate takes the title source and an optional sort order from the
 * arguments. createPlaceLoaders builds loaders through a PlacesLoaderFactory made from the
 * activity's connections manager. onLoadedAllPlaces sets the final title and, when nothing was
 * found, an empty message that names the search radius. The companion factories build the argument
 * sets the loader code checks.
 */
package com.soldelio.ui

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.soldelio.R
import com.soldelio.data.DynamicOrder
import com.soldelio.data.PlacesLoaderFactory
import com.soldelio.data.place.PlaceCategory
import com.soldelio.lib.NavigationHelper
import com.soldelio.lib.PlaceLoader

class PlacesFragment : PlaceListFragment() {
    /**
     * Stays 0 when no PlaceCategory matches; the title then comes from titleString.
     */
    private var categoryStringId = 0
    private var titleString: String? = null
    override val shouldEnableSections: Boolean = true
    /**
     * Returns no loaders when the fragment has no context or the activity has no connections
     * manager.
     */
    override fun createPlaceLoaders(baseLzActivity: BaseLzActivity): Collection<PlaceLoader> {
        val args = arguments
        val context = context ?: return emptyList()
        val placeLoadersFactory: com.soldelio.data.PlacesLoaderFactory? = baseLzActivity.connectionsManager?.let {
            com.soldelio.data.PlacesLoaderFactory(
                context,
                it,
                baseLzActivity.api,
                baseLzActivity
            )
        }
        return placeLoadersFactory?.run {
            when {
                // The category key is checked first, so it wins when event keys are also present.
                args!!.containsKey(ARG_GENERAL_CATEGORY) -> {
                    getPlaceLoadersForLzCategory(
                        args.getString(
                            ARG_GENERAL_CATEGORY
                        )!!, mLastLocation, RADIUS_GENERAL
                    )
                }
                // The event form produces no loaders here.
                args!!.containsKey(ARG_EVENT_CATEGORY_PATH) && args.containsKey(
                    ARG_EVENT_ID
                ) -> {
                    emptyList()
                }
                else -> {
                    // With neither argument form, the user sees an error and the fragment pops
                    // itself, with nothing to load.
                    Toast.makeText(context, R.string.error_unknown, Toast.LENGTH_SHORT).show()
                    popThis()
                    emptyList()
                }
            }
        } ?: emptyList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        @Suppress("UNUSED_VARIABLE") val remoteConfig = FirebaseRemoteConfig.getInstance()
        val args = arguments
        // Finds the PlaceCategory whose id equals the category argument, and uses its name
        // resource for the title.
        val category = PlaceCategory.values().find{
            it.id == (args?.getString(ARG_GENERAL_CATEGORY) ?: "")
        }
        categoryStringId = category?.nameResId  ?: 0
        if (args != null) {
            titleString = args.getString(ARG_TITLE_STRING)
            // The sort order changes placesSortedBy only when the key is present;
            // makeCustomInstance is the factory that sets it.
            if (args.containsKey(ARG_SORT_BY)) {
                placesSortedBy = args.getSerializable(ARG_SORT_BY) as DynamicOrder
            }
        }
    }

    override fun onLoadedAllPlaces() {
        super.onLoadedAllPlaces()
        when {
            // A category name resource wins over a custom title string; with neither, the loading
            // title from setTitle() stays.
            categoryStringId > 0 -> {
                setTitle(categoryStringId)
            }
            else -> {
                titleString?.let { setTitle(it) }
            }
        }
        if (places!!.isEmpty()) {
            val context = context ?: return
            val view = view ?: return

            // The message uses RADIUS_GENERAL, the same radius given to the category loaders,
            // formatted by NavigationHelper.
            val emptyTextView = view.findViewById<TextView>(R.id.empty).apply {
                val errorTextTemplate = context.getString(R.string.no_nearby_locations)
                val dist = NavigationHelper().distanceToString(context, RADIUS_GENERAL, false)
                text = String.format(errorTextTemplate, dist)
            }
        }
    }

    override fun setTitle() {
        // Placeholder title until onLoadedAllPlaces sets the real one.
        setTitle(R.string.loading)
    }

    companion object {
        const val ARG_TITLE_STRING = "title_string"
        const val ARG_GENERAL_CATEGORY = "general_category"
        const val ARG_SORT_BY = "order_by"
        const val ARG_EVENT_ID = "event_id"
        const val ARG_EVENT_CATEGORY_PATH = "event_category_path"
        /**
         * Category form: createPlaceLoaders loads places for generalCategory within
         * RADIUS_GENERAL.
         */
        fun makeInstance(generalCategory: String, titleRes: Int): PlacesFragment {
            val fragment = PlacesFragment()
            val args = Bundle()
            args.putString(ARG_GENERAL_CATEGORY, generalCategory)
            args.putInt("title", titleRes)
            fragment.arguments = args
            return fragment
        }

        /**
         * Event form: carries only the event id and category path, and createPlaceLoaders returns
         * an empty list for it.
         */
        fun makeInstance(eventId: String, categoryPath: String): PlacesFragment {
            val fragment = PlacesFragment()
            val args = Bundle()
            args.putString(ARG_EVENT_ID, eventId)
            args.putString(ARG_EVENT_CATEGORY_PATH, categoryPath)
            fragment.arguments = args
            return fragment
        }

        /**
         * Category form with a custom title string and a sort order, both read in onCreate.
         */
        fun makeCustomInstance(
            generalCategory: String,
            title: String,
            order: DynamicOrder
        ): PlacesFragment {
            val fragment = PlacesFragment()
            val args = Bundle()
            args.putString(ARG_GENERAL_CATEGORY, generalCategory)
            args.putString(ARG_TITLE_STRING, title)
            args.putSerializable(ARG_SORT_BY, order)
            fragment.arguments = args
            return fragment
        }
    }
}
