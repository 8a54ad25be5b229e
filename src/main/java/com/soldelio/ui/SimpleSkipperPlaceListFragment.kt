/*
 * Shows a fixed list of places in a SkipperPlaceListFragment, configured entirely through an
 * argument Bundle built by the companion. onCreate checks the required keys, then copies the
 * marker, ordering and parent settings into fields. createPlaceLoaders reads the places again from
 * the same Bundle to build one wrapper loader, and onMultiplePlaces picks the title. Sorting
 * starts as DynamicOrder.floorAndLocation and changes only when ARG_ORDERBY holds a DynamicOrder.
 */
package com.soldelio.ui

import android.os.Bundle
import android.widget.Toast
import com.soldelio.R
import com.soldelio.data.DynamicOrder
import com.soldelio.data.PlacesLoaderFactory
import com.soldelio.data.place.Place
import com.soldelio.lib.PlaceLoader
import java.util.ArrayList

class SimpleSkipperPlaceListFragment : SkipperPlaceListFragment() {
    private var _places: List<Place>? = null
    private var numberMarkers = false
    /**
     * Default sort when the arguments carry no usable DynamicOrder; onCreate copies a value into
     * placesSortedBy only when one is present.
     */
    private var orderBy = DynamicOrder.floorAndLocation

    override fun getShouldShowDistances(): Boolean {
        // An explicit ARG_SHOW_DISTANCE entry overrides the base class; the three-argument
        // builders do not write it, so those instances use the base default.
        arguments?.let {
            if (it.containsKey(ARG_SHOW_DISTANCE)) {
                return arguments!!.getBoolean(ARG_SHOW_DISTANCE)
            }
        }
        return super.getShouldShowDistances()
    }

    /**
     * Same loader path as the simple list: with no context it returns an empty list silently, and
     * with any other piece missing it shows the error toast, pops the fragment and returns an
     * empty list.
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
            val places = (args.getSerializable(ARG_PLACES) as? List<*>)
                ?.filterIsInstance<Place>()
                ?: return ArrayList()
            return factory.getWrapperPlaceLoader(places)
        }
        Toast.makeText(wrappedContext, R.string.error_unknown, Toast.LENGTH_SHORT).show()
        popThis()
        return ArrayList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Places, loading message and resource title are all required; a string title alone does
        // not satisfy this check.
        if (arguments?.containsKey(ARG_PLACES) != true ||
            arguments?.containsKey(ARG_LOADING_MSG) != true ||
            arguments?.containsKey(ARG_TITLE) != true
        ) {
            // This branch does not return, so the settings block below still runs after popThis.
            popThis()
        } else {
            _places = (arguments?.getSerializable(ARG_PLACES) as? List<*>)
                ?.filterIsInstance<Place>()
            if (_places == null) {
                popThis()
                return
            }
        }

        arguments?.let {
            if (it.containsKey(ARG_NUMBER_MARKERS)) {
                numberMarkers = it.getBoolean(ARG_NUMBER_MARKERS)
            }

            if (it.containsKey(ARG_ORDERBY)) {
                // A null stored under ARG_ORDERBY, as when makeInstance gets orderBy = null, fails
                // this check, which leaves floorAndLocation in orderBy and placesSortedBy
                // untouched here.
                if (it.getSerializable(ARG_ORDERBY) is DynamicOrder) {
                    it
                        .getSerializable(ARG_ORDERBY)
                        .apply {
                            orderBy = this as DynamicOrder
                            placesSortedBy = orderBy
                        }
                }
            }

            // The full makeArguments writes this key even for a null parent, in which case
            // parentId is set to null.
            if (it.containsKey(ARG_PARENT_ID)) {
                parentId = it.getString(ARG_PARENT_ID)
            }
        }
    }

    override fun onMultiplePlaces() {
        arguments?.let {
            val titleStr = it.getString(ARG_TITLE_STR)
            // A null or blank string title falls back to the resource title; with makeInstance's
            // default titleStr of an empty string, the resource title is used.
            if (titleStr == null || titleStr.isBlank()) {
                setTitle(it.getInt(ARG_TITLE))
            } else {
                setTitle(titleStr)
            }
        }
    }

    companion object {
        private const val ARG_PLACES = "places"
        private const val ARG_LOADING_MSG = "loading_msg"
        private const val ARG_TITLE = "title"
        private const val ARG_TITLE_STR = ""
        private const val ARG_SHOW_DISTANCE = "show_distance"
        private const val ARG_NUMBER_MARKERS = "number_markers"
        private const val ARG_ORDERBY = "order_by"
        private const val ARG_PARENT_ID = "parent_id"

        /**
         * Writes only the required keys; makeInstance starts from this and adds the optional ones.
         */
        fun makeArguments(
            places: List<Place>,
            loadingMsg: Int,
            title: Int,
        ): Bundle {
            return Bundle().apply {
                putSerializable(ARG_PLACES, ArrayList(places))
                putInt(ARG_LOADING_MSG, loadingMsg)
                putInt(ARG_TITLE, title)
            }
        }

        /**
         * Unlike makeInstance, this overload writes ARG_ORDERBY and ARG_PARENT_ID even when their
         * values are null.
         */
        fun makeArguments(
            places: List<Place>,
            loadingMsg: Int,
            title: Int,
            showDistances: Boolean = false,
            numberMarkers: Boolean = false,
            orderBy: DynamicOrder? = null,
            parentPlace: String? = null,
            titleStr: String = "",
        ): Bundle {
            val args = Bundle()
            args.putSerializable(ARG_PLACES, ArrayList(places))
            args.putInt(ARG_LOADING_MSG, loadingMsg)
            args.putInt(ARG_TITLE, title)
            args.putBoolean(ARG_SHOW_DISTANCE, showDistances)
            args.putBoolean(ARG_NUMBER_MARKERS, numberMarkers)
            args.putSerializable(ARG_ORDERBY, orderBy)
            args.putString(ARG_TITLE_STR, titleStr)
            args.putString(ARG_PARENT_ID, parentPlace)
            return args
        }

        fun makeInstance(
            places: List<Place>,
            loadingMsg: Int,
            title: Int,
            showDistances: Boolean = false,
            numberMarkers: Boolean = false,
            orderBy: DynamicOrder? = null,
            parentPlace: String? = null,
            titleStr: String? = "",
        ): SimpleSkipperPlaceListFragment {
            val fragment = SimpleSkipperPlaceListFragment()

            val args = makeArguments(places, loadingMsg, title)
            args.putBoolean(ARG_SHOW_DISTANCE, showDistances)
            args.putBoolean(ARG_NUMBER_MARKERS, numberMarkers)
            args.putSerializable(ARG_ORDERBY, orderBy)
            args.putString(ARG_TITLE_STR, titleStr)
            // The parent id key is added only for a non-null parent, so otherwise onCreate leaves
            // parentId as the base class holds it.
            parentPlace?.let { args.putString(ARG_PARENT_ID, it) }
            fragment.arguments = args

            return fragment
        }

        fun makeInstance(
            places: List<Place>,
            loadingMsg: Int,
            title: Int,
        ): SimpleSkipperPlaceListFragment {
            val instance = SimpleSkipperPlaceListFragment()

            instance.arguments = makeArguments(places, loadingMsg, title)

            return instance
        }
    }

    /**
     * The no-argument title shows the loading message resource; onMultiplePlaces sets the real
     * title.
     */
    override fun setTitle() {
        arguments?.let {
            setTitle(it.getInt(ARG_LOADING_MSG))
        }
    }
}
