/*
 * Shows a fixed list of places passed in through fragment arguments. The companion's makeInstance
 * overloads build those arguments, and onCreate, createPlaceLoaders and onLoadedAllPlaces read
 * them back. The argument Bundle is the only channel between the factory side and the instance:
 * makeGenericArguments writes the shared keys, and each makeArguments overload adds either a
 * resource title or a string title. onCreate copies the optional flags into fields before loading
 * starts. The place list is read twice, once in onCreate as a presence check and again in
 * createPlaceLoaders to build a single wrapper loader, and selecting a row logs the search query
 * before the base class handles the click.
 */
package com.soldelio.ui

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.soldelio.R
import com.soldelio.data.DynamicOrder
import com.soldelio.data.PlacesLoaderFactory
import com.soldelio.data.place.Place
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.lib.PlaceLoader
import com.soldelio.lib.safeLet
import java.util.ArrayList

open class SimplePlaceListFragment : PlaceListFragment() {
    /**
     * Filled only in onCreate from ARG_PLACES as a validity check; the loaders read the list from
     * the arguments again rather than from this field.
     */
    private var _places: List<Place>? = null
    /**
     * Copied from ARG_NUMBER_MARKERS in onCreate and stays false when the key is absent.
     */
    private var numberMarkers = false
    private var ordered = false
    /**
     * This initializer runs while ordered is still false, so placesSortedBy always starts as
     * DynamicOrder.other; onCreate sets it again once ordered is read from the arguments.
     */
    override var placesSortedBy: DynamicOrder =
        if (ordered) DynamicOrder.location else DynamicOrder.other
    /**
     * Set from ARG_HIDE_ACTIONBAR in onCreate and returned by shouldHideActionbar, so it reads
     * false until onCreate has run.
     */
    private var hideActionBar = false

    /**
     * Optional; if passed, logged in Firebase
     * when a place is selected
     */
    private var searchQuery: String? = null

    override fun getShouldShowDistances(): Boolean {
        // An explicit ARG_SHOW_DISTANCE entry overrides the base class; makeGenericArguments
        // always writes it, so the super value is used only for arguments built some other way.
        arguments?.let {
            if (it.containsKey(ARG_SHOW_DISTANCE)) {
                return requireArguments().getBoolean(ARG_SHOW_DISTANCE)
            }
        }
        return super.getShouldShowDistances()
    }

    /**
     * Builds one wrapper loader over the passed places, which needs a context, arguments with
     * ARG_PLACES, the activity's api and a connectionsManager. With no context it returns an empty
     * list silently; if any other piece is missing it shows the generic error toast, pops the
     * fragment and returns an empty list.
     */
    override fun createPlaceLoaders(baseLzActivity: BaseLzActivity): Collection<PlaceLoader> {
        val wrappedContext = context ?: return listOf()
        val args = arguments
        val activity = lzActivity
        val api = activity?.api
        val connectionsManager = connectionsManager
        if (args != null && args.containsKey(ARG_PLACES) && api != null && connectionsManager != null) {
            val factory = PlacesLoaderFactory(
                wrappedContext,
                connectionsManager,
                api,
                activity,
            )
            // The safe cast and filterIsInstance drop anything that is not a Place, so a mixed
            // list yields only its Place entries; a value that is not a List ends here with an
            // empty result and no toast.
            val places = (args.getSerializable(ARG_PLACES) as? List<*>)
                ?.filterIsInstance<Place>()
                ?: return ArrayList()
            return factory.getWrapperPlaceLoader(places)
        }
        Toast.makeText(wrappedContext, R.string.error_unknown, Toast.LENGTH_SHORT).show()
        popThis()
        return ArrayList()
    }

