/*
 * Shows the signed-in user's newest place rating and newest lz rating for a place, read live from
 * the Firebase Realtime Database, and opens a rating dialog when tapped. initialize decides
 * whether to read at all. The value listener parses the user's rating map, keeps the newest rating
 * of each type in the fields, and calls onRatings. onRatings fills either the table or the "no
 * ratings" text, then calls enable. Each path reports to listener through enable or disable, and
 * showIfSuccessful applies shouldBeShown afterwards. Listeners are recorded in registers so that
 * clear can detach them.
 */
package com.soldelio.ui.infocomponent

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TableLayout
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
import com.soldelio.data.web.Tour
import com.soldelio.lib.StyleUtils
import com.soldelio.lib.parsing.LzObjectMapper
import com.soldelio.ui.BaseLzFragment
import com.soldelio.ui.PlaceRatingDialog
import io.reactivex.rxjava3.disposables.CompositeDisposable

class RatingComponent(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs), PlaceInfoComponent,
    LoadableComponent {
    override var baseFragment: BaseLzFragment? = null

    override var listener: OnComponentReadyListener? = null

    /**
     * Inflating with attachToRoot true adds the layout's children to this component and returns
     * the component itself, so the lookups below search its own children.
     */
    private val view = LayoutInflater.from(context).inflate(R.layout.mergeable_rating_tab_item, this, true)

    private val noRatingsView: TextView = view.findViewById(R.id.no_rating)
    private val ratingsTable: TableLayout = view.findViewById(R.id.rating_table)
    private val placeRatingView: TextView = view.findViewById(R.id.place_rating)
    private val lzRatingView: TextView = view.findViewById(R.id.lz_rating)

    private val disposables = CompositeDisposable()

    /**
     * Must run before initializing for another place; otherwise the previous place's listener
     * keeps firing and overwrites the fields and views with that place's ratings.
     */
    override fun clear() {
        placeRating = null
        lzRating = null

        for (register in registers) {
            register.first.removeEventListener(register.second)
        }
        disposables.clear()
        registers.clear()
    }

    /**
     * Each pair holds the exact listener instance added to that reference, which
     * removeEventListener needs in order to detach it.
     */
    val registers = mutableListOf<Pair<DatabaseReference, ValueEventListener>>()

    private var placeRating: Rating? = null
    private var lzRating: Rating? = null

    /**
     * Set only by enable and disable, and read by showIfSuccessful.
     */
    override var shouldBeShown: Boolean = false

    private fun disable() {
        shouldBeShown = false
        listener?.onComponentReady(this)
    }

    /**
     * Runs again on every data change, replacing the click listener and reporting readiness each
     * time; the dialog reads placeRating and lzRating at tap time, so it gets the latest values.
     */
    private fun enable(place: Place) {
        shouldBeShown = true
        setOnClickListener {
            val fragment = baseFragment
            if (fragment != null) {
                val authentication = FirebaseAuth.getInstance()
                val firebaseUser = authentication.currentUser!!

                PlaceRatingDialog.makeInstance(place, firebaseUser.uid, placeRating, lzRating)
                    .show(fragment.childFragmentManager, PlaceRatingDialog.TAG)
            }
        }
        listener?.onComponentReady(this)
    }

    override var isProperty: Boolean = false

    override fun initialize(place: Place, tour: Tour?, isProperty: Boolean, placeOrder: Int) {
        val authentication = FirebaseAuth.getInstance()
        val firebaseUser = authentication.currentUser

        // Ratings are only read for signed-in users on top-level places whose source is
        // "Soldelio"; anything else hides the component and still reports readiness through
        // disable().
        if (firebaseUser != null && place.source == "Soldelio" && place.id != null && (place.parentId == null || place.parentType != "Place")) {
            val firebaseDatabase = FirebaseDatabase.getInstance()
            // For example, place id "p1" and uid "u9" give the path "ratings/p1/u9".
            val placeRatingUserRef = String.format("ratings/%s/%s", place.id!!, firebaseUser.uid)
            val databaseReference = firebaseDatabase.getReference(placeRatingUserRef)

            (object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    disable()
                }

                // Fires once with the current value and again on every change. When the snapshot
                // is empty or not a map, the fields keep their earlier values.
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    val userRatingsDict = dataSnapshot.value as? Map<*, *>
                    if (userRatingsDict != null) {
                        val allUserRatings = LzObjectMapper.getInstance()
                            .convertValue(userRatingsDict.values, object : TypeReference<List<Rating>>() {})
                        // newest rating of each type first
                        val placeRatings = allUserRatings.filter { rating -> rating.type == Rating.Companion.Type.PLACE.id }
                            .sortedBy { rating -> rating.modificationDate }.reversed()
                        val lzRatings = allUserRatings.filter { rating -> rating.type == Rating.Companion.Type.SOLDELIO.id }
                            .sortedBy { rating -> rating.modificationDate }.reversed()

                        // Sorting ascending and reversing makes the newest come first; for
                        // example, modification dates 1, 3, 2 become 3, 2, 1, so the rating dated
                        // 3 is kept. An empty list gives null.
                        placeRating = placeRatings.firstOrNull()
                        lzRating = lzRatings.firstOrNull()
                    }

                    // Called even when no map was read, so the views and readiness are always
                    // updated.
                    onRatings(place)
                }

            }).also { l ->
                databaseReference.addValueEventListener(l)
                // Recorded right after attaching, so clear can remove it.
                registers.add(Pair(databaseReference, l))
            }
        } else {
            disable()
        }
    }

    fun onRatings(place: Place) {
        val finalPlaceRating = placeRating
        val finalLzRating = lzRating

        if (finalPlaceRating == null && finalLzRating == null) {
            noRatingsView.visibility = View.VISIBLE
            ratingsTable.visibility = View.GONE
        } else {
            noRatingsView.visibility = View.GONE
            ratingsTable.visibility = View.VISIBLE

            // For example, 4 stars gives ": 4.0/5.0"; %.1f follows the default locale's decimal
            // separator.
            placeRatingView.text = if (finalPlaceRating == null) ": - " else String.format(
                ": %d.0/%.1f",
                finalPlaceRating.stars,
                5.0
            )
            lzRatingView.text = if (finalLzRating == null) ": - " else String.format(
                ": %d.0/%.1f",
                finalLzRating.stars,
                5.0
            )

            // Both descriptions use the same format string, with only the star count differing.
            placeRatingView.contentDescription = if (finalPlaceRating == null) context.getString(R.string.no_place_rating) else context.getString(
                R.string.place_rating_description,
                finalPlaceRating.stars
            )

            lzRatingView.contentDescription = if (finalLzRating == null) context.getString(R.string.no_lz_rating) else context.getString(
                R.string.place_rating_description,
                finalLzRating.stars
            )
        }

        // Runs after the views are filled, so the component counts as ready only once its content
        // is set.
        enable(place)
    }

    /**
     * The background colour is applied regardless of the visibility chosen.
     */
    override fun showIfSuccessful() {
        visibility = if (shouldBeShown) View.VISIBLE else View.GONE
        setBackgroundColor(StyleUtils(context).highContrastNegativeColor())
    }

    companion object {
        const val TAG = "RatingComponent"
    }
}
