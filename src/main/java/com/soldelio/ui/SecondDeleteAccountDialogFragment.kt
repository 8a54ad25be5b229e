/*
 * Shows the last confirmation before deleting the given Firebase user, and runs the deletion when
 * its positive button is pressed. show adds the fragment with a transaction that tolerates state
 * loss. onCreateDialog builds an AlertDialog, or gives up quietly when no context is attached.
 * deleteAccount waits for the Firebase task to finish, then shows a toast. On success it calls
 * onDialogDelete; on failure it records the exception and picks a message. A parent screen can
 * close the dialog through onDestroyParent.
 */
package com.soldelio.ui

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException
import com.google.firebase.auth.FirebaseUser
import com.soldelio.R
import com.soldelio.lib.LzCountlyAnalytics

/**
 * Second and last confirmation before the account is deleted. Deleting removes the signed-in
 * user; on success onDialogDelete runs so the caller can sign out.
 */
class SecondDeleteAccountDialogFragment(private val currentUser: FirebaseUser,
                                        val onDialogDelete: () -> Unit) : DialogFragment(),
    OnDestroyParent
{
    // onCreateDialog has to return a Dialog, so one is built here; showsDialog is turned off first
    // so the fragment does not show it.
    private fun onFailDialog(): Dialog {
        setShowsDialog(false)
        dismiss()
        return Dialog(requireContext())
    }

    // The parent screen is going away, so this dialog goes with it.
    override fun onDestroyParent() {
        // Dismissing a fragment that is not attached to a manager would fail. The state-loss
        // variant lets this run even after the parent has saved its state.
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }

    private fun deleteAccount() {
        // The application context is taken before the task starts because the listener may fire
        // after the dialog is gone. With no context at all, nothing is deleted.
        val appContext = context?.applicationContext ?: return
        currentUser.delete().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Toast.makeText(appContext, R.string.account_deleted, Toast.LENGTH_LONG).show()
                // The callback runs only when the deletion succeeded, after the toast.
                onDialogDelete()
            } else {
                val exception = task.exception
                // A stale sign-in must be renewed before Firebase allows the deletion.
                val message = if (exception is FirebaseAuthRecentLoginRequiredException)
                    R.string.recent_login_needed_for_delete else R.string.error_unknown
                // Every failure cause is recorded, including the re-login case that gets its own
                // message.
                exception?.let { LzCountlyAnalytics.getInstance().recordThrowable(it) }
                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A fragment without a context cannot build the AlertDialog, so it falls back to the
        // empty, unshown dialog.
        val context = context ?: return onFailDialog()

        return AlertDialog.Builder(context)
            .setTitle(R.string.delete_account)
            .setMessage(R.string.delete_account_second_message)
            .setPositiveButton(R.string.delete_account) { _, _ -> deleteAccount() }
            .setNegativeButton(R.string.btn_cancel) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .create()
    }

    companion object {
        const val FRAGMENT_TAG = "SecondDeleteAccountDialogFragment"

        fun show(fManager: FragmentManager, user: FirebaseUser, onDelete: () -> Unit):
            SecondDeleteAccountDialogFragment
        {
            val fragment = SecondDeleteAccountDialogFragment(user, onDelete)
            // The fragment is added without a container, so it exists only as a dialog. It is
            // returned so the caller can reach it later.
            fManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss()
            return fragment
        }
    }
}
