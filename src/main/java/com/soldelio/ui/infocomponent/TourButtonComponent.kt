/*
 * Shows a tour button for a place when the realtime database holds a tour whose parentPlace
 * matches that place's id; tapping it opens that tour's info fragment. initialize hides the view
 * and either starts the query or reports ready at once. Each path of the query callback sets
 * shouldBeShown and calls listener.onComponentReady, and the host then calls showIfSuccessful to
 * apply the visibility. Query and listener pairs are kept in registers so clear can detach them.
 */
package com.soldelio.ui.infocomponent

import android.content.Context
import android.util.AttributeSet
import com.fasterxml.jackson.core.type.TypeReference
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.data.web.Tour
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.lib.TourLoader
import com.soldelio.lib.parsing.LzObjectMapper
import com.soldelio.ui.BaseLzFragment
import com.soldelio.ui.TourInfoFragment
import timber.log.Timber

class TourButtonComponent(context: Context, attrs: AttributeSet) :
        ListItemComponent(context, attrs), LoadableComponent
{
    companion object
    {
        val TAG = "TourButtonComponent"
    }

    override var shouldBeShown = false
    override var listener: OnComponentReadyListener? = null
    override var baseFragment: BaseLzFragment? = null
    override var isProperty = false

    private val firebaseLoggingHelper = FirebaseLoggingHelper(context)
    private val loader = TourLoader()

    // addValueEventListener keeps delivering updates after the first result, so each pair is
    // stored here for clear to remove.
    private val registers = mutableListOf<Pair<Query, ValueEventListener>>()

    init
    {
        text1.setText(R.string.tour)
        text2Container.visibility = GONE

        icon.visibility = VISIBLE
        icon.setImageResource(R.drawable.ic_directions_walk_black_48dp)
        icon.setColorFilter(color)
    }

    private fun buildTourComponent(place: Place)
    {
        val placeId = place.id
        val tourListener = object : ValueEventListener
        {
            override fun onCancelled(databaseError: DatabaseError)
            {
                shouldBeShown = false
                listener?.onComponentReady(this@TourButtonComponent)
                Timber.d(databaseError.toString())
            }

            override fun onDataChange(snapshot: DataSnapshot)
            {
                // The value is null when no tour matches, and as? also gives null for a value that
                // is not a map. Either case hides the button.
                val snapshotValue = snapshot.value as? Map<*, *>
                if (snapshotValue == null)
                {
                    shouldBeShown = false
                    listener?.onComponentReady(this@TourButtonComponent)
                    return
                }

                // Each child is converted into a Tour and its key becomes the tour id. A child
                // that throws IllegalArgumentException is logged and dropped, so one bad record
                // does not hide the others.
                val tourMap = snapshotValue.mapNotNull()
                { (key, value) ->

                    try
                    {
                        val tour = LzObjectMapper.instance.convertValue<Tour>(value, object : TypeReference<Tour>()
                        {})
                        tour.id = key as String?
                        tour
                    }
                    catch (e: IllegalArgumentException)
                    {
                        Timber.e(e)
                        null
                    }
                }

                if (tourMap.isEmpty())
                {
                    shouldBeShown = false
                    listener?.onComponentReady(this@TourButtonComponent)
                    return
                }

                // Only the first tour that converted is used, even when several match the place.
                val tour = tourMap[0]

                // The click listener is replaced on every data change, so a tap always opens the
                // tour from the latest snapshot. The click is logged only for property places.
                setOnClickListener {
                    if (isProperty)
                    {
                        firebaseLoggingHelper.logPropertyClick("start_tour",
                                "place_id" to placeId!!)
                    }

                    baseFragment!!.openNewContentFragment(TourInfoFragment
                            .makeInstance(tour.id!!, place))
                }

                shouldBeShown = true
                listener?.onComponentReady(this@TourButtonComponent)
            }
        }

        // Filters the children of "tours/" to those whose parentPlace equals the place id.
        val tourQuery = FirebaseDatabase.getInstance()
                .getReference("tours/")
                .orderByChild("parentPlace")
                .equalTo(placeId)

        tourQuery.addValueEventListener(tourListener)
        registers.add(tourQuery to tourListener)
    }

    override fun clear()
    {
        // Each registered listener is detached before the list is emptied, so later snapshots
        // cannot change this view.
        registers.forEach { (query, listener) -> query.removeEventListener(listener) }
        baseFragment = null
        registers.clear()
        loader.clear()
    }

    override fun initialize(place: Place, tour: Tour?, closeToTour: Boolean, currentStep: Int)
    {
        // Resets to hidden and unshown so a reused view does not keep the previous place's result
        // while the query is pending.
        visibility = GONE
        shouldBeShown = false

        // The query only runs for Soldelio places when no tour is active. Every other case
        // reports ready at once, still unshown.
        if (place.source == "Soldelio" && tour == null)
        {
            buildTourComponent(place)
        }
        else
        {
            listener?.onComponentReady(this)
        }
    }

    override fun showIfSuccessful()
    {
        // Meant to be called after onComponentReady; an earlier call sees shouldBeShown as false
        // and hides the view.
        visibility = if (shouldBeShown) VISIBLE else GONE
    }
}
