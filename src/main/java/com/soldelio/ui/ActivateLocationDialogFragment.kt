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
import com.soldelio.lib.BusSingleton
import com.google.android.gms.location.LocationAvailability
import timber.log.Timber
import com.squareup.otto.Subscribe

/**
 * A {@link DialogFragment} that requests the user to enable location on their device.
 * It has a message with instructions, a button to open location settings and one
 * to choose not to enable it.
 */
class ActivateLocationDialogFragment : DialogFragment() {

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
        // A detached fragment has no activity to build the AlertDialog from.
        val activity = this.getActivity() ?: return this.onFailDialog()

        val builder = AlertDialog.Builder(activity)
        builder.setMessage(R.string.android_message_enable_gps)
            .setCancelable(false)
            .setPositiveButton(R.string.go_to_android_settings) { dialog, _ ->
                try {
                    // The click can arrive after the fragment detaches; startActivity would then
                    // throw.
                    if (this@ActivateLocationDialogFragment.getActivity() != null
                        && this@ActivateLocationDialogFragment.isAdded
                    ) {
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }
                } catch (_: ActivityNotFoundException) {
                    Timber.e("Could not find activity for location.")
                } finally {
                    dialog.dismiss()
                }
            }
            .setNegativeButton(R.string.button_enable_no) { dialog, _ ->
                dialog.dismiss()
                this@ActivateLocationDialogFragment.getActivity()
                    ?.let { Toast.makeText(it, R.string.warning_gps_disabled, Toast.LENGTH_LONG).show() }
            }
        return builder.create()
    }

    /**
     * Delivered only between onStart and onStop, while registered on the bus.
     */
    @Subscribe
    fun onLocationAvailability(locationAvailability: LocationAvailability) {
        // State-loss-tolerant dismiss, since the event may come after state is saved.
        if (locationAvailability.isLocationAvailable) {
            // Remove this dialog if we're already good to go.
            dismissAllowingStateLoss()
        }
    }

    /**
     * Registration is paired with onStop so the bus holds no reference to a stopped dialog.
     */
    override fun onStart() {
        super.onStart()
        BusSingleton.getInstance().register(this)
    }

    override fun onStop() {
        super.onStop()
        BusSingleton.getInstance().unregister(this)
    }

    companion object {
        // Prevents showing the dialog more frequently after the user negated enabling location
        // once.
        private var activated: Boolean = false
        private const val FRAGMENT_TAG = "ActivateLocationDialogFragment"

        /**
         * Shows the dialog already or returns false if the app is currently in a state
         * in which it won't let it show besides the dialog is already visible
         * behind other fragment.
         * @param force: Will force to show the dialog regardless of the user already choose to not enable
         * location while a dialog was showing.
         *
         * @return whether the dialog was shown in this call.
         */
        fun show(fManager: FragmentManager, force: Boolean): Boolean {
            // Committing after state is saved would throw, and a found tag means one is already
            // showing.
            val show =
                (!fManager.isStateSaved
                        && fManager.findFragmentByTag(FRAGMENT_TAG) == null
                        && (!activated || force))
            if (show) {
                // Set before showing, so later non-forced calls are refused for the rest of the
                // process.
                activated = true
                ActivateLocationDialogFragment().show(fManager, FRAGMENT_TAG)
                // Runs the commit now so a second call right away finds the fragment by tag.
                fManager.executePendingTransactions()
            }
            return show
        }
    }
}
