/*
 * Tells the user they have lost the tour and offers to exit or keep trying; both choices go to the
 * parent fragment when it is a TourContainerFragment. When no screen reader is on, the message is
 * also spoken through the app's text-to-speech. As an exploration scope listener, it closes itself
 * once an accessible-place scope arrives.
 */
package com.soldelio.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.soldelio.R
import com.soldelio.lib.SoldelioApp
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.exploration.ExplorationScopeListener
import com.soldelio.lib.exploration.scope.ClosedAccessiblePlaceScope
import com.soldelio.lib.exploration.scope.ExplorationScope
import com.soldelio.lib.exploration.scope.OpenAccessiblePlaceScope

class TourLostDialog : DialogFragment(), ExplorationScopeListener {
    /**
     * onCreateDialog must return a Dialog, so without a context this returns an empty one with
     * showsDialog off and dismissal already requested.
     */
    private fun onFailDialog(): Dialog {
        this.showsDialog = false
        dismiss()
        return Dialog(requireContext())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = context ?: return onFailDialog()

        val txt = context.getString(R.string.tour_lost)
        val dialog = AlertDialog.Builder(context)
            .setMessage(txt)
            .setNegativeButton(R.string.exit_tour) { _: DialogInterface?, _: Int ->
                val parent = parentFragment
                // Any other kind of parent is ignored; the button press still closes the dialog.
                if (parent is TourContainerFragment) {
                    parent.exitTour()
                }
            }
            .setPositiveButton(R.string.keep_trying) { _: DialogInterface?, _: Int ->
                val parent = parentFragment
                if (parent is TourContainerFragment) {
                    parent.retryOnTourLost()
                }
                dismissAllowingStateLoss()
            }.create()

        val c = this.context
        if (c != null && (!SoldelioUtils.isScreenReaderEnabled(c))) {
            val tts =
                (activity?.application as? SoldelioApp)?.appTTS
            if (tts != null) {
                // Any speech in progress is stopped first, so the message is not queued behind it.
                tts.stopSpeakMe()
                tts.speakMe(txt)
            }
        }

        return dialog
    }

    override fun onExplorationScope(explorationScope: ExplorationScope) {
        // Either accessible-place scope closes the dialog; every other scope leaves it open.
        if (explorationScope is ClosedAccessiblePlaceScope || explorationScope is OpenAccessiblePlaceScope) {
            dismissAllowingStateLoss()
        }
    }

    companion object {
        fun makeInstance(): TourLostDialog {
            return TourLostDialog()
        }
    }
}
