/*
 * Shows a dialog with a single text field and passes the typed text to onUserAccept when Accept is
 * pressed, while Cancel only closes it.
 */
package com.soldelio.ui.beaconslogs

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.soldelio.R

class NewMarkerDialog(val onUserAccept: (description: String) -> Unit) : DialogFragment() {

    /**
     * The no-argument constructor lets the fragment framework recreate the dialog, but an instance
     * made this way discards the typed text on Accept.
     */
    constructor() : this({ })

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws IllegalStateException when the fragment has no attached activity.
        return activity?.let {
            // Use the Builder class for convenient dialog construction
            val builder = AlertDialog.Builder(it)
            // Inflate layout for this fragment
            val view: View = requireActivity().layoutInflater
                .inflate(R.layout.dialog_fragment_new_marker, null)

            builder.setView(view)
                .setMessage("Point of reference")

                .setPositiveButton("Accept") { _, _ ->
                    val description = view.findViewById<TextInputEditText>(R.id.dfnm_description).text.toString()
                    onUserAccept(description)
                }

                .setNegativeButton(R.string.cancel) { _, _ -> }

            // Create the AlertDialog object and return it
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

}
