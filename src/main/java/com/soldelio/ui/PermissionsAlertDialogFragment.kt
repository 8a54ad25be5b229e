package com.soldelio.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.soldelio.R

/**
 * Constructor arguments are not stored in fragment arguments, so they are not restored if the
 * system recreates this fragment: the recreated dialog goes away and its caller asks again.
 */
class PermissionsAlertDialogFragment(val message: Int = 0, val listener: PermissionAlertListener? = null) : DialogFragment() {

    companion object {
        private const val FRAGMENT_TAG = "PermissionsDialogFragment"
        private var activated = false
        /**
         * Show the PermissionsAlertDialogFragment only if there isn't such a fragment already in place.
         */
        fun show (fManager: FragmentManager, message: Int, listener: PermissionAlertListener): Boolean {
            // Skips showing when state is already saved, since committing then would throw, or
            // when a dialog with this tag already exists.
            if (!fManager.isStateSaved && fManager.findFragmentByTag(FRAGMENT_TAG) == null) {
                activated = true
                val newFragment = PermissionsAlertDialogFragment(message, listener)
                val transaction = fManager.beginTransaction()
                transaction.add(newFragment, FRAGMENT_TAG)
                        .setPrimaryNavigationFragment(newFragment)
                        .commit()
                return true
            }
            return false
        }
    }

    private fun onFailDialog(): Dialog {
        // Nothing to show: dismiss and hand back an empty placeholder dialog.
        showsDialog = false
        dismiss()
        return Dialog(requireContext())
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val listener = listener ?: return onFailDialog()
        return context?.let {
            // Not cancelable: the only way out is the positive button, which always reaches the
            // listener.
            val allowClosing = false
            val builder = AlertDialog.Builder(it)
            setCancelable(allowClosing)

            builder.setMessage(resources.getString(message))
                .setPositiveButton(R.string.next) { dialog: DialogInterface?, _ ->
                    listener.onPositiveButton()
                    // Explicit dismiss after the listener runs.
                    dialog?.dismiss()
                }
            builder.create()
        } ?: onFailDialog()
    }
}
