/*
 * Asks for a log description and hands the typed text to one of two callbacks: onJustUpload for
 * the positive button and onUploadAndDownload for the neutral one. It reuses the new-marker layout
 * and reads its dfnm_description field.
 */
package com.soldelio.ui.beaconslogs

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.soldelio.R

class UploadLogsDialog(
    val onJustUpload: (description: String) -> Unit,
    val onUploadAndDownload: (description: String) -> Unit
) : DialogFragment() {
    /**
     * The no-argument constructor is for framework recreation, and both callbacks then do nothing.
     */
    constructor() : this({ }, { })

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Fails with IllegalStateException if the fragment has no activity.
        return activity?.let {
            // Use the Builder class for convenient dialog construction
            val builder = AlertDialog.Builder(it)
            // Inflate layout for this fragment
            val view: View = requireActivity().layoutInflater
                .inflate(R.layout.dialog_fragment_new_marker, null)

            // No negative button is set, so the dialog closes only through an upload choice or by
            // being cancelled.
            builder.setView(view)
                .setMessage("Log description")

                .setPositiveButton("Just upload") { _, _ ->
                    val description = view.findViewById<TextInputEditText>(R.id.dfnm_description)
                        .text.toString()
                    onJustUpload(description)
                }

                .setNeutralButton("Upload and download") { _, _ ->
                    val description = view.findViewById<TextInputEditText>(R.id.dfnm_description)
                        .text.toString()
                    onUploadAndDownload(description)
                }

            // Create the AlertDialog object and return it
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }
}
