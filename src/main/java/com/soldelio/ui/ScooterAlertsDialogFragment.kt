/*
 * Flips a single stored setting, send-location-and-alert in LzPreferences. The positive button
 * offers the opposite of the current state. Pressing it saves that state and rewrites the summary
 * of the settings entry that opened the dialog.
 */
package com.soldelio.ui

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.soldelio.R
import com.soldelio.lib.LzPreferences

/**
 * Lets the user turn the scooter sound alerts on or off: with them on, the user's location is sent
 * so that nearby scooters sound an alert.
 */
class ScooterAlertsDialogFragment : DialogFragment() {

    /**
     * Used when there is no context. The fragment is dismissed with showsDialog off, and a bare
     * Dialog is returned only because onCreateDialog must return one.
     */
    private fun onFailDialog(): Dialog {
        showsDialog = false
        dismiss()
        return Dialog(requireContext())
    }

    private fun setSendLocationAndAlert(enabled: Boolean) {
        val context = context ?: return
        // With no context nothing is saved and the summary is left as it was.
        LzPreferences(context).setSendLocationAndAlert(enabled)
        // The settings screen shows the state as the summary of the preference that opened this.
        (parentFragment as? PreferenceFragmentCompat)
            ?.findPreference<Preference>(PREF_SEND_USER_LOCATION)
            ?.summary = getString(if (enabled) R.string.activated else R.string.deactivated)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = context ?: return onFailDialog()
        // Read once when the dialog is built. With enabled true, for example, the button reads
        // deactivate and stores false.
        val enabled = LzPreferences(context).getSendLocationAndAlert()

        return AlertDialog.Builder(context)
            .setTitle(R.string.scooter_alerts_title)
            .setMessage(R.string.scooter_alerts_message)
            .setPositiveButton(if (enabled) R.string.deactivate else R.string.activate) { dialog, _ ->
                setSendLocationAndAlert(!enabled)
                dialog.dismiss()
            }
            .setNegativeButton(R.string.btn_cancel) { dialog, _ -> dialog.dismiss() }
            .create()
    }

    companion object {
        const val TAG = "ScooterAlertsDialogFragment"
        private const val PREF_SEND_USER_LOCATION = "PREF_SEND_USER_LOCATION"

        /**
         * Returns true so it can end a preference click listener as the handled result.
         */
        fun show(fragmentManager: FragmentManager): Boolean {
            // The tag check keeps a repeated tap from stacking a second copy while one is showing.
            if (fragmentManager.findFragmentByTag(TAG) == null) {
                ScooterAlertsDialogFragment().show(fragmentManager, TAG)
            }
            return true
        }
    }
}