    override fun listClicked(v: View, place: Place, position: Int) {
        // Logging goes through safeLet with the place id and the search query; either way
        // super.listClicked runs afterwards, so the normal selection handling never depends on
        // logging.
        safeLet(place.id, searchQuery){placeId, query ->
            if (place.parentInstitution != null && parentId != null){
                // A place with a parent institution, in a list opened with a parent id, is logged
                // as a sub-place result carrying both ids; any other place is logged as a plain
                // search result.
                FirebaseLoggingHelper(requireContext())
                    .logSubPlacesSearchResultSelected(
                        query = query,
                        parentPlaceId = parentId!!,
                        parentInstitutionId = place.parentInstitution!!,
                        placeId = placeId
                    )
            } else {
                FirebaseLoggingHelper(requireContext())
                    .logPlacesSearchResultSelected(query = query, placeId = placeId)
            }
        }
        super.listClicked(v, place, position)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The trailing elvis pops the fragment when it was created with no arguments at all.
        arguments?.let {
            // The list, the loading message and at least one of the two title keys are required;
            // without them the fragment pops itself.
            if (!it.containsKey(ARG_PLACES) ||
                !it.containsKey(ARG_LOADING_MSG) ||
                (!it.containsKey(ARG_TITLE) && !it.containsKey(ARG_TITLE_STRING))
            ) {
                popThis()
            } else {
                _places = (it.getSerializable(ARG_PLACES) as? List<*>)
                    ?.filterIsInstance<Place>()
                if (_places == null) {
                    popThis()
                    // This return leaves onCreate itself, so none of the optional settings below
                    // are read.
                    return
                }

                if (it.containsKey(ARG_NUMBER_MARKERS)) {
                    numberMarkers = it.getBoolean(ARG_NUMBER_MARKERS)
                }

                if (it.containsKey(ARG_ORDERED)) {
                    ordered = it.getBoolean(ARG_ORDERED)
                    // ordered set to true sorts by location and false keeps DynamicOrder.other;
                    // makeInstance defaults ordered to true, so default instances sort by
                    // location.
                    placesSortedBy = if (ordered) DynamicOrder.location else DynamicOrder.other
                }

                if (it.containsKey(ARG_PARENT_ID)) {
                    // parentId lives in the base class; listClicked needs it non-null to log a
                    // sub-place selection.
                    parentId = it.getString(ARG_PARENT_ID)
                }

                if (it.containsKey(ARG_INCLUDE_LOCATION_ON_FIRST_ZOOM)) {
                    includeLocationOnFirstZoom =
                        it.getBoolean(ARG_INCLUDE_LOCATION_ON_FIRST_ZOOM)
                }

                if (it.containsKey(ARG_HIDE_ACTIONBAR)) {
                    hideActionBar = it.getBoolean(ARG_HIDE_ACTIONBAR)
                }

                if (it.containsKey(ARG_SEARCH_QUERY)) {
                    searchQuery = it.getString(ARG_SEARCH_QUERY)
                }
            }
        } ?: popThis()
    }

    /**
     * Runs once loading completes and sets the real list title in place of the loading message
     * that setTitle() shows. ARG_TITLE wins when both title keys exist, and a string title is
     * required to be non-null once its key is present.
     */
    override fun onLoadedAllPlaces() {
        super.onLoadedAllPlaces()
        arguments?.let {
            if (it.containsKey(ARG_TITLE)) {
                val titleRes = it.getInt(ARG_TITLE)
                setTitle(titleRes)
            } else if (it.containsKey(ARG_TITLE_STRING)) {
                val stringTitle = it.getString(ARG_TITLE_STRING)
                setTitle(stringTitle!!)
            }

            // getBoolean gives false when ARG_SHOW_ICONS is absent, as with the string-title
            // overload, which never writes it; the tint is applied only when one was given.
            adapter?.showIcon = it.getBoolean(ARG_SHOW_ICONS)
            if (it.containsKey(ARG_ICON_TINT)) {
                adapter?.iconTint = it.getInt(ARG_ICON_TINT)
            }
        }
    }

