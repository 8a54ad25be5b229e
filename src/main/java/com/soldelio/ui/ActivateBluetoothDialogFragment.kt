package com.soldelio.ui

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.soldelio.R
import timber.log.Timber

/**
 * A {@link DialogFragment} that requests the user to enable Bluetooth on their device.
 * It has a message with instructions, a button to open Bluetooth settings and one
 * to choose not to enable it.
 */
class ActivateBluetoothDialogFragment(val placeName: String) : DialogFragment() {
    /**
     * Returns an empty dialog in case we need to return, that prevents
     * it from shown at all.
     */
    private fun onFailDialog(): Dialog {
        // Clearing showsDialog before dismiss stops the fragment from trying to show the
        // placeholder dialog.
        showsDialog = false
        dismiss()
        return Dialog(requireContext())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = this.context ?: return this.onFailDialog()

        val builder = AlertDialog.Builder(context)
        val message = String.format(
            getString(R.string.bluetooth_enable_request_dialog_message),
            placeName
        )
        builder.setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.button_enable_bluetooth) { dialog, _ ->
                try {
                    // The click can arrive after the fragment detaches; startActivity would then
                    // throw.
                    if (this.activity != null && isAdded) {
                        startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
                    }
                } catch (_: ActivityNotFoundException) {
                    Timber.e("Could not find activity for Bluetooth.")
                } finally {
                    dialog.dismiss()
                }
            }
            .setNegativeButton(R.string.button_enable_no) { dialog, _ ->
                dialog.dismiss()
                // activity may be null here if the fragment has detached.
                Toast.makeText(activity, R.string.warning_bluetooth_gps_disabled, Toast.LENGTH_LONG)
                    .show()
            }
        return builder.create()
    }


    companion object {
        /**
         * Activated to prevent from showing the dialog more frequently after the user negated enabling bluetooth
         * once.
         */
        private var activated: Boolean = false
        /**
         * The tag is shared with no other dialog here; it is how show() finds an existing
         * instance.
         */
        private const val FRAGMENT_TAG = "ActivateBluetoothOrGPSDialogFragment"

        /**
         * Shows the dialog already or returns false if the app is currently in a state
         * in which it won't let it show besides the dialog is already visible
         * behind other fragment.
         * @param force: Will force to show the dialog regardless of the user already choose to not enable
         * bluetooth while a dialog was showing.
         *
         * @return whether the dialog was shown in this call.
         */
        fun show(fManager: FragmentManager, force: Boolean, placeName: String): Boolean {
            // Committing after state is saved would throw, and a found tag means one is already
            // showing.
            val show =
                (!fManager.isStateSaved
                        && fManager.findFragmentByTag(FRAGMENT_TAG) == null
                        && (!activated || force))
            if (show) {
                // Set before showing, so later non-forced calls are refused for the rest of the
                // process, whatever the user chooses.
                activated = true
                val newFragment = ActivateBluetoothDialogFragment(placeName)
                newFragment.show(fManager, FRAGMENT_TAG)
                // Runs the commit now so a second call right away finds the fragment by tag.
                fManager.executePendingTransactions()
            }
            return show
        }
    }
}
