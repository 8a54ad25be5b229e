/*
 * Shows a cancellable loading dialog that fetches one news item by the id in its sharing metadata
 * and passes the item to a listener. makeInstance puts the metadata in the arguments and sets the
 * listener as a field. Then onAttach settles the listener, onCreate reads the metadata, onStart
 * registers a loader for that id, and onStop stops the loader. When the loader reports, a non-null
 * item goes to the listener, and the dialog dismisses itself in either case.
 */
package com.soldelio.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.soldelio.R
import com.soldelio.data.BranchPlaceSharingMetadata
import com.soldelio.data.News
import com.soldelio.lib.databasehelper.FirebaseDatabaseHelper
import com.soldelio.lib.databasehelper.NewsHelper

class LoadingNewsProgressDialog : DialogFragment() {
	interface OnNewsLoadedListener {
		fun onNewsLoaded(news: News)
	}

	/**
	 * Set directly by makeInstance rather than through the arguments bundle, so a recreated
	 * instance starts with this null.
	 */
	private var targetFragment: OnNewsLoadedListener? = null
	private var mListener: OnNewsLoadedListener? = null
	private var newsSharingMetadata: BranchPlaceSharingMetadata? = null
	private var news: News? = null
	private var newsId: String = ""
	private var newsLoader: NewsHelper.NewsLoaderById? = null

	/**
	 * Returned by onCreateDialog when no context is available; clearing showsDialog keeps the
	 * fragment from displaying the placeholder dialog it returns.
	 */
	private val onFailDialog: Dialog
		get() {
			showsDialog = false
			dismiss()
			return Dialog(requireContext())
		}

	override fun onAttach(context: Context) {
		super.onAttach(context)

		val arguments = arguments ?: return
		// A null arguments bundle returns early and leaves both listeners null, so a loaded item
		// reaches nobody. The listener is handed over by makeInstance; when the dialog is
		// recreated it is taken from the parent fragment if that fragment implements
		// OnNewsLoadedListener.
		if (targetFragment == null) {
			targetFragment = parentFragment as? OnNewsLoadedListener
		}
		try {
			mListener = targetFragment
		} catch (e: ClassCastException) {
			throw ClassCastException("Calling fragment must implement OnNewsLoadedListener")
		}
	}

	protected fun onCancelled() {
		dismiss()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val arguments = arguments ?: return

		if (!(arguments.containsKey(ARG_BRANCH_METADATA) || arguments.containsKey(ARG_TARGET_FRAGMENT))) {
			dismissAllowingStateLoss()
		}

		// onStart later reads placeId from this metadata.
		newsSharingMetadata = arguments.getSerializable(ARG_BRANCH_METADATA) as BranchPlaceSharingMetadata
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
		// A missing metadata object or a null placeId falls back to an empty id, which is still
		// passed to the loader.
		newsId = newsSharingMetadata?.placeId ?: ""

		// A new loader is built on each start; onStop stops and clears it, so a stop followed by a
		// start does not leave two registrations active.
		newsLoader = FirebaseDatabaseHelper().newsHelper.loaderById(newsId)
		newsLoader?.registerListener(object : NewsHelper.EventListener {
					// The item is forwarded only when it is non-null, but the dialog is dismissed
					// after every report, including a null one.
					override fun onObjectLoaded(news0: News?) {
						news = news0
						news0?.let { mListener?.onNewsLoaded(it) }
						dismiss()
					}
				})
	}

	override fun onStop() {
		// Updates stop before super.onStop, so no load report arrives once the dialog has stopped.
		newsLoader?.stopUpdates()
		newsLoader = null
		super.onStop()
	}

	companion object {
		private val ARG_TARGET_FRAGMENT: String = "target"
		private val ARG_BRANCH_METADATA: String = "branch_metadata"

		/**
		 * Only the metadata goes into the bundle; the listener lives on this instance only.
		 */
		fun makeInstance(placeSharingMetadata: BranchPlaceSharingMetadata, targetFragment: NotificationDetailDialog): LoadingNewsProgressDialog {
			val dialog = LoadingNewsProgressDialog()
			val bundle = Bundle()
			bundle.putSerializable(ARG_BRANCH_METADATA, placeSharingMetadata)
			dialog.targetFragment = targetFragment
			dialog.arguments = bundle
			return dialog
		}
	}
}
