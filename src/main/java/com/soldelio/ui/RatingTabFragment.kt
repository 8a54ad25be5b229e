/*
 * Shows the signed-in user's newest rating of one type for a place, and opens the matching rating
 * dialog when tapped. Between onStart and onStop it listens to the user's ratings node in the
 * Firebase Realtime Database. Each change recomputes latestRating and redraws through showRating.
 * registration holds the listener only while started, so onStop can remove exactly what onStart
 * added.
 */
package com.soldelio.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fasterxml.jackson.core.type.TypeReference
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.data.web.Rating
import com.soldelio.lib.parsing.LzObjectMapper

/**
 * One tab of the rating screen: the user's latest rating of the given type for the place. Tapping
 * it opens the dialog to rate (again).
 */
class RatingTabFragment : BaseLzFragment() {

    /**
     * The reference and listener added in onStart, kept as a pair so onStop removes that same
     * listener.
     */
    private var registration: Pair<DatabaseReference, ValueEventListener>? = null
    /**
     * Newest rating of this tab's type. It is null until data arrives or when the user has none,
     * and showRating then shows the empty message.
     */
    private var latestRating: Rating? = null

    private val place: Place?
        get() = arguments?.getSerializable(ARG_PLACE) as? Place

    /**
     * A missing or unreadable argument falls back to PLACE.
     */
    private val ratingType: RatingFragment.RatingType
        get() = arguments?.getSerializable(ARG_RATING_TYPE) as? RatingFragment.RatingType
            ?: RatingFragment.RatingType.PLACE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.rating_tab_item, container, false)
        val place = place ?: return view
        // The place tab names the place, while the guidance tab uses a fixed title.
        view.findViewById<TextView>(R.id.title).text = when (ratingType) {
            RatingFragment.RatingType.PLACE -> getString(R.string.rating_place_title, place.name)
            RatingFragment.RatingType.SOLDELIO -> getString(R.string.rating_tab_soldelio)
        }
        // Each tab shows only its own line of the ratings table.
        view.findViewById<View>(
            if (ratingType == RatingFragment.RatingType.PLACE) R.id.lz_rating else R.id.place_rating
        ).visibility = View.GONE
        // Tapping the user's own rating row opens the dialog to rate, starting from the current
        // latestRating.
        view.findViewById<View>(R.id.own_rating).setOnClickListener { openRatingDialog() }
        // Draws with whatever latestRating already holds, so a view recreated after data arrived
        // shows it without waiting for the listener.
        showRating(view)
        return view
    }

    override fun onStart() {
        super.onStart()
        // Without a place id or a signed-in user no listener is added, and the tab keeps the empty
        // message.
        val placeId = place?.id ?: return
        val user = FirebaseAuth.getInstance().currentUser ?: return
        // The path is ratings/<place id>/<user uid>, so only this user's ratings for this place
        // are read.
        val reference = FirebaseDatabase.getInstance()
            .getReference(String.format("ratings/%s/%s", placeId, user.uid))
        val listener = object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {}

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The node holds ratings under child keys. Only the values are converted to Rating
                // objects with the Jackson mapper, and a missing or non-map value gives an empty
                // list.
                val ratings = (dataSnapshot.value as? Map<*, *>)?.values?.let {
                    LzObjectMapper.instance.convertValue(it, object : TypeReference<List<Rating>>() {})
                } ?: emptyList()
                // Only ratings whose type equals this tab's id count, and the greatest
                // modificationDate wins. For example, matching dates 10 and 20 give the rating
                // dated 20, and no match gives null.
                latestRating = ratings.filter { it.type == ratingType.id }
                    .maxByOrNull { it.modificationDate }
                // Once the view is gone only latestRating is updated; the next onCreateView draws
                // it.
                view?.let { showRating(it) }
            }
        }
        reference.addValueEventListener(listener)
        registration = Pair(reference, listener)
    }

    override fun onStop() {
        // Removing the listener on stop ends database updates while the fragment is not visible;
        // onStart adds a fresh one.
        registration?.let { (reference, listener) -> reference.removeEventListener(listener) }
        registration = null
        super.onStop()
    }

    private fun showRating(view: View) {
        val rating = latestRating
        val noRating = view.findViewById<TextView>(R.id.no_rating)
        val table = view.findViewById<View>(R.id.rating_table)
        if (rating == null) {
            noRating.visibility = View.VISIBLE
            noRating.setText(if (ratingType == RatingFragment.RatingType.PLACE) R.string.no_place_rating else R.string.no_lz_rating)
            table.visibility = View.GONE
        } else {
            noRating.visibility = View.GONE
            table.visibility = View.VISIBLE
            // Only the row for this tab's type is filled; the other row was hidden in
            // onCreateView.
            val ratingView = view.findViewById<TextView>(
                if (ratingType == RatingFragment.RatingType.PLACE) R.id.place_rating else R.id.lz_rating)
            // Four stars read ": 4.0/5.0". The format uses the default locale, so the decimal mark
            // may be a comma.
            ratingView.text = String.format(": %.1f/%.1f", rating.stars.toFloat(), 5.0)
            // Screen readers get a sentence built from the stars instead of the numeric text.
            ratingView.contentDescription = getString(R.string.place_rating_description, rating.stars)
        }
    }

    private fun openRatingDialog() {
        val place = place ?: return
        // Nothing opens without a place id or a signed-in user.
        val placeId = place.id ?: return
        val user = FirebaseAuth.getInstance().currentUser ?: return
        // The place dialog gets the whole place, the guidance dialog only its id, and both get
        // latestRating to start from.
        when (ratingType) {
            RatingFragment.RatingType.PLACE ->
                PlaceRatingDialog.makeInstance(place, user.uid, latestRating, null)
                    .show(childFragmentManager, PlaceRatingDialog.TAG)
            RatingFragment.RatingType.SOLDELIO ->
                LzRatingDialog.makeInstance(placeId, user.uid, latestRating)
                    .show(childFragmentManager, LzRatingDialog.TAG)
        }
    }

    companion object {
        private const val ARG_PLACE = "place"
        private const val ARG_RATING_TYPE = "rating_type"

        fun makeInstance(place: Place, ratingType: RatingFragment.RatingType): RatingTabFragment {
            val fragment = RatingTabFragment()
            fragment.arguments = Bundle().apply {
                putSerializable(ARG_PLACE, place)
                putSerializable(ARG_RATING_TYPE, ratingType)
            }
            return fragment
        }
    }
}
