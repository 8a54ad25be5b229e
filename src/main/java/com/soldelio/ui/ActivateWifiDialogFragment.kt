/*
 * Asks the user to turn on Wi-Fi with a non-cancelable alert. The positive button opens the system
 * Wi-Fi settings, the neutral button clears the showActivateWifi preference, and the negative
 * button shows a warning toast. Callers go through the companion show, which refuses when fragment
 * state is already saved, when a fragment with the tag is attached, or when a dialog was already
 * shown in this process and the call is not forced.
 */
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
import com.soldelio.lib.LzPreferences

import timber.log.Timber

class ActivateWifiDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity
        if (activity == null) return onFailDialog()
        val builder = AlertDialog.Builder(activity)

        // The stored preference decides whether anything is displayed, so after "don't show again"
        // the fragment is still added but stays invisible.
        showsDialog = LzPreferences(activity).showActivateWifi

        builder
                .setMessage(R.string.message_enable_wifi)
                .setCancelable(false)
                .setPositiveButton(R.string.wifi_settings) { instance, _ ->
                    try {
                        // The click can arrive after the fragment has been detached, and starting
                        // an activity then would fail, so the intent is only sent while attached.
                        if (this.activity != null && isAdded) {
                            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                            startActivity(intent)
                        }
                    } catch (e: ActivityNotFoundException) {
                        Timber.d("Could not find activity for location.")
                    } finally {
                        instance.dismiss()
                    }
                }
                .setNeutralButton(R.string.dont_show_again) { _, _ ->
                    LzPreferences(activity).showActivateWifi = false
                }
                .setNegativeButton(R.string.button_enable_no) { instance, _ ->
                    instance.dismiss()
                    Toast.makeText(this.activity, R.string.warning_wifi_disabled, Toast.LENGTH_LONG).show()
                }

        return builder.create()
    }

    private fun onFailDialog(): Dialog {
        showsDialog = false
        // Used when no activity is attached: it turns display off, dismisses, and returns a bare
        // Dialog so that onCreateDialog still has a value to return.
        dismiss()
        return Dialog(requireContext())
    }

    companion object {
        private const val FRAGMENT_TAG = "ActivateWifiDialogFragment"

        /**
         * Process-wide flag shared by every instance; it is set on the first accepted show and
         * never reset here, so later non-forced calls return false.
         */
        private var activated = false

        fun show(fManager: FragmentManager, force: Boolean): Boolean {
            if (fManager.isStateSaved) return false

            val existing = fManager.findFragmentByTag(FRAGMENT_TAG)
            if (existing != null) return false

            if (activated && !force) return false
            activated = true

            ActivateWifiDialogFragment().show(fManager, FRAGMENT_TAG)
            return true
        }
    }
}
