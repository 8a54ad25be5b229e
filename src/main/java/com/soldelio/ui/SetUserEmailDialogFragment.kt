/*
 * Shows an alert dialog in which the signed-in Firebase user edits their email address, prefilled
 * from the current user. The positive button's click handler is attached in the show listener, so
 * the dialog stays open on empty input or on failure. A changed address goes through updateEmail.
 * Any outcome notifies a parent UpdateUserListener; success also shows a toast, runs the optional
 * runnable and dismisses.
 */
package com.soldelio.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException
import com.soldelio.R
import com.soldelio.lib.StyleUtils

/**
 * runnable is held only in this instance, not in the arguments, and defaults to null.
 */
class SetUserEmailDialogFragment(val runnable: Runnable? = null) : DialogFragment() {

    /**
     * Turns off dialog showing, dismisses, and returns a bare Dialog to satisfy onCreateDialog's
     * non-null return type.
     */
    private fun onFailDialog(): Dialog {
        showsDialog = false
        dismiss()
        return Dialog(requireContext())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val updateUserInterface = this.parentFragment as? UpdateUserListener
        val dialogLayout = LayoutInflater
            .from(context)
            .inflate(R.layout.dialog_set_email, null)
        val alertDialog = context?.let { context ->
            StyleUtils(context).getAlertBuilder()
        } ?: return onFailDialog()
        // Both buttons get null listeners here. A listener set here would close the dialog on
        // every click, so the positive handler is attached later.
        val builder = alertDialog
            .setView(dialogLayout)
            .setPositiveButton(R.string.btn_continue, null)
            .setNegativeButton(R.string.btn_cancel, null)
            .create()
        val user = FirebaseAuth.getInstance().currentUser
        user?.let {
            dialogLayout.findViewById<TextInputEditText>(R.id.email_input)?.let { editText ->
                editText.setText(user.email ?: "", TextView.BufferType.EDITABLE)
            }
        }
        builder.setOnShowListener {
            // getButton returns the button only once the dialog is shown, which is why this runs
            // inside the show listener.
            val okButton: Button = builder.getButton(DialogInterface.BUTTON_POSITIVE)
            okButton.setOnClickListener {
                val email = dialogLayout.findViewById<TextInputEditText>(R.id.email_input)
                    ?.text?.toString()?.trim()
                // The input is trimmed, so whitespace-only input counts as empty: it shows an
                // error and leaves the dialog open.
                if (email.isNullOrEmpty()) {
                    Toast.makeText(context, R.string.error_empty_email, Toast.LENGTH_LONG)
                        .show()
                } else if (user != null && user.email != email) {
                    // Reached only with a signed-in user and a different address. An unchanged
                    // address, or no user, simply dismisses.
                    user.updateEmail(email)
                            .addOnCompleteListener { _ -> updateUserInterface?.onUpdateUser() }
                            .addOnSuccessListener { _ ->
                                context?.let { context ->
                                    Toast.makeText(context, R.string.verification_mail_sent, Toast.LENGTH_LONG).show()
                                    // The runnable runs and the dialog dismisses only while the
                                    // fragment still has a context.
                                    runnable?.run()
                                    dismiss()
                                }
                            }
                            .addOnFailureListener { exception ->
                                val message = if (exception is FirebaseAuthRecentLoginRequiredException) R.string.recent_login_needed_for_email else R.string.problem_update_email
                                context?.let { context ->
                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                                }
                            }
                } else dismiss()
            }
        }
        return builder
    }

    companion object {
        const val TAG = "SetEmailDialog"

        fun makeInstance(runnable: Runnable? = null) = SetUserEmailDialogFragment(runnable)
    }
}
