/*
 * Shows a dialog where a user picks a star rating and an optional comment for a place, and writes
 * the result to Firebase Realtime Database. The arguments carry the place id, the user id and an
 * optional existing rating. Once the dialog is shown, the existing rating is copied into the views
 * and the positive button gets its handler. Zero stars shows a toast and keeps the dialog open;
 * any other value pushes a new Rating under ratings/<place>/<user> and dismisses.
 */
package com.soldelio.ui

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.firebase.database.FirebaseDatabase
import com.soldelio.R
import com.soldelio.data.web.Rating

class LzRatingDialog : DialogFragment() {

	/**
	 * Holds the star value read on the last press of the rate button; 0 means no star was chosen.
	 */
	var selectedRating = 0


	private val onFailDialog: Dialog
		get() {
			showsDialog = false
			dismiss()
			return Dialog(requireContext())
		}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		// If the place id or user id is missing, the fail dialog is returned and nothing is shown.
		val placeID = arguments?.getString(ARG_PLACE) ?: return onFailDialog
		val userID = arguments?.getString(ARG_USER) ?: return onFailDialog

		val context = context ?: return onFailDialog

		// The positive button starts with a null listener, because an AlertDialog button listener
		// would close the dialog on every press; its real handler is attached once the dialog is
		// shown and getButton returns the button.
		val dialog = AlertDialog.Builder(context)
				.setView(R.layout.dialog_lz_rating)
				.setPositiveButton(R.string.rate, null)
				.setNegativeButton(R.string.no_thanks) { _, _ ->
				}
				.create()

		dialog.setOnShowListener { _ ->
			val lzRating = arguments?.getSerializable(ARG_LZ_RATING) as Rating?
			if (lzRating != null) {
				// Set the rating stars
				val ratingBar = dialog.findViewById<CustomRatingBar>(R.id.rating_bar)
				ratingBar?.rating = lzRating.stars

				// Set the comment
				val ratingComment = dialog.findViewById<EditText>(R.id.rating_comment)
				ratingComment?.setText(lzRating.comment ?: "")
			}

			val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
			button.setOnClickListener { v ->
				val ratingBar = dialog.findViewById<CustomRatingBar>(R.id.rating_bar)
				selectedRating = ratingBar?.rating ?: 0
				val ratingComment = dialog.findViewById<EditText>(R.id.rating_comment)
				var comment: String? = ratingComment?.text?.toString()
				// A blank comment is stored as null; for example, "   " trims to "" and becomes
				// null.
				if (comment != null && comment.trim() == "")
					comment = null

				// A missing rating bar also reads as 0, so this case covers both no selection and
				// a missing view.
				if (selectedRating == 0) {
					Toast.makeText(this@LzRatingDialog.context, R.string.error_could_not_load_entry, Toast.LENGTH_LONG).show()
				} else {
					// Create rating
					val db = FirebaseDatabase.getInstance()
					// push adds a new unique child on each submit, so editing a prefilled rating
					// adds another entry instead of replacing the old one; the write is not
					// awaited before dismiss.
					db.getReference(String.format("ratings/%s/%s", placeID, userID))
							.push()
							.setValue(Rating(selectedRating, "lz", comment))
					dismiss()
				}
			}
		}

		return dialog
	}

	companion object {
		val TAG = "LzRatingDialog"
		val ARG_USER = "user"
		val ARG_PLACE = "place"
		val ARG_LZ_RATING = "lz_rating"

		fun makeArguments(placeID: String, userID: String, lzRating: Rating?): Bundle {
			val args = Bundle()
			args.putString(ARG_USER, userID)
			args.putString(ARG_PLACE, placeID)
			// The rating key is written only when a rating is given, so the show listener finds
			// null and skips the prefill.
			if (lzRating != null)
				args.putSerializable(ARG_LZ_RATING, lzRating)
			return args
		}

		fun makeInstance(placeID: String, userID: String, lzRating: Rating?): LzRatingDialog {
			val args = makeArguments(placeID, userID, lzRating)
			val dialog = LzRatingDialog()
			dialog.arguments = args
			return dialog
		}
	}
}
