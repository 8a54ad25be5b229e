/*
 * Shows the first of two confirmation dialogs for deleting an account. Continue opens
 * SecondDeleteAccountDialogFragment with the same fragment manager, user and callback, and keeps a
 * reference to it so onDestroyParent can be passed on. Cancel only dismisses the dialog.
 */
package com.soldelio.ui

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.firebase.auth.FirebaseUser
import com.soldelio.R

class DeleteAccountDialogFragment(private val fManager: FragmentManager,
                                  private val currentUser: FirebaseUser,
                          val onDialogDelete: () -> Unit): DialogFragment(),
    OnDestroyParent
{
    var secondDialog: SecondDeleteAccountDialogFragment? = null

    private fun onFailDialog(): Dialog {
        // Turns off dialog display and dismisses the fragment; a plain Dialog is still returned
        // because onCreateDialog must return one.
        setShowsDialog(false)
        dismiss()
        return Dialog(requireContext())
    }

    // Passes the parent's destruction on to the second dialog, if shown.
    override fun onDestroyParent() {
        secondDialog?.onDestroyParent()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = context
        if (context == null) {
            return onFailDialog()
        }

        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        val dialog = builder
            .setTitle(R.string.delete_account)
            .setMessage(R.string.delete_account_first_message)
            .setPositiveButton(R.string.btn_continue) { _, _ ->
                secondDialog = SecondDeleteAccountDialogFragment.show(
                    fManager,
                    currentUser,
                    onDialogDelete
                )
            }
            .setNegativeButton(R.string.btn_cancel) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .create()

        return dialog
    }

    companion object {
        const val FRAGMENT_TAG = "DeleteAccountDialogFragment"

        fun show(fManager: FragmentManager, user: FirebaseUser, onDelete: () -> Unit):
            DeleteAccountDialogFragment
        {
            val fragment = DeleteAccountDialogFragment(fManager, user, onDelete)
            // commitAllowingStateLoss lets the add go ahead even after the manager has saved its
            // state.
            fManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss()
            return fragment
        }
    }
}
