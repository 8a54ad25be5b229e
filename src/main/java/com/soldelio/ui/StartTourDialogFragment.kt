/*
 * A dialog that cannot be cancelled, shown while the tour waits for a location, with two ways out:
 * switch to manual mode or leave the tour. Each button calls the parent when it is a
 * TourContainerFragment and then dismisses.
 */
package com.soldelio.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.soldelio.R

class StartTourDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The fragment and the builder are both made non-cancellable, so back presses and outside
        // taps do not close the dialog; only the buttons do.
        isCancelable = false
        val builder = AlertDialog.Builder(context!!)
        builder.setView(R.layout.dialog_loading_tour)
                .setMessage(R.string.wait_while_location)
                .setCancelable(false)
                .setPositiveButton(R.string.manual_mode_action) { di, i ->
                    val tourFragment = parentFragment as? TourContainerFragment
                    // With any other parent, as? gives null and the button only dismisses the
                    // dialog.
                    tourFragment?.startManualTour()
                    dismiss()
                }
                .setNegativeButton(R.string.button_enable_no) { di, i ->
                    val tourFragment = parentFragment as? TourContainerFragment
                    // Like the positive button, this only reaches the parent when it is a
                    // TourContainerFragment.
                    tourFragment?.exitTour()
                    dismiss()
                }
        return builder.create()
    }

    companion object {

        fun makeInstance(): StartTourDialogFragment {
            return StartTourDialogFragment()
        }
    }
}
