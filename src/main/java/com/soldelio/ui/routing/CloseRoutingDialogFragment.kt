/*
 * Asks the user to confirm closing routing in a two-button alert. The positive button calls back
 * into the host activity, and the negative button only dismisses the dialog.
 */
package com.soldelio.ui.routing

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.soldelio.R

class CloseRoutingDialogFragment: DialogFragment()  {
    var mListener: PositiveClickListener? = null

    /**
     * Throws a ClassCastException naming the host when it does not implement
     * PositiveClickListener, so a missing callback fails on attach rather than silently on click.
     */
    override fun onAttach(activity: Context) {
        super.onAttach(activity)

        try {
            mListener = activity as PositiveClickListener
        } catch (e: ClassCastException) {
            throw ClassCastException(activity.toString()
                    + " must implement PositiveClickListener")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!)
        builder
                .setMessage(getString(R.string.close_routing_dialog_text))
                .setTitle(getString(R.string.close_routing_dialog_title))
                .setPositiveButton(getString(R.string.close_routing_dialog_positive)) { _, _ ->
                    mListener?.onDialogPositiveClick()
                }
                .setNegativeButton(getString(R.string.close_routing_dialog_negative)) { dialog, _ -> dialog.dismiss() }

        return builder.create()
    }

    interface PositiveClickListener {
        fun onDialogPositiveClick()
    }
}
