/*
 * A place popup dialog whose positive button opens the place in the host MainActivity. Its
 * arguments carry a Place and a PopupInfo, set directly or copied from a bundle once both keys are
 * checked.
 */
package com.soldelio.ui

import android.os.Bundle

import com.soldelio.data.place.Place
import com.soldelio.data.web.PopupInfo

class PlaceDialogFragment : OnNearbyLocationDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a place argument, the dialog dismisses itself at creation.
        if (!(arguments?.containsKey(ARGS_PLACE) ?: false)) {
            dismissAllowingStateLoss()
        }
    }

    override fun onPositiveButtonClicked() {
        // Returns quietly if the place is missing or of another type, or if the host is not a
        // MainActivity.
        val place = (arguments?.getSerializable(ARGS_PLACE)) as? Place ?: return
        val activity = activity as? MainActivity ?: return
        activity.openPlace(place)
    }

    companion object {
        val TAG = "place_dialog_fragment"
        val ARGS_PLACE = "place"
        private const val ARGS_POPUP = "popup"

        private fun makeInstanceArguments(poi: Place, popup: PopupInfo) = Bundle().apply {
            putSerializable(ARGS_PLACE, poi)
            putSerializable(ARGS_POPUP, popup)
        }

        fun makeInstance(place: Place, popup: PopupInfo) = PlaceDialogFragment().apply {
            arguments = makeInstanceArguments(place, popup)
        }

        fun makeInstance(bundle: Bundle): PlaceDialogFragment {
            // A missing key throws IllegalArgumentException. The unchecked casts below throw if a
            // stored value has the wrong type.
            if (!bundle.containsKey(ARGS_POPUP) || !bundle.containsKey(ARGS_PLACE)) {
                throw IllegalArgumentException("PlaceDialogFragment argument bundle must include ARGS_POPUP and ARGS_PLACE parameters.")
            }
            val poi = bundle.getSerializable(ARGS_PLACE) as Place
            val popup = bundle.getSerializable(ARGS_POPUP) as PopupInfo
            return makeInstance(poi, popup)
        }
    }
}
