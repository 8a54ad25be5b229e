/*
 * Shows a dialog in which the user rates a place with stars and an optional comment, then saves
 * the rating to Firebase Realtime Database under the place and the user. makeInstance puts the
 * place, the user ID and any earlier place and lz ratings into the arguments bundle, and
 * onCreateDialog reads them back. The views are filled and the positive button is wired only once
 * the dialog is shown. A zero-star press keeps the dialog open. For places with beacons, a
 * follow-up LzRatingDialog is shown through the parent fragment before this dialog dismisses
 * itself.
 */
package com.soldelio.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.firebase.database.FirebaseDatabase
import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.data.web.Rating
import com.soldelio.lib.SoldelioApp
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.tts.TTSLibrary

class PlaceRatingDialog : DialogFragment() {
    /**
     * Stars read from the rating bar at the last positive-button press; 0 means nothing was
     * chosen, and it blocks saving.
     */
    var selectedRating = 0

    /**
     * Used when a required argument or the context is missing: it turns off showing and dismisses,
     * and returns an empty Dialog only because onCreateDialog must return one.
     */
    private fun onFailDialog(): Dialog {
        showsDialog = false
        dismiss()
        return Dialog(requireContext())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Each required input returns through onFailDialog when it is absent or of the wrong type,
        // so the code below can treat place, userID and context as non-null.
        val place = (arguments?.getSerializable(ARG_PLACE)) as? com.soldelio.data.place.Place ?: return onFailDialog()
        val userID = arguments?.getString(ARG_USER) ?: return onFailDialog()
        val context = context ?: return onFailDialog()

        // The positive listener is null here and is set in the show listener instead, because
        // AlertDialog's own handler would dismiss even on a zero rating.
        val dialog = AlertDialog.Builder(context)
            .setView(R.layout.dialog_place_rating)
            .setPositiveButton(R.string.rate, null)
            .setNegativeButton(R.string.no_thanks) {
                    dialogInterface: DialogInterface, i: Int ->
            }.create()

        // Null when no lz rating was passed; it is handed to LzRatingDialog unchanged.
        val lzPlaceRating = arguments?.getSerializable(ARG_LZ_RATING).let {
            it as? Rating
        }

        // Views inflated from setView exist only after the dialog is shown, so all lookups and
        // prefilling happen here.
        dialog.setOnShowListener { di: DialogInterface ->
            dialog.findViewById<TextView>(R.id.title)?.apply {
                text = this@PlaceRatingDialog.context?.getString(R.string.rating_place_title, place.name) ?: ""
            }
            (arguments?.getSerializable(ARG_PLACE_RATING) as? Rating)?.let { lastRating ->
                dialog.findViewById<CustomRatingBar>(R.id.rating_bar)?.apply {
                    rating = lastRating.stars
                }

                dialog.findViewById<EditText>(R.id.rating_comment)?.apply {
                    setText(lastRating.comment ?: "")
                }
            }
            // Replaces the button's click handling so that dismissal happens only after a non-zero
            // rating has been written.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { dialogInterface ->
                selectedRating = dialog.findViewById<CustomRatingBar>(R.id.rating_bar)?.rating ?: 0
                // A blank or whitespace-only comment is stored as null; a comment such as " ok "
                // is kept as typed, spaces included.
                val comment = dialog.findViewById<EditText>(R.id.rating_comment)?.text?.toString()?.let {
                    if (it.trim() == "")
                        null
                    else
                        it
                }
                if (selectedRating == 0) {
                    Toast.makeText(this.context, R.string.error_zero_rating, Toast.LENGTH_LONG)
                        .show()
                } else {
                    val database = FirebaseDatabase.getInstance()
                    // For example, place id "p1" and user "u9" give "ratings/p1/u9"; push() adds a
                    // child under a generated key, so each submission adds an entry and does not
                    // replace the previous one.
                    val refUri = String.format("ratings/%s/%s", place.id!!, userID)
                    val ref = database.getReference(refUri)
                    ref.push().setValue(Rating(selectedRating, "place", comment))

                    // Only beacon places get the follow-up. It goes on the parent fragment's
                    // childFragmentManager, so it does not belong to this dialog, which dismisses
                    // right after.
                    if (place.hasBeacons) {
                        parentFragment?.apply {
                            LzRatingDialog.makeInstance(
                                place.id!!,
                                userID,
                                lzPlaceRating
                            ).show(childFragmentManager, LzRatingDialog.TAG)
                        }
                    }

                    dismiss()
                }
            }
        }
        return dialog
    }

    /**
     * Stops app text-to-speech when the dialog goes away, but only when no screen reader is on;
     * with a screen reader, library stays null and nothing is stopped.
     */
    override fun onDestroy() {
        context?.apply {
            val library: TTSLibrary? = if (!SoldelioUtils.isScreenReaderEnabled(this)) {
                (activity?.application as? SoldelioApp)?.appTTS
            } else {
                null
            }
            library?.stopSpeakMe()
        }
        super.onDestroy()
    }

    companion object {
        val ARG_USER = "user"
        val TAG = "PlaceRatingDialog"
        private const val ARG_PLACE_RATING = "place_rating"
        private const val ARG_LZ_RATING = "lz_rating"
        var ARG_PLACE = "place"

        /**
         * Ratings are added only when non-null, so a missing key later reads back as null and no
         * prefill or forwarding happens.
         */
        fun makeArguments(
            place: com.soldelio.data.place.Place,
            userID: String,
            placeRating: Rating?,
            lzRating: Rating?
        ): Bundle {
            val args = Bundle()
            args.putString(ARG_USER, userID)
            args.putSerializable(ARG_PLACE, place)
            placeRating?.also {
                args.putSerializable(ARG_PLACE_RATING, it)
            }
            lzRating?.also {
                args.putSerializable(ARG_LZ_RATING, it)
            }
            return args
        }

        fun makeInstance(
            place: com.soldelio.data.place.Place,
            userID: String,
            placeRating: Rating?,
            lzRating: Rating?
        ): PlaceRatingDialog {
            val args = makeArguments(place, userID, placeRating, lzRating)
            val dialog =
                PlaceRatingDialog()
            dialog.arguments = args
            return dialog
        }
    }
}
