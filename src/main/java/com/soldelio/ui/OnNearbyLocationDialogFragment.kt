/*
 * Shows a popup, built from a serialized PopupInfo in the fragment arguments, as an alert dialog
 * with a message, an optional remotely loaded banner image and two buttons. onCreate drops the
 * fragment when the popup argument is missing. onCreateDialog builds the dialog and fills its
 * views once it is shown. Subclasses decide what the positive button does. Image loads go into one
 * disposable container that is cleared on dismiss, and speech output is stopped when the fragment
 * is destroyed unless a screen reader is on.
 */
package com.soldelio.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.soldelio.R
import com.soldelio.data.Multimedia
import com.soldelio.data.web.PopupInfo
import com.soldelio.lib.SoldelioApp
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.tts.TTSLibrary
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit

abstract class OnNearbyLocationDialogFragment : DialogFragment() {

    companion object {
        const val ARGS_POPUP = "popup"
        const val TAG = "OnNearLocDialogFrag"
    }

    private var alertDialog: AlertDialog? = null
    /**
     * Holds the image-load subscriptions so that onDismiss can cancel any that are still pending.
     */
    private val compositeDisposable = CompositeDisposable()

    private fun onFailDialog(): Dialog {
        // Nothing to show: dismiss and hand back an empty placeholder dialog.
        showsDialog = false
        dismiss()
        return Dialog(requireContext())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle, or a bundle without the popup key, means there is nothing to display.
        if (arguments == null || arguments?.containsKey(ARGS_POPUP) == false) {
            dismissAllowingStateLoss()
            return
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing popup argument, or one of the wrong type, falls back to the placeholder path.
        val popup = (arguments?.getSerializable(ARGS_POPUP) as? PopupInfo) ?: return onFailDialog()
        val context = context!!
        val builder = AlertDialog.Builder(context)
            .setView(R.layout.dialog_event)
            .setNegativeButton(
                popup.dismissButton?.toString() ?: context.getString(R.string.close),
                null
            )
            .setPositiveButton(
                popup.acceptButton?.toString() ?: context.getString(R.string.open)
            ) { _, _ ->
                onPositiveButtonClicked()
            }

        val dialog = builder.create()
        this.alertDialog = dialog
        dialog.window?.setTitle(popup.message.toString())

        // Views of a layout set with setView can only be found once the dialog is shown, so the
        // message and banner are filled in here.
        dialog.setOnShowListener { dialogInterface: DialogInterface? ->
            // Set the message
            dialog.findViewById<TextView>(R.id.message)?.setText(
                popup.message.toString()
            )
            val ctx = this@OnNearbyLocationDialogFragment.context
            // Set the image, if any
            if (ctx != null && popup.image != null) {
                // If the layout has no banner view, the image step is skipped.
                val target = dialog.findViewById<ImageView>(R.id.banner) ?: return@setOnShowListener
                // The load gives up after three seconds, timed on the main thread. Any error,
                // including that timeout, is recorded to analytics and the dialog stays without an
                // image.
                Multimedia.loadSingleById(popup.image.toString())
                        .timeout(3, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onSuccess = {
                            it.loadWith(ctx)?.into(target)
                        },
                        onError = {
                            LzCountlyAnalytics.getInstance().recordThrowable(it)
                        }
                    ).addTo(compositeDisposable)
            }
        }
        return dialog
    }

    override fun onDestroy() {
        // Stop any ongoing speech unless a screen reader is active.
        context?.let {
            // With a screen reader on, the app's own speech is left running.
            val ttsLib: TTSLibrary? = if (SoldelioUtils.isScreenReaderEnabled(it)) {
                null
            } else {
                (activity?.application as? SoldelioApp)?.appTTS
            }
            ttsLib?.stopSpeakMe()
        }
        super.onDestroy()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Disposes pending image loads so their results no longer reach the banner view of a
        // dismissed dialog.
        compositeDisposable.clear()
    }

    /**
     * Called from the positive button's click handler, and the alert dialog closes on its own
     * after the click.
     */
    abstract fun onPositiveButtonClicked()
}
