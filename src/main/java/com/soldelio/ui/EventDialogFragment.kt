/*
 * A dialog fragment tied to one event. The factories pack an event id and a PopupInfo into its
 * arguments. onCreate dismisses the dialog when the id is absent. The positive button hands the id
 * to MainActivity to open that event.
 */
package com.soldelio.ui

import android.os.Bundle
import com.soldelio.data.web.PopupInfo

class EventDialogFragment : OnNearbyLocationDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an event id there is nothing to open, so the dialog closes at once; the
        // state-loss variant lets it dismiss even after state has been saved.
        if (arguments?.containsKey(ARGS_EVENT_ID) != true) {
            dismissAllowingStateLoss()
        }
    }

    override fun onPositiveButtonClicked() {
        // Returns quietly when the id is missing; the event opens only if the host activity is a
        // MainActivity.
        val eventId = arguments?.getString(ARGS_EVENT_ID) ?: return
        (activity as? MainActivity)?.openEvent(eventId)
    }

    companion object {
        const val TAG = "event_dialog_fragment"
        const val ARGS_EVENT_ID = "event_id"

        private fun makeInstanceArguments(eventId: String, popup: PopupInfo) = Bundle().apply {
            putSerializable(ARGS_EVENT_ID, eventId)
            putSerializable("popup", popup)
        }

        fun makeInstance(eventId: String, popup: PopupInfo) =
                EventDialogFragment().apply {
                    arguments = makeInstanceArguments(eventId, popup)
                }

        fun makeInstance(bundle: Bundle): EventDialogFragment {
            // Both keys must be present, otherwise IllegalArgumentException; the values are then
            // read back and passed to the other factory to build fresh arguments.
            if (!bundle.containsKey("popup") || !bundle.containsKey(ARGS_EVENT_ID)) {
                throw IllegalArgumentException("EventDialogFragment argument bundle must include ARGS_POPUP and ARGS_EVENT_ID parameters.")
            }

            val eventId = bundle.getString(ARGS_EVENT_ID)!!
            val popup = bundle.getSerializable("popup") as PopupInfo
            return makeInstance(eventId, popup)
        }
    }
}
