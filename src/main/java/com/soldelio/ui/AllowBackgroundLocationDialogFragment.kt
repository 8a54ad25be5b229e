/*
 * Tells the user that background location permission is required and can open the app's Android
 * settings through the injected AndroidAppSettings. Declining keeps the reminder enabled, while
 * "don't show again" disables it. The companion show applies the same saved-state, existing-tag
 * and once-per-process guards as the Wi-Fi dialog.
 */
package com.soldelio.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.soldelio.R
import com.soldelio.lib.AndroidAppSettings
import com.soldelio.lib.LzPreferences

/**
 * The no-argument constructor exists because the framework recreates fragments through it, and it
 * supplies a default AndroidAppSettings.
 */
class AllowBackgroundLocationDialogFragment(private val androidSettings: AndroidAppSettings) : DialogFragment() {
    constructor() : this(AndroidAppSettings())

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context: Context = context ?: return onFailDialog()
        val builder = AlertDialog.Builder(context)

        // Display follows the showLocationAlert preference, so once it is false the fragment is
        // added without showing anything.
        showsDialog = LzPreferences(context).showLocationAlert

        builder
                .setMessage(getString(R.string.required_background_location_permission))
                .setCancelable(false)
                .setPositiveButton(R.string.go_to_android_settings) { _, _ ->
                    activity?.let { androidSettings.open(it) }
                }
                .setNegativeButton(R.string.button_enable_no) { _, _ ->
                    LzPreferences(context).showLocationAlert = true
                }
                .setNeutralButton(getString(R.string.dont_show_again)) { _, _ ->
                    LzPreferences(context).showLocationAlert = false
                }

        return builder.create()
    }

    private fun onFailDialog(): Dialog {
        showsDialog = false
        dismiss()
        return Dialog(requireContext())
    }

    companion object {
        private const val FRAGMENT_TAG = "AllowBackgroundLocationDialogFragment"

        /**
         * Shared by all instances; non-forced calls after the first accepted one return false.
         */
        private var activated = false

        fun show(fManager: FragmentManager, force: Boolean): Boolean {
            if (fManager.isStateSaved) return false

            val existing = fManager.findFragmentByTag(FRAGMENT_TAG)
            if (existing != null) return false

            if (activated && !force) return false

            activated = true
            // Displays the dialog
            AllowBackgroundLocationDialogFragment(AndroidAppSettings()).show(fManager, FRAGMENT_TAG)
            // Runs the pending add right away, so a second call made immediately afterwards finds
            // the fragment by tag and returns false.
            fManager.executePendingTransactions()
            return true
        }
    }
}
