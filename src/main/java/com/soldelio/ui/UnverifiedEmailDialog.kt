/*
 * Asks the signed-in Firebase user to confirm, then sends a verification email. The positive
 * button's handler is attached in the show listener, so the dialog stays open while the send runs.
 * It closes on success and shows a toast but stays open on failure. Either way, the parent
 * fragment, if it is an UpdateUserListener, is told to refresh. Without a context, a bare Dialog
 * is returned and is never shown.
 */
package com.soldelio.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuth
import com.soldelio.R
import com.soldelio.lib.StyleUtils

import java.util.Locale

class UnverifiedEmailDialog() : DialogFragment() {

    companion object {
        val TAG = "UnvalidatedEmailDialog"

        fun makeInstance() =
            UnverifiedEmailDialog()
    }

    /**
     * onCreateDialog must return a Dialog, so a plain one is returned after showsDialog is turned
     * off so it is never displayed.
     */
    private fun onFailDialog(): Dialog {
        showsDialog = false
        dismiss()
        return Dialog(requireContext())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val listener = parentFragment as? UpdateUserListener
        context ?: return onFailDialog()

        val alertDialog = context?.let {
            StyleUtils(it).getAlertBuilder()
                .setMessage("A verification email will be sent to you if you continue.")
                .setPositiveButton(R.string.btn_continue, null)
                .setNegativeButton(R.string.btn_cancel) { _: DialogInterface?, _: Int -> }
                .create()
        } ?: return onFailDialog()

        val auth = FirebaseAuth.getInstance()
        // Read once when the dialog is created; if it is null, Continue does nothing and the
        // dialog stays open.
        val user = auth.currentUser

        alertDialog.setOnShowListener { _: DialogInterface? ->
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                if (user != null) {
                    auth.setLanguageCode(Locale.getDefault().language)
                    // The reload is not awaited; the send starts right away.
                    user.reload()
                    val task = user.sendEmailVerification()
                        .addOnCompleteListener {
                            // Runs on success and on failure, before the outcome-specific
                            // listeners below.
                            listener?.onUpdateUser()
                        }

                    task.addOnSuccessListener {
                        context?.let {
                            Toast.makeText(it, "Email verification sent!", Toast.LENGTH_LONG).show()
                            dismiss()
                        }
                    }.addOnFailureListener {
                        val tooManyRequests = it is FirebaseTooManyRequestsException
                        var errMsg = "An error ocurred, please try again later."
                        if (tooManyRequests) errMsg = "Too many requests. Try again later."
                        context?.let {
                            Toast.makeText(it, errMsg, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }
        return alertDialog
    }
}
