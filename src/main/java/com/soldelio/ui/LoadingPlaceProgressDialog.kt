/*
 * Shows a cancellable loading dialog that fetches a shared place through a retried network call
 * and reports the result to the parent fragment. onAttach takes the listener, the
 * ConnectionsManager and the API from the parent. onCreate reads the sharing metadata, and onStart
 * builds the call and enqueues it. The cancel button, back press and outside touch all lead to
 * onCancelled, which notifies the listener and cancels the call. onStop also cancels any call
 * still pending. The single placeLoadCall field is shared by all of these, and each path clears it
 * after cancelling.
 */
package com.soldelio.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.soldelio.R
import com.soldelio.data.BranchPlaceSharingMetadata
import com.soldelio.data.place.Place
import com.soldelio.data.place.PlaceItem
import com.soldelio.lib.MyConnectionCallback
import com.soldelio.network.ConnectionsManager
import com.soldelio.network.LzFirebaseApi
import retrofit2.Call
import retrofit2.Response

class LoadingPlaceProgressDialog : DialogFragment() {
	interface OnPlaceLoadedListener {
		fun onPlaceLoaded(place: Place)
		fun onPlaceLoadCancelled()
		fun onPlaceLoadError()
	}

	private var placeSharingMetadata: BranchPlaceSharingMetadata? = null
	private var mListener: OnPlaceLoadedListener? = null
	private lateinit var connectionsManager: ConnectionsManager
	private lateinit var api: LzFirebaseApi
	private var placeLoadCall: Call<PlaceItem>? = null

	private val onFailDialog: Dialog
		get() {
			showsDialog = false
			dismiss()
			return Dialog(requireContext())
		}

	override fun onAttach(context: Context) {
		super.onAttach(context)

		try {
			// A hard cast, so a parent that does not implement the interface throws, and the catch
			// turns that into a ClassCastException.
			mListener = parentFragment as OnPlaceLoadedListener
			val connectionsManager = (parentFragment as? BaseLzFragment)?.connectionsManager
			val api = (parentFragment as? BaseLzFragment)?.lzActivity?.api

			// Both dependencies must come from a BaseLzFragment parent that has an activity; if
			// either is missing, the dialog dismisses instead of storing only one of them.
			if (connectionsManager != null && api != null) {
				this.connectionsManager = connectionsManager
				this.api = api
			} else
				dismiss()
		} catch (e: Exception) {
			throw ClassCastException("Parent fragment must implement OnNewLocationListener")
		}

	}

	/**
	 * Clearing the call after cancelling it means a later onStop finds nothing to cancel.
	 */
	protected fun onCancelled() {
		mListener?.onPlaceLoadCancelled()
		placeLoadCall?.let { connectionsManager.cancelConnection(it) }
		placeLoadCall = null

		dismiss()
	}

	/**
	 * Back press and outside touch arrive here, so they report a cancellation just as the cancel
	 * button does.
	 */
	override fun onCancel(dialog: DialogInterface) {
		super.onCancel(dialog)
		onCancelled()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val arguments = arguments

		if (arguments == null || !arguments.containsKey(ARG_BRANCH_METADATA)) {
			dismissAllowingStateLoss()
		}

		placeSharingMetadata = arguments!!.getSerializable(ARG_BRANCH_METADATA) as BranchPlaceSharingMetadata
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val context = context ?: return onFailDialog

		val dialog = AlertDialog.Builder(context)
				.setTitle(R.string.loading)
				.setView(R.layout.dialog_location_loading)
				.setCancelable(true)
				.setNegativeButton(R.string.btn_cancel) { _, _ ->
					onCancelled()
					dismissAllowingStateLoss()
				}
				.create()
		dialog.setCanceledOnTouchOutside(true)

		return dialog
	}

	override fun onStart() {
		super.onStart()

		val path = placeSharingMetadata!!.path
		val placeId = placeSharingMetadata!!.placeId
		// placeId takes priority; the path is used only when placeId is null. For example,
		// metadata with placeId "p1" and any path requests getSharedPlace("p1").
		placeLoadCall = if (placeId != null) api.getSharedPlace(placeId) else api.getSharedPlace(path)

		// Retries are handled by ConnectionsManager; only the final outcome reaches these
		// callbacks.
		connectionsManager.enqueueWithRetry(placeLoadCall!!, object : MyConnectionCallback<PlaceItem>() {
			override fun onNotSuccess(call: Call<PlaceItem>) {
				super.onNotSuccess(call)
				if (mListener != null) mListener!!.onPlaceLoadError()
				// The toast is shown only while the fragment still has a context, which avoids
				// showing it after detach.
				if (context != null) Toast.makeText(context, R.string.error_could_not_load_place_item_title, Toast.LENGTH_LONG).show()
				connectionsManager.cancelConnection(call)
				placeLoadCall = null
				dismiss()
			}

			override fun onSuccess(call: Call<PlaceItem>, response: Response<PlaceItem>) {
				super.onSuccess(call, response)
				// An empty body is reported as a load error; the dialog is dismissed either way.
				val place = response.body()
				if (mListener != null) {
					if (place != null) mListener!!.onPlaceLoaded(place) else mListener!!.onPlaceLoadError()
				}
				dismiss()
			}
		})

	}

	override fun onStop() {
		super.onStop()
		// Cancelling here stops a pending request from completing after the dialog has stopped.
		placeLoadCall?.let { connectionsManager.cancelConnection(it) }
		placeLoadCall = null
	}

	companion object {
		private val ARG_BRANCH_METADATA = "branch_metadata"

		/**
		 * Only the metadata goes into the bundle; the listener and network objects are taken from
		 * the parent fragment at attach time.
		 */
		fun makeInstance(placeSharingMetadata: BranchPlaceSharingMetadata): LoadingPlaceProgressDialog {
			val dialog = LoadingPlaceProgressDialog()
			val bundle = Bundle()
			bundle.putSerializable(ARG_BRANCH_METADATA, placeSharingMetadata)
			dialog.arguments = bundle
			return dialog
		}
	}
}
