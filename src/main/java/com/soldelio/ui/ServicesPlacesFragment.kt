/*
 * Shows a list of places whose IDs arrive in the fragment arguments, with loaders built by
 * PlacesLoaderFactory. The two makeInstance overloads pack a title and the IDs, plus optionally a
 * Service, parent ID and event ID, into the arguments Bundle. onCreate reads them back and pops
 * the fragment if the IDs or the title are absent. Tapping a place either opens a new instance of
 * this fragment for the sub-places tied to the passed service, or falls back to the place's info
 * screen.
 */
package com.soldelio.ui

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.soldelio.R
import com.soldelio.data.PlacesLoaderFactory
import com.soldelio.data.place.Place
import com.soldelio.data.web.Service
import com.soldelio.lib.PlaceLoader

class ServicesPlacesFragment : SkipperPlaceListFragment(), EventRelatedFragment {

    private var _title: String? = null
    private var placeIDs: List<String>? = null

    /**
     * With no context this returns an empty list. With no IDs, no api or no connectionsManager it
     * shows an error toast, pops itself and also returns an empty list, so the list never gets
     * loaders in a failure case.
     */
    override fun createPlaceLoaders(baseLzActivity: BaseLzActivity): Collection<PlaceLoader> =
        context?.let { context ->
            val placeIds: ArrayList<String>? = arguments?.getStringArrayList(ARG_PLACE_IDS)
            val api = lzActivity?.api
            if (placeIds?.isNotEmpty() != true || api == null || connectionsManager == null) {
                Toast.makeText(context, R.string.error_unknown, Toast.LENGTH_SHORT).show()
                popThis()
                ArrayList()
            } else PlacesLoaderFactory(context, connectionsManager!!, api, baseLzActivity).getPlaceLoadersForList(placeIds)
        } ?: listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        // Both keys are required, so a bundle with place IDs but no title is popped just like a
        // missing bundle.
        if (bundle?.containsKey(ARG_PLACE_IDS) != true || !bundle.containsKey(ARG_TITLE)) popThis()
        else {
            placeIDs = bundle.getStringArrayList(ARG_PLACE_IDS)
            _title = bundle.getString(ARG_TITLE)
            // parentId is inherited state and is overwritten only when the argument exists,
            // because makeArguments skips a null parentId.
            if (bundle.containsKey(ARG_PARENT_ID)) parentId = bundle.getString(ARG_PARENT_ID)
        }
    }

    override fun onMultiplePlaces() {
        // Uses the generic services title when no title was read, for example after onCreate
        // popped early.
        _title?.let { setTitle(it) } ?: setTitle(R.string.services)
    }

    override fun listClicked(v: View, place: Place, index: Int) {
        val service: Service? = arguments?.getSerializable(ARG_SERVICE) as? Service
        // Picks the tapped place's service entry whose id matches the passed service. Without a
        // service argument the id compared is null.
        val servicePlace = place.servicePlaces?.firstOrNull { it.id == service?.id }
        val servicePlaceIds = servicePlace?.places
        // For example, a matching entry that lists two IDs opens a new list of those two, while an
        // empty or missing list opens the place info. The new instance carries this fragment's
        // parentId and event ID forward.
        val fragment = if (service == null || servicePlaceIds.isNullOrEmpty()) PlaceInfoFragment.makeInstance(place, eventId)
        else makeInstance(servicePlaceIds, service, parentId, arguments?.getString(ARGS_EVENT_ID))
        openNewContentFragment(fragment)
    }

    override fun setTitle() {
        // Placeholder title while the loaders run, until onMultiplePlaces replaces it.
        setTitle(R.string.loading)
    }

    override val eventId: String? get() = arguments?.let { args -> if (args.containsKey(ARGS_EVENT_ID)) args.getString(ARGS_EVENT_ID) else null }

    companion object {
        private const val ARG_PLACE_IDS = "place_ids"
        private const val ARG_TITLE = "title"
        private const val ARG_PARENT_ID = "parent_id"
        private const val ARGS_EVENT_ID = "event_id"
        private const val ARG_SERVICE = "service"

        fun makeInstance(placeIds: List<String>, title: String) : ServicesPlacesFragment {
            val fragment = ServicesPlacesFragment()
            fragment.arguments = makeArguments(title, placeIds)
            return fragment
        }

        private fun makeArguments(title: String, placeIds: List<String>) = Bundle().apply {
            putString(ARG_TITLE, title)
            // The IDs are copied into an ArrayList because that is the type putStringArrayList
            // accepts.
            putStringArrayList(ARG_PLACE_IDS, ArrayList(placeIds))
        }

        fun makeInstance(placeIds: List<String>, service: Service, parentId : String?, eventId : String?): ServicesPlacesFragment {
            val fragment = ServicesPlacesFragment()
            // The service name doubles as the list title.
            fragment.arguments = makeArguments(service.name, placeIds, service, parentId, eventId)
            return fragment
        }

        /**
         * Builds on the two-argument bundle. parentId and eventId are stored only when non-null,
         * which is why readers check containsKey first.
         */
        private fun makeArguments(title: String, placeIds: List<String>, service: Service, parentId : String?, eventId: String?) = makeArguments(title, placeIds).apply {
            putSerializable(ARG_SERVICE, service)
            parentId?.let { putString(ARG_PARENT_ID, it) }
            eventId?.let { putString(ARGS_EVENT_ID, it) }
        }
    }
}
