/*
 * Shows a calibration notice whose "don't show again" checkbox writes the showCalibrationMessage
 * preference. The companion show guards against duplicates through the shared activated flag and
 * the fragment tag, and onDismiss clears the flag so the notice can appear again. On confirm, the
 * callback reaches the listener given to show, or otherwise a parent fragment or activity
 * implementing PositiveClickListener.
 */
package com.soldelio.ui.routing

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.soldelio.R
import com.soldelio.lib.LzPreferences

class PreCalibrationMessageDialog: DialogFragment()  {
    var mListener: PositiveClickListener? = null

    companion object {
        private const val FRAGMENT_TAG = "PreCalibrationMessageDialog"

        /**
         * Shared by all instances; it is set before showing and reset only in onDismiss.
         */
        internal var activated = false

        fun show(fManager: FragmentManager, listener: PositiveClickListener): Boolean {
            // Returns false without showing when state is already saved (a fragment commit then
            // would throw), when a dialog with this tag exists, or while one is marked active.
            if (!fManager.isStateSaved && fManager.findFragmentByTag(FRAGMENT_TAG) == null && !activated) {
                activated = true
                val dialog = PreCalibrationMessageDialog()
                dialog.setPositiveClickListener(listener)
                dialog.show(fManager, FRAGMENT_TAG)

                return true
            }

            return false
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        val inflater = activity?.layoutInflater
        val view = inflater?.inflate(R.layout.dialog_pre_calibration, null)
        builder
                .setView(view)
                .setTitle(getString(R.string.pre_calibration_dialog_title))
                .setPositiveButton(getString(R.string.understood)) { _, _ ->
                    (mListener ?: parentFragment as? PositiveClickListener ?: activity as? PositiveClickListener)?.onDialogPositiveClick()
                }

        val checkBox = view?.findViewById<CheckBox>(R.id.dont_show_again)

        val preferences = LzPreferences(requireContext())
        checkBox?.isActivated = !preferences.showCalibrationMessage
        // Ticking the box sets showCalibrationMessage to false, and unticking sets it back to
        // true.
        checkBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            preferences.showCalibrationMessage = !isChecked
        }

        return builder.create()
    }

    fun setPositiveClickListener(listener: PositiveClickListener): PreCalibrationMessageDialog {
        mListener = listener
        return this
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        activated = false
    }

    interface PositiveClickListener {
        fun onDialogPositiveClick()
    }
}
