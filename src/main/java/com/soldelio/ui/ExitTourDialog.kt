/*
 * Builds an alert that asks whether to leave the tour. Confirming finishes the hosting activity,
 * and declining only dismisses the alert. When no screen reader is on, the message is also spoken
 * through the application's TTS, and any speech already playing is stopped first. If no context is
 * available, onFailDialog returns a plain placeholder dialog instead.
 */
package com.soldelio.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.soldelio.R
import com.soldelio.lib.SoldelioApp
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.tts.TTSLibrary

class ExitTourDialog : DialogFragment() {

    /**
     * Finishes the activity first, then dismisses while allowing state loss, so no exception is
     * thrown if state was already saved.
     */
    private fun exitTour() {
        activity?.finish()

        dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        context ?.let { context ->

            context.getString(R.string.exit_tour_alert)?.let { message ->

                val context = this.context ?: return (onFailDialog())

                val alert : AlertDialog = AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(R.string.exit_tour) {_, _ ->
                        exitTour()
                    }.setNegativeButton(R.string.stay_in_tour) { _, _ ->
                        dismissAllowingStateLoss()
                    }
                    .create()

                // Without a screen reader, read the message aloud through the app's TTS
                this.context?.let {
                    if (!SoldelioUtils.isScreenReaderEnabled(it)) {
                        (activity?.application as? SoldelioApp)
                            ?.appTTS
                            ?.let { tts: TTSLibrary ->
                                tts.stopSpeakMe()
                                tts.speakMe(message)
                            }
                    }
                }

                return alert
            }

            return onFailDialog()
        }

        return onFailDialog()

    }

    private fun onFailDialog() : Dialog {

        // Turning showsDialog off before dismissing keeps the fragment from displaying the
        // placeholder dialog returned below.
        showsDialog = false
        dismiss()
        return Dialog(requireContext())
    }

    companion object {
        const val TAG = "ExitTourDialog"
        /**
         * Attaches an empty arguments bundle, so arguments is never null.
         */
        fun makeInstance() : ExitTourDialog {
            val args = Bundle()
            return ExitTourDialog().apply {
                arguments = args
            }
        }
    }

}