    companion object {
        private const val ARG_PLACES = "places"
        private const val ARG_LOADING_MSG = "loading_msg"
        private const val ARG_TITLE = "title"
        private const val ARG_TITLE_STRING = "title_string"
        private const val ARG_SHOW_DISTANCE = "show_distance"
        private const val ARG_NUMBER_MARKERS = "number_markers"
        private const val ARG_SHOW_ICONS = "show_icons"
        private const val ARG_ICON_TINT = "icon_tint"
        private const val ARG_ORDERED = "ordered"
        private const val ARG_PARENT_ID = "parent_id"
        private const val ARG_INCLUDE_LOCATION_ON_FIRST_ZOOM = "include_location_on_first_zoom"
        private const val ARG_HIDE_ACTIONBAR = "hide_actionbar"
        private const val ARG_SEARCH_QUERY = "search_query"

        /**
         * String-title overload: it adds ARG_TITLE_STRING and carries no search query, icon or
         * tint settings.
         */
        private fun makeArguments(
            places: List<Place>,
            loadingMsg: Int,
            stringTitle: String,
            showDistances: Boolean,
            numberMarkers: Boolean,
            ordered: Boolean,
            includeLocationOnFirstZoom: Boolean,
            parentPlace: Place?,
            hideActionBar: Boolean,
        ): Bundle {
            return makeGenericArguments(
                places = places,
                loadingMsg = loadingMsg,
                showDistances = showDistances,
                numberMarkers = numberMarkers,
                ordered = ordered,
                includeLocationOnFirstZoom = includeLocationOnFirstZoom,
                parentPlace = parentPlace,
                hideActionBar = hideActionBar
            ).apply {
                putString(ARG_TITLE_STRING, stringTitle)
            }
        }

        /**
         * Resource-title overload: it always writes ARG_SHOW_ICONS and writes ARG_ICON_TINT only
         * for a non-null tint, so onLoadedAllPlaces can tell a missing tint from any real value.
         */
        private fun makeArguments(
            places: List<Place>,
            loadingMsg: Int,
            title: Int,
            showDistances: Boolean,
            numberMarkers: Boolean,
            ordered: Boolean,
            includeLocationOnFirstZoom: Boolean,
            parentPlace: Place?,
            hideActionBar: Boolean,
            searchQuery: String? = null,
            showIcons: Boolean = false,
            iconTint: Int? = null,
        ): Bundle {
            return makeGenericArguments(
                places = places,
                loadingMsg = loadingMsg,
                showDistances = showDistances,
                numberMarkers = numberMarkers,
                ordered = ordered,
                includeLocationOnFirstZoom = includeLocationOnFirstZoom,
                parentPlace = parentPlace,
                hideActionBar = hideActionBar,
                searchQuery = searchQuery
            ).apply {
                putInt(ARG_TITLE, title)
                putBoolean(ARG_SHOW_ICONS, showIcons)
                iconTint?.let {putInt(ARG_ICON_TINT, it)}
            }
        }

        private fun makeGenericArguments(
            places: List<Place>,
            loadingMsg: Int,
            showDistances: Boolean,
            numberMarkers: Boolean,
            ordered: Boolean,
            includeLocationOnFirstZoom: Boolean,
            parentPlace: Place?,
            hideActionBar: Boolean,
            searchQuery: String? = null,
        ): Bundle {
            return Bundle().apply {
                // The list is copied into an ArrayList, which is Serializable, before storing, so
                // later changes to the caller's list do not reach the fragment.
                putSerializable(ARG_PLACES, ArrayList(places))
                putInt(ARG_LOADING_MSG, loadingMsg)
                putBoolean(ARG_SHOW_DISTANCE, showDistances)
                putBoolean(ARG_NUMBER_MARKERS, numberMarkers)
                putBoolean(ARG_ORDERED, ordered)
                putBoolean(ARG_INCLUDE_LOCATION_ON_FIRST_ZOOM, includeLocationOnFirstZoom)
                putBoolean(ARG_HIDE_ACTIONBAR, hideActionBar)
                // Only the parent's id is stored, and only for a non-null parent; the search query
                // is likewise written only when it exists, so searchQuery otherwise stays null
                // after onCreate.
                parentPlace?.let { putString(ARG_PARENT_ID, it.id) }
                searchQuery?.let { putString(ARG_SEARCH_QUERY, it) }
            }
        }

        /**
         * Builds an instance titled by a string; hideActionBar defaults to false here but to true
         * in the resource-title overload.
         */
        fun makeInstance(
            places: List<Place>,
            loadingMsg: Int,
            stringTitle: String,
            showDistances: Boolean = false,
            numberMarkers: Boolean = false,
            ordered: Boolean = true,
            includeLocationOnFirstZoom: Boolean = true,
            parentPlace: Place? = null,
            hideActionBar: Boolean = false,
        ): SimplePlaceListFragment {
            val instance = SimplePlaceListFragment()

            instance.arguments = makeArguments(
                places = places,
                loadingMsg = loadingMsg,
                stringTitle = stringTitle,
                showDistances = showDistances,
                numberMarkers = numberMarkers,
                ordered = ordered,
                includeLocationOnFirstZoom = includeLocationOnFirstZoom,
                parentPlace = parentPlace,
                hideActionBar = hideActionBar
            )

            return instance
        }

        /**
         * Builds an instance titled by a string resource; this is the only entry point that can
         * pass a search query, icon visibility or icon tint.
         */
        fun makeInstance(
            places: List<Place>,
            loadingMsg: Int,
            title: Int,
            showDistances: Boolean = false,
            numberMarkers: Boolean = false,
            ordered: Boolean = true,
            includeLocationOnFirstZoom: Boolean = true,
            parentPlace: Place? = null,
            hideActionBar: Boolean = true,
            searchQuery: String? = null,
            showIcons: Boolean = false,
            iconTint: Int? = null,
        ): SimplePlaceListFragment {
            val instance = SimplePlaceListFragment()

            instance.arguments = makeArguments(
                places = places,
                loadingMsg = loadingMsg,
                title = title,
                showDistances = showDistances,
                numberMarkers = numberMarkers,
                ordered = ordered,
                includeLocationOnFirstZoom = includeLocationOnFirstZoom,
                parentPlace = parentPlace,
                hideActionBar = hideActionBar,
                searchQuery = searchQuery,
                showIcons = showIcons,
                iconTint = iconTint
            )

            return instance
        }
    }

    /**
     * The no-argument title shows the loading message resource, not the list title.
     */
    override fun setTitle() {
        arguments?.let {
            setTitle(it.getInt(ARG_LOADING_MSG))
        }
    }

    override fun shouldHideActionbar(): Boolean {
        return hideActionBar
    }
}
