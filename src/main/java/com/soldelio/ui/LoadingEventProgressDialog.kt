/*
 * Shows a cancellable loading dialog while an event is fetched by the place id in the sharing
 * metadata, and hands the first non-null event to a listener before closing itself. makeInstance
 * puts the metadata into the arguments and keeps the listener in a field. onAttach settles the
 * listener, onCreate reads the metadata, onStart creates the loader and registers the callback,
 * and onStop stops and drops the loader. Leaving the screen therefore ends the loading, and coming
 * back starts a fresh loader.
 */
package com.soldelio.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.soldelio.R
import com.soldelio.data.BranchPlaceSharingMetadata
import com.soldelio.data.web.Event
import com.soldelio.lib.databasehelper.EventsHelper
import com.soldelio.lib.databasehelper.FirebaseDatabaseHelper

class LoadingEventProgressDialog : DialogFragment() {

    /**
     * Set in onStart from the metadata's placeId, or to an empty string when no metadata was read.
     */
    private var eventId = ""
    private var mListener: OnEventLoadedListener? = null
    private var placeSharingMetadata: BranchPlaceSharingMetadata? = null
    private var event: Event? = null
    /**
     * A new loader is created in each onStart and cleared in onStop, so at most one loader belongs
     * to the dialog at a time.
     */
    private var eventLoader: EventsHelper.EventLoaderById? = null

    // Fragment that instantiate this progress dialog, for setting value.
    private var targetFragment: OnEventLoadedListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Without arguments mListener stays null, so a loaded event only closes the dialog and
        // reaches no one.
        val arguments = this.arguments ?: return

        // The listener is handed over by makeInstance; when the dialog is recreated it is taken
        // from the parent fragment if that fragment implements OnEventLoadedListener.
        if (targetFragment == null) {
            targetFragment = parentFragment as? OnEventLoadedListener
        }

        try {
            mListener = targetFragment
        } catch (e: ClassCastException) {
            throw ClassCastException("Calling fragment must implement " +
                    "OnEventLoadedListener")
        }
    }

    protected fun onCancelled() {
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val arguments = this.arguments ?: return

        if(!arguments.containsKey(ARG_BRANCH_METADATA)
            && !arguments.containsKey(ARG_TARGET_FRAGMENT)) {
            dismissAllowingStateLoss()
        }

        // The non-null cast requires ARG_BRANCH_METADATA to be in the arguments; makeInstance
        // always puts it there.
        placeSharingMetadata =
                arguments.getSerializable(ARG_BRANCH_METADATA)
                        as BranchPlaceSharingMetadata
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // With no context there is nothing to build the alert with, so onFailDialog is used
        // instead.
        val activity = this.context ?: return onFailDialog()

        val dialog = this

        val alertDialog = AlertDialog.Builder(activity)
            .setTitle(R.string.loading)
            .setView(R.layout.dialog_location_loading)
            .setCancelable(true)
            .setNegativeButton(R.string.btn_cancel, DialogInterface.OnClickListener { dialog1, which ->
                dialog.onCancelled()
                dialog.dismissAllowingStateLoss()
            })
            .create()

        // With setCancelable(true) as well, back or an outside touch closes the dialog without
        // notifying the listener; onStop then stops the loader.
        alertDialog.setCanceledOnTouchOutside(true)

        return alertDialog
    }

    /**
     * Turning off showsDialog before dismiss keeps the fragment from showing the bare Dialog,
     * which is returned only because onCreateDialog must return one.
     */
    private fun onFailDialog(): Dialog {
        this.showsDialog = false
        dismiss()
        return Dialog(requireContext())
    }

    override fun onStart() {
        super.onStart()

        eventId = placeSharingMetadata?.placeId ?: ""

        eventLoader =
            FirebaseDatabaseHelper().eventsHelper.loaderById(eventId)

        eventLoader?.registerListener(object: EventsHelper.EventListener {
            override fun onObjectLoaded(event: Event?) {
                // A null result is ignored and leaves the dialog open.
                if(event == null) {
                    return
                }

                this@LoadingEventProgressDialog.event = event
                mListener?.onEventLoaded(event)
                // The listener gets the event before the fragment is removed.
                dismiss()
            }
        })
    }

    override fun onStop() {
        eventLoader?.stopUpdates()
        eventLoader = null
        super.onStop()
    }

    interface OnEventLoadedListener {
        fun onEventLoaded(event: Event)
    }

    companion object {

        private const val ARG_BRANCH_METADATA = "branch_metadata"
        private const val ARG_TARGET_FRAGMENT = "target"

        fun makeInstance(
            placeSharingMetadata: BranchPlaceSharingMetadata, targetFragment:
            EventInfoFragment): LoadingEventProgressDialog {

            val fragment = LoadingEventProgressDialog()
            val b = Bundle()
            b.putSerializable(ARG_BRANCH_METADATA, placeSharingMetadata)
            // The listener is kept in a field, not in the arguments Bundle, so onAttach falls back
            // to the parent fragment when the dialog is recreated.
            fragment.targetFragment = targetFragment

            fragment.arguments = b

            return fragment
        }
    }
}
