/*
 * Shows an alert dialog in which the signed-in Firebase user changes their display name through a
 * UserProfileChangeRequest, prefilled from the current name. The positive handler is attached once
 * the dialog is shown, so blank input or a failed update keeps it open. Completion of the update
 * notifies a parent UpdateUserListener. Result toasts use the app-wide context, and a missing
 * context is recorded as a throwable through LzCountlyAnalytics.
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
import com.google.firebase.auth.UserProfileChangeRequest
import com.soldelio.R
import com.soldelio.lib.SoldelioApp
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.StyleUtils

class SetUsernameDialogFragment(val runnable: Runnable? = null) : DialogFragment() {

    /**
     * Turns off dialog showing, dismisses, and returns a bare Dialog because onCreateDialog must
     * return one.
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
            .inflate(R.layout.dialog_set_username, null)
        val alertDialog = context?.let { StyleUtils(it).getAlertBuilder() } ?: return onFailDialog()
        // Null listeners stop either button from closing the dialog by itself, so the positive
        // button can validate first.
        val builder = alertDialog
            .setView(dialogLayout)
            .setPositiveButton(R.string.change_username, null)
            .setNegativeButton(R.string.btn_cancel, null)
            .create()
        val user = FirebaseAuth.getInstance().currentUser
        user?.let {
            dialogLayout.findViewById<TextInputEditText>(R.id.username_input)?.let { editText ->
                editText.setText(user.displayName ?: "", TextView.BufferType.EDITABLE)
            }
        }
        builder.setOnShowListener {
            // The button exists only after show, so its click handler is set here.
            val okButton: Button = builder.getButton(DialogInterface.BUTTON_POSITIVE)
            okButton.setOnClickListener {
                val name = dialogLayout.findViewById<TextInputEditText>(R.id.username_input)
                    ?.text?.toString()?.trim()
                // Blank or whitespace-only names show an error and keep the dialog open.
                if (name.isNullOrBlank()) {
                    Toast.makeText(context, R.string.error_empty_username, Toast.LENGTH_LONG).show()
                } else if (user != null && user.displayName != name) {
                    val profileUpdates: UserProfileChangeRequest = UserProfileChangeRequest.Builder()
                        .setDisplayName(name)
                        .build()
                    user.updateProfile(profileUpdates)
                        .addOnCompleteListener { _ -> updateUserInterface?.onUpdateUser() }
                        .addOnSuccessListener { _ ->
                            SoldelioApp.appContext?.let {
                                Toast.makeText(it, R.string.username_success, Toast.LENGTH_LONG).show()
                                runnable?.run()
                                // runnable?.run() yields null when there is no runnable, so the
                                // explicit Unit keeps the elvis branch for a missing context only.
                                Unit
                            } ?: LzCountlyAnalytics.getInstance().recordThrowable(RuntimeException("Context not found."))
                            // This dismiss runs even when the context was missing, unlike in the
                            // email dialog.
                            dismiss()
                        }
                        .addOnFailureListener { _ ->
                            SoldelioApp.appContext?.let {
                                // Toast.show returns Unit, so the elvis branch here fires only
                                // when the app context is null.
                                Toast.makeText(it, R.string.username_failure, Toast.LENGTH_LONG).show()
                            } ?: LzCountlyAnalytics.getInstance().recordThrowable(RuntimeException("Context not found."))
                        }
                } else dismiss()
            }
        }
        return builder
    }

    companion object {
        const val TAG = "SetUsernameDialog"

        fun makeInstance(runnable: Runnable? = null) = SetUsernameDialogFragment(runnable)
    }
}
